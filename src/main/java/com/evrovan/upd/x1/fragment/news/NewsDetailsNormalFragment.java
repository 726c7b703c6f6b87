/*
 * Shows one ordinary news article. Fragment arguments supply the request fields, and
 * TimoNewsHttpManager.getNewsContent fetches the article. The first url_info entry of the response
 * fills the header texts, renders its HTML body in a WebView and lists similar articles below it.
 * The response is kept in bean, which the share button and onDestroy both read. Entering and
 * leaving the article are reported to NewsTracLog: the enter event (flag true) is sent on a
 * successful load and the leave event (flag false) in onDestroy, and only when a response with at
 * least one url_info arrived.
 */
package com.evrovan.upd.x1.fragment.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.adapter.NewsSimilarContentAdapter;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.dataManager.TimoNewsHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NewsTracLog;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailsNormalFragment extends BasePageFragment implements View.OnClickListener {

    /**
     * Keys set by newInstance; initParams also reads "PUSH", "label", "url", "topic" and "title"
     * as literal keys.
     */
    private static final String EXTRA_GID = "gid";
    private static final String EXTRA_TYPE = "type";

    private static final String TAG = "NewsTabContentFragment";
    private TextView time;
    private TextView from;
    private TextView title;
    private View loading;
    private View contentLayout;
    private View line, about;
    private ListView listView;
    private WebView webView;
    private NewsSimilarContentAdapter adapter;
    private String gid;
    private String type;
    private String label;
    private String topic;
    private String url;
    private boolean push;
    private String mTitle;
    /**
     * Used only to delay hiding the loading view after the WebView finishes a page.
     */
    private Handler handler = new Handler();
    /**
     * Last successful response; stays null until onSuccess runs, so sharing before then shows the
     * no-content toast and onDestroy skips the leave event.
     */
    private NewsContentDataBean bean;

    /**
     * Only gid and type are set here, so with this factory push reads as false and label, url,
     * topic and title read as null in initParams.
     */
    public static NewsDetailsNormalFragment newInstance(String gid, String type) {
        Bundle b = new Bundle();
        b.putString(EXTRA_GID, gid);
        b.putString(EXTRA_TYPE, type);
        NewsDetailsNormalFragment fragment = new NewsDetailsNormalFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_details_normal, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 0xFFFFFFFF is opaque white in ARGB, so the host window behind the page is painted white.
        caller.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Order matters: initView needs nothing from the request, but requestDetailsList uses the
        // argument fields and the loading/contentLayout views set by the first two calls.
        initParams();
        initView();
        initRequest();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();

        // Uses the same first url_info entry as the enter event in onSuccess, with the flag false
        // to mark leaving.
        if (bean != null && bean.getUrl_info() != null && !bean.getUrl_info().isEmpty()) {
            NewsTracLog.getInstance().inOrOutItem(bean.getUrl_info().get(0).getTitle(), bean.getUrl_info().get(0).getUrl(), String.valueOf(bean.getUrl_info().get(0).getGid()), false);
        }
    }

    private void initParams() {
        // Assumes arguments were set, as newInstance does; a missing Bundle would throw here.
        Bundle b = getArguments();
        gid = b.getString(EXTRA_GID);
        type = b.getString(EXTRA_TYPE);
        push = b.getBoolean("PUSH");
        label = b.getString("label");
        url = b.getString("url");
        topic = b.getString("topic");
        mTitle = b.getString("title");
    }

    private void initView() {
        contentLayout = getView().findViewById(R.id.content_layout);
        title = (TextView) getView().findViewById(R.id.title);
        from = (TextView) getView().findViewById(R.id.from);
        time = (TextView) getView().findViewById(R.id.time);
        webView = (WebView) getView().findViewById(R.id.news_content_wb);
        listView = (ListView) getView().findViewById(R.id.listview);
        line = getView().findViewById(R.id.line);
        about = getView().findViewById(R.id.about);
        loading = getView().findViewById(R.id.loading);

        // Registers this fragment for the title bar's right icon; onClick handles that id as the
        // share action.
        caller.setTitleRightIv(R.drawable.btn_share_selector, this);

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        // Both proportional and fixed fonts default to 18, matching the disabled zoom above.
        settings.setDefaultFontSize(18);
        settings.setDefaultFixedFontSize(18);

        // 启用javascript功能
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading view is hidden one second after the page finishes; isAdded guards
                // against touching views after the fragment is detached.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            loading.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // Single-column layout with overview mode fits the article to the screen width; cache is
        // preferred over the network when present.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        adapter = new NewsSimilarContentAdapter(getActivity(), false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so the header count is subtracted to
                // index the adapter list; with one header, position 3 maps to item 2.
                int offset = listView.getHeaderViewsCount();
                NewsListDataBean.NewsListInfo bean = adapter.getList().get(position - offset);
                Bundle b = new Bundle();
                b.putString("gid", bean.getDoc_id());
                b.putString("type", bean.getType());
                b.putString("label", "");
                LogUtil.e("click", "url==========" + bean.getUrl());
                b.putString("url", bean.getUrl());
                // Only the first topic is forwarded, and only when the list exists and is
                // non-empty.
                if (null != bean.getTopic() && bean.getTopic().size() > 0) {
                    b.putString("topic", bean.getTopic().get(0));
                }

                LogUtil.e(TAG, "onItemClick|" + JsonUtils.toJson(bean));
                // "tuji" opens the image page, "video" the video page and any other type another
                // normal page; every branch finishes this activity, so back from the new page does
                // not return here.
                switch (bean.getType()) {
                    case "tuji":
                        EasyPageManager.teemoNewsImage.showMyPage(getActivity(), b);
                        getActivity().finish();
                        break;
                    case "video":
                        EasyPageManager.teemoNewsVideo.showMyPage(getActivity(), b);
                        getActivity().finish();
                        break;
                    default:
                        EasyPageManager.teemoNewsNormal.showMyPage(getActivity(), b);
                        getActivity().finish();
                        break;
                }
                // The clicked item is logged with this article's gid as the source.
                NewsTracLog.getInstance().clickInItem(bean.getTitle(), bean.getUrl(), String.valueOf(bean.getGid()), String.valueOf(gid));
            }
        });

    }

    private void initRequest() {
        requestDetailsList();
    }

    private void requestDetailsList() {
        String deviceId = Utils.getDeviceId();
        String username = Utils.getUniqueId();
        // Content stays hidden behind the loading view until onSuccess; on failure neither
        // visibility is changed.
        loading.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        TimoNewsHttpManager.getNewsContent(label, url, deviceId, topic, username, gid, push, new EasyHttpListener<NewsContentDataBean>() {

            @Override
            public void onSuccess(NewsContentDataBean result) {
                // bean and contentLayout are set before the isAdded check, so they are updated
                // even if the fragment has been detached.
                bean = result;
                contentLayout.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    Log.i(TAG, "getNewsContent|onSuccess|" + type);
                    // Only an empty type, "hot" or "top" renders; a null type fails all three
                    // equals checks and, like "video", gets the toast.
                    if (!"".equals(type) && !"hot".equals(type) && !"top".equals(type)) {
                        ToastUtil.showLong("非普通新闻");
                    } else {
                        // Only the first url_info entry is used; an empty or null list leaves the
                        // header, body and list untouched.
                        if (result.getUrl_info() != null && result.getUrl_info().size() > 0) {
                            final String content = result.getUrl_info().get(0).getContent();
                            final List<NewsContentDataBean.ImageInfo> imageInfos = result.getUrl_info().get(0).getImage_info();
                            final List<NewsListDataBean.NewsListInfo> similarList = result.getUrl_info().get(0).getSimilar_url();
                            title.setText(result.getUrl_info().get(0).getTitle());
                            from.setText(result.getUrl_info().get(0).getSource());
                            time.setText(result.getUrl_info().get(0).publishTime());
                            showContent(content, imageInfos);
                            showSimilar(similarList);
                            // For a pushed article the tracker's tabName is set to "push" before
                            // the enter event is sent; otherwise the event is sent with the
                            // existing tabName.
                            if (push) {
                                NewsTracLog.getInstance().tabName = "push";
                                NewsTracLog.getInstance().inOrOutItem(result.getUrl_info().get(0).getTitle(), result.getUrl_info().get(0).getUrl(), String.valueOf(result.getUrl_info().get(0).getGid()), true);
                            } else {
                                NewsTracLog.getInstance().inOrOutItem(result.getUrl_info().get(0).getTitle(), result.getUrl_info().get(0).getUrl(), String.valueOf(result.getUrl_info().get(0).getGid()), true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Shows the error code and message in a toast.
                ToastUtil.showShort("获得新闻内容失败|" + errorNo + "|" + strMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.activity_base_title_right_iv:

                // The first url_info entry of the response, or null when there is no response or
                // the list is empty.
                NewsContentDataBean.NewsContentInfo newsContentInfo = (bean != null && bean.getUrl_info() != null && !bean.getUrl_info().isEmpty())
                        ? bean.getUrl_info().get(0) : null;
                // Sharing needs source_url, which becomes the shared link, not the url field.
                if (null == newsContentInfo || TextUtils.isEmpty(newsContentInfo.getSource_url())) {
                    ToastUtil.showShort("无分享内容");
                    return;
                }
                String title = newsContentInfo.getTitle();
                String content = newsContentInfo.getContent();
                String url = newsContentInfo.getSource_url();

                // Falls back to the "title" argument when the response has no title.
                if (TextUtils.isEmpty(title)) {
                    title = mTitle;
                }

                // The snippet is the body with tags removed and trimmed; text longer than 20
                // characters is cut to its first 19, so 25 characters give 19, and 20 are kept
                // whole. Blank content uses the title instead.
                if (StringUtils.isNotBlank(content)) {
                    content = html2Text(content).trim();
                    if (content.length() > 20) {
                        content = content.substring(0, 19);
                    }
                } else {
                    content = title;
                }
                showShareDialog(title, content, url);

                break;
        }
    }

    @Override
    public void back() {
        // When opened from a push, HomeActivity is started on its "more" tab before this activity
        // finishes, so the user lands on the home screen.
        if (push) {
            Intent intent = new Intent();
            intent.putExtra("TabType", "more");
            intent.setClass(caller, HomeActivity.class);
            startActivity(intent);
        }
        caller.finish();
    }

    private void showContent(String content, List<NewsContentDataBean.ImageInfo> imageInfos) {
        // Without a WebView or with blank content nothing is loaded and a toast is shown.
        if (webView != null && !StringUtils.isBlank(content)) {
            content = dealContent(content);
            // The HTML is loaded from a string with a null base URL, so relative links in it have
            // no base to resolve against.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            ToastUtil.showLong("无可展示信息容器或信息内容");
        }
    }

    /**
     * Every img is given full width, auto height and block display so images span the page. The
     * parsed document is then wrapped in a body with zero margin, justified text and a 2em
     * first-line indent.
     */
    private String dealContent(String content) {
        Document document = Jsoup.parse(content);
        Elements elements = document.getElementsByTag("img");
        if (elements.size() != 0) {
            for (Element element : elements) {
                element.attr("width", "100%").attr("height", "auto").attr("style", "display: block");
            }
        }
        return "<![CDATA[<html> <head></head> <body style=\"margin:0;padding:0;text-align:justify;text-indent:2em\"> " + document.toString() + " <p> </body></html>";
    }

    private void showSimilar(List<NewsListDataBean.NewsListInfo> similarList) {
        if (similarList != null && !similarList.isEmpty()) {
            // Appends to the adapter; an empty or null list instead hides the divider, the "about"
            // header and the list.
            adapter.add(similarList);
        } else {
            line.setVisibility(View.GONE);
            about.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * 分享对话框
     */
    public void showShareDialog(final String title, final String content, final String url) {

        // Maps the tapped layout to a share type stored in the static Constants.shareType and a
        // matching tracking type. A tap on any other view leaves Constants.shareType at its
        // previous value and the tracking type null.
        ShareUtil.showShareDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsTracLog.ShareType shareType = null;
                if (view.getId() == R.id.wxpyqlayout) {
                    Constants.shareType = ShareType.WECHAT_MOMENT;
                    shareType = NewsTracLog.ShareType.wxtimeline;
                } else if (view.getId() == R.id.wxhylayout) {
                    Constants.shareType = ShareType.WECHAT_SESSION;
                    shareType = NewsTracLog.ShareType.wxsession;
                } else if (view.getId() == R.id.sinabloglayout) {
                    Constants.shareType = ShareType.SINA_WEIBO;
                    shareType = NewsTracLog.ShareType.weibo;
                }

                ShareActivity.startActivity(getActivity(), title, content, url, Constants.shareType);

                // The share is logged with the first url_info title and gid and with the shared
                // link passed in.
                if (null != bean && null != bean.getUrl_info()) {
                    NewsContentDataBean.NewsContentInfo info = bean.getUrl_info().get(0);
                    NewsTracLog.getInstance().share(info.getTitle(), url, String.valueOf(info.getGid()), shareType, NewsTracLog.LogPage.details);
                }
            }
        });
    }

    /**
     * 去除html标签
     */
    public String html2Text(String inputString) {
        // Strips markup in four case-insensitive passes: script blocks with their contents, style
        // blocks with their contents, complete tags, then any "<" run left without a closing ">".
        // For example, "<p>Hi</p><b" becomes "Hi<b" after the third pass and "Hi" after the
        // fourth.
        String htmlStr = inputString; // 含html标签的字符串
        String textStr = "";
        Pattern p_script;
        Matcher m_script;
        Pattern p_style;
        Matcher m_style;
        Pattern p_html;
        Matcher m_html;
        Pattern p_html1;
        Matcher m_html1;

        try {
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式
            String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
            String regEx_html1 = "<[^>]+";
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); // 过滤script标签

            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); // 过滤style标签

            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll(""); // 过滤html标签

            p_html1 = Pattern.compile(regEx_html1, Pattern.CASE_INSENSITIVE);
            m_html1 = p_html1.matcher(htmlStr);
            htmlStr = m_html1.replaceAll(""); // 过滤html标签

            textStr = htmlStr;

        } catch (Exception e) {
            System.err.println("Html2Text: " + e.getMessage());
        }

        return textStr;// 返回文本字符串
    }

}
