/*
 * Shows an image-gallery news item as swipeable pages with a caption pane, and lets the user share
 * it. Arguments set by newInstance are read in onActivityCreated, which then binds the views and
 * sends one getNewsContent request. On success the response is kept in bean, the first url_info
 * entry's images fill the pager and page 0 is captioned. After that, page changes recaption from
 * the adapter's list and a confirmed single tap toggles the caption pane. The title's share button
 * reads bean to open the share dialog, and the choice made there sets Constants.shareType before
 * ShareActivity starts.
 */
package com.evrovan.upd.x1.fragment.news;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.adapter.NewsDetailsImageAdapter;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.dataManager.TimoNewsHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.utils.NewsTracLog;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class NewsDetailsImageFragment extends BasePageFragment {

    private static final String TAG = "NewsDetailsImage";
    /**
     * Keys shared by newInstance and initParams; both sides must use the same strings or the
     * values come back null.
     */
    private static final String EXTRA_GID = "gid";
    private static final String EXTRA_TYPE = "type";


    private String gid;
    private String type;
    private String label;
    private String url;
    private String topic;

    private TextView textView;
    private ViewPager viewPager;
    private NewsDetailsImageAdapter adapter;

    private View content;
    private View loading;
    private View textViewLayout;

    //分享的数据
    private NewsContentDataBean bean;

    /**
     * 单击事件，切换文字区域的显示
     */
    private GestureDetector gestureDetector;

    /**
     * Builds the fragment with gid and type in its arguments; they are read back only in
     * onActivityCreated, not at construction time.
     */
    public static NewsDetailsImageFragment newInstance(String gid, String type) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putString(EXTRA_GID, gid);
        settingsBundle.putString(EXTRA_TYPE, type);

        NewsDetailsImageFragment fragment = new NewsDetailsImageFragment();
        fragment.setArguments(settingsBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout_* attributes are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_news_details_image, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be bound before initRequest, because the request immediately toggles loading
        // and content; getView is available here since onCreateView has already run.
        initParams();
        initView();
        initRequest();
    }

    private void initParams() {

        final Bundle settingsBundle = getArguments();
        gid = settingsBundle.getString(EXTRA_GID);
        type = settingsBundle.getString(EXTRA_TYPE);
        // newInstance puts no value under label, url or topic, so for a fragment built by it these
        // three are null when passed to getNewsContent.
        label = settingsBundle.getString("label");
        url = settingsBundle.getString("url");
        topic = settingsBundle.getString("topic");
    }

    private void initView() {
        content = getView().findViewById(R.id.content);
        viewPager = (ViewPager) getView().findViewById(R.id.view_paper);
        textViewLayout = getView().findViewById(R.id.text_layout);
        textView = (TextView) getView().findViewById(R.id.text);
        loading = getView().findViewById(R.id.loading);


        caller.getTitleRightIv().setVisibility(View.VISIBLE);
        caller.getTitleRightIv().setImageResource(R.drawable.sl_title_share);

        // Lets a long caption scroll inside the TextView instead of being clipped.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // onSingleTapConfirmed fires only once a second tap is ruled out, so double taps do not
        // toggle the caption pane.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                if (textViewLayout.getVisibility() == View.VISIBLE) {
                    textViewLayout.setVisibility(View.GONE);
                } else {
                    textViewLayout.setVisibility(View.VISIBLE);
                }

                // The result is unused, because the touch listener below ignores what the detector
                // returns.
                return false;
            }
        });


        adapter = new NewsDetailsImageAdapter(getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Captions come from the adapter's current list; a position outside it is ignored
                // by showTextContent.
                showTextContent(adapter.getList(), position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes touches, and returning false leaves swiping to the
                // ViewPager.
                gestureDetector.onTouchEvent(event);

                return false;
            }
        });
    }

    private void initRequest() {
        requestDetailsList();
    }


    private void requestDetailsList() {

        String deviceId = Utils.getDeviceId();
        String androidId = Utils.getUniqueId();
        // Loading stays visible and content hidden until one of the callbacks below swaps them
        // back.
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);

        TimoNewsHttpManager.getNewsContent(label, url, deviceId, topic, androidId, gid, false, new EasyHttpListener<NewsContentDataBean>() {
            @Override
            public void onSuccess(NewsContentDataBean bean) {

                // Stored before the isAdded check, so sharing can work from this response; while
                // bean is null the share button only shows a toast.
                NewsDetailsImageFragment.this.bean = bean;

                // The response can arrive after the fragment is detached, when its views must no
                // longer be touched.
                if (isAdded()) {
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    Log.i(TAG, "getNewsContent|onSuccess|" + type);
                    // Only type "tuji" with at least one url_info entry shows images, and only
                    // that first entry is used.
                    if ("tuji".equals(type) && bean.getUrl_info() != null && bean.getUrl_info().size() > 0) {

                        List<NewsContentDataBean.ImageInfo> list = bean.getUrl_info().get(0).getImage_info();
                        showImageContent(list);

                        // Page 0 is captioned here directly rather than through onPageSelected.
                        showTextContent(list, 0);
                    } else {
                        ToastUtil.showLong("非图片新闻");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {

                // This toast is shown even when the fragment is detached; content is then revealed
                // empty.
                ToastUtil.showShort("获得新闻内容失败|" + errorCode + "|" + message);
                if (isAdded()) {
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_base_title_left_iv: {
                caller.finish();

                break;
            }

            case R.id.activity_base_title_right_iv: {

                // The same guard is repeated in the dialog callback before logging.
                if (bean != null && bean.getUrl_info() != null && bean.getUrl_info().size() > 0) {

                    String content = bean.getUrl_info().get(0).getTitle();
                    String summary = bean.getUrl_info().get(0).getContent();
                    String contentUrl = bean.getUrl_info().get(0).getSurl();
                    // Summaries longer than 20 characters are cut to their first 19. For example,
                    // a 30-character summary becomes 19 characters, while one of 20 or fewer is
                    // left whole.
                    if (StringUtils.isNotBlank(summary) && summary.length() > 20) {
                        summary = summary.substring(0, 19);
                    }

                    showShareDialog(content,summary,contentUrl);

                } else {
                    ToastUtil.showShort("无分享内容");
                }
                break;
            }
            default:
                break;
        }


    }


    private void showImageContent(List<NewsContentDataBean.ImageInfo> list) {

        // An empty or null list leaves the pager without pages and shows a toast naming the type.
        if (list == null || list.isEmpty()) {
            ToastUtil.showLong("无可展示信息内容|" + type);
            return;
        }

        adapter.addList(list);
        // Moves back to the first image after the list is handed to the adapter.
        viewPager.setCurrentItem(0);
    }


    private void showTextContent(List<NewsContentDataBean.ImageInfo> list, int positon) {

        // nothing to show when the list has no image at this position
        if (list == null || positon < 0 || positon >= list.size()) {
            return;
        }

        String text = list.get(positon).getContent();

        // For position 2 in a list of 5 the text reads "3/5 " followed by the image text; a null
        // text is appended as "null".
        String title = (positon + 1) + "/" + list.size() + " " + text;

        textView.setText(title);

    }

    public void showShareDialog(final String content, final String summary, final String contentUrl) {
        // Each option in the dialog calls this listener, which maps the clicked view to both a
        // share target and a log type.
        ShareUtil.showShareDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the view matches none of the three ids, this stays null and
                // Constants.shareType keeps whatever value it already had.
                com.evrovan.upd.x1.utils.NewsTracLog.ShareType shareType = null;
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

                if (bean != null && bean.getUrl_info() != null && bean.getUrl_info().size() > 0){

                    NewsContentDataBean.NewsContentInfo newsContentInfo =  bean.getUrl_info().get(0);
                    String title = newsContentInfo.getTitle();
                    // The gid is taken from the response entry rather than from the fragment's
                    // argument.
                    String gid = newsContentInfo.getGid()+"";

                    NewsTracLog.getInstance().share(title, contentUrl, gid, shareType, NewsTracLog.LogPage.image);

                }

                // Starts whether or not the log call ran, passing the static share type set just
                // above.
                ShareActivity.startActivity(getActivity(), content, summary, contentUrl, Constants.shareType);
            }
        });
    }
}
