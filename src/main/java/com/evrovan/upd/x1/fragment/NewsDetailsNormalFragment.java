/*
 * Shows one ordinary news item. Once the host activity exists, it reads the item id and push flag
 * from the arguments, binds the views and sets up the WebView and the similar-links list. It then
 * starts a fetch whose result goes to a NewsDataCallback built with this fragment. Article HTML is
 * reshaped with Jsoup so images fill the width before it is loaded into the WebView. The
 * newsContent field, once set, feeds both the share dialog and the read report sent from
 * onDestroy.
 */
package com.evrovan.upd.x1.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.adapter.SimilarUrlAdapter;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.dataManager.NewsDataManager;
import com.evrovan.upd.x1.utils.ContentUtils;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.NewsHistoryManager;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.List;
import java.util.regex.Pattern;

public class NewsDetailsNormalFragment extends BasePageFragment implements View.OnClickListener {

    private WebView webView;
    private View lineView;
    private View aboutView;
    TextView titleView;
    TextView fromView;
    TextView timeView;
    View loadingView;
    View contentLayout;
    ListView listView;

    long gid;
    String type;
    /**
     * Taken from the PUSH argument; it is also sent with the fetch request and decides in goBack
     * whether the home screen is started first.
     */
    boolean pushFlag;

    private IWXAPI wxApi;

    /**
     * Null until a loaded item is stored; onClick and onDestroy both check it before use.
     */
    NewsContentDataBean newsContent;
    SimilarUrlAdapter similarAdapter;

    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_details_normal, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments and views must be ready before loadData, since the request reads gid and
        // pushFlag and toggles loadingView and contentLayout.
        loadArguments();
        initViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent only when an item and its url info were loaded; the gid goes as a decimal string,
        // e.g. 1024 becomes "1024".
        if(newsContent != null && newsContent.getUrl_info() != null){
            NewsHistoryManager.getInstance().reportRead(newsContent.getUrl_info().getTitle() , newsContent.getUrl_info().getUrl() , String.valueOf(newsContent.getUrl_info().getGid()) , false);
        }
    }

    private void loadArguments() {
        // getArguments() must not be null here; absent keys fall back to Bundle defaults, so a
        // missing gid is 0, type is null and pushFlag is false.
        Bundle args = getArguments();
        gid = args.getLong("gid");
        type = args.getString("type");
        pushFlag = args.getBoolean("PUSH");
    }

    private void initViews() {
        contentLayout = getView().findViewById(R.id.content_layout);
        titleView = (TextView) getView().findViewById(R.id.title);
        fromView = (TextView) getView().findViewById(R.id.from);
        timeView = (TextView) getView().findViewById(R.id.time);
        webView = (WebView) getView().findViewById(R.id.webview);
        listView = (ListView) getView().findViewById(R.id.listview);
        lineView = getView().findViewById((R.id.line));
        aboutView = getView().findViewById((R.id.about));
        loadingView = getView().findViewById((R.id.loading));
        initTitleBar();
        initWxApi();

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);  // 设置不显示缩放按钮
        settings.setSupportZoom(false);          // 设置不支持缩放
        settings.setDisplayZoomControls(false);  // 设置不显示缩放按钮
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDefaultFontSize(18);
        settings.setDefaultFixedFontSize(18);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new NewsWebViewClient(this));
        // SINGLE_COLUMN with overview mode lays the page out at the view's width in one column,
        // matching the 100% image width set in wrapHtml.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        // Uses cached resources whenever any exist, even stale ones, and goes to the network only
        // otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        similarAdapter = new SimilarUrlAdapter(getActivity(), false);
        listView.setAdapter(similarAdapter);
        listView.setOnItemClickListener(new NewsItemClickListener(this));
    }


    private void loadData() {
        requestNewsDetail();
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initTitleBar() {
        // The scroll view's top margin is action bar height plus status bar height, e.g. 112 px
        // plus 48 px gives 160 px, so content starts below that band once the activity's own title
        // and status bar views are hidden below.
        int height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        int padding = StatusBarUtils.getStatusBarHeight(getActivity());
        View contentScrollView = getView().findViewById(R.id.content_scroll);
        // The cast needs the scroll view's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentScrollView.getLayoutParams();
        layoutParams.topMargin = height + padding;
        contentScrollView.setLayoutParams(layoutParams);

        activity.activity_base_title.setVisibility(View.GONE);
        activity.status_bar.setVisibility(View.GONE);
        activity.titleIv.setVisibility(View.GONE);
        activity.setImmersiveMode(true);
    }

    private void requestNewsDetail() {
        final String userId = Utils.getUserId();
        final String sessionId = Utils.getSessionId();
        final long gid = this.gid;
        // Loading is shown and content hidden before the fetch starts; nothing in this method
        // reverses this, so content stays hidden until other code switches these two views.
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        NewsDataManager.fetchNews(userId, sessionId, gid, pushFlag, new NewsDataCallback(this));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.activity_base_title_right_iv:
                // share
                if (newsContent != null) {
                    String shareTitle = newsContent.getUrl_info().getTitle();
                    String shareText = newsContent.getUrl_info().getContent();
                    String shareUrl = newsContent.getUrl_info().getSurl();
                    // Only HTML content is cleaned: scripts, styles and tags are removed, the rest
                    // is trimmed and cut when longer than 20 characters. Plain text goes to the
                    // dialog unchanged, whatever its length.
                    if (ContentUtils.containsHtml(shareText)) {
                        shareText = stripHtml(shareText).trim();
                        if (shareText.length() > 20) {
                            shareText = shareText.substring(0, 19);
                        }
                    }
                    showShareDialog(shareTitle, shareText, shareUrl, wxApi);
                } else {
                    InputUtils.showToast("无分享内容");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        // When opened from a push, HomeActivity is started with TabType "more" so that finishing
        // lands on the home screen; in both cases the host activity is finished.
        if(pushFlag){
            Intent intent = new Intent();
            intent.putExtra("TabType", "more");
            intent.setClass(activity, HomeActivity.class);
            startActivity(intent);
        }
        activity.finish();
    }

    private void setHtmlContent(String contentHtml, List<NewsContentDataBean.ImageInfo> images) {
        if (webView != null && !ContentUtils.isEmpty(contentHtml)) {
            String data = wrapHtml(contentHtml);
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } else {
            InputUtils.showLongToast("无可展示信息容器或信息内容");
        }
    }



    private String wrapHtml(String content) {
        // Jsoup.parse builds a full document, adding html, head and body when the fragment lacks
        // them, so doc.toString() is a whole page that ends up nested inside the wrapper body.
        Document doc = Jsoup.parse(content);
        Elements result = doc.select("img");
        if (result.size() != 0) {
            // Every image is forced to full width, automatic height and block display, so wide
            // pictures shrink to the screen and sit on their own line; an existing style attribute
            // is overwritten, not merged.
            for (Element item : result) {
                item.attr("width", "100%");
                item.attr("height", "auto");
                item.attr("style", "display: block");
            }
        }
        // The outer body drops margins and padding, justifies the text and indents the first line
        // of each block by 2em.
        String wrapedContent = "<![CDATA[<html> <head></head> <body style=\"margin:0;padding:0;text-align:justify;text-indent:2em\"> "
                + doc.toString() + " <p> </body></html>";
        return wrapedContent;
    }


    private void showSimilarUrls(List<NewsContentDataBean.SimilarUrlInfo> similarUrlInfoList) {
        // A null or empty list hides the divider, the header and the list together; otherwise the
        // adapter gets the list and the section stays as laid out.
        if (similarUrlInfoList != null && !similarUrlInfoList.isEmpty()) {
            similarAdapter.setData(similarUrlInfoList);
        } else {
            lineView.setVisibility(View.GONE);
            aboutView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }


    public void showShareDialog(final String shareTitle, final String shareText, final String shareUrl, final IWXAPI api) {
        // show() runs before the window is changed, so setContentView replaces the layout
        // AlertDialog installs when first shown, and the sheet sits at the bottom at full width.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.sharechoicepopup);
        window.setGravity(Gravity.BOTTOM);

        TextView title = (TextView) window.findViewById(R.id.title);
        title.setVisibility(View.GONE);

        RelativeLayout wxpyq = (RelativeLayout) window.findViewById(R.id.wxpyqlayout);
        // Each share listener receives the fragment, the share texts and this dialog; the two
        // WeChat rows also get the IWXAPI passed in, while the third row takes the URL first.
        wxpyq.setOnClickListener(new WxMomentsShareClickListener(this, api, shareTitle, shareText, shareUrl, dialog));

        RelativeLayout wxhy = (RelativeLayout) window.findViewById(R.id.wxhylayout);
        wxhy.setOnClickListener(new WxFriendShareClickListener(this, api, shareTitle, shareText, shareUrl, dialog));

        RelativeLayout sinablog = (RelativeLayout) window.findViewById(R.id.sinabloglayout);
        sinablog.setOnClickListener(new SinaBlogShareClickListener(this, shareUrl, shareTitle, shareText, dialog));
        wxpyq.setVisibility(View.VISIBLE);
        wxhy.setVisibility(View.VISIBLE);
        sinablog.setVisibility(View.VISIBLE);

        RelativeLayout cancellayout = (RelativeLayout) window.findViewById(R.id.cancellayout);
        cancellayout.setOnClickListener(new ShareCancelClickListener(this, dialog));

        RelativeLayout dellayout = (RelativeLayout) window.findViewById(R.id.dellayout);
        dellayout.setVisibility(View.GONE);

    }

    public String stripHtml(String inputString) {
        String htmlStr = inputString; //含html标签的字符串
        String textStr = "";
        java.util.regex.Pattern p_script;
        java.util.regex.Matcher m_script;
        java.util.regex.Pattern p_style;
        java.util.regex.Matcher m_style;
        java.util.regex.Pattern p_html;
        java.util.regex.Matcher m_html;

        try {
            // Script and style blocks are removed with their contents before the generic tag pass;
            // in the other order only their tags would go, and code or CSS text would stay in the
            // result.
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式
            String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); //过滤script标签

            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); //过滤style标签

            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll(""); //过滤html标签

            // This last pass drops a tag left open without a closing '>', e.g. "<p>Hi</p><b"
            // becomes "Hi<b" after the previous pass and "Hi" after this one.
            p_html=Pattern.compile("<[^>]+",Pattern.CASE_INSENSITIVE);
            m_html=p_html.matcher(htmlStr);
            htmlStr=m_html.replaceAll(""); //过滤html标签

            textStr = htmlStr;

        } catch (Exception e) {
            System.err.println("Html2Text: " + e.getMessage());
        }
        return textStr;
    }
}
