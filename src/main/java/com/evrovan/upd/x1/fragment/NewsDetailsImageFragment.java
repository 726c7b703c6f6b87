/*
 * Shows a news item as a paged image gallery. The gid argument selects the item, and
 * NewsDataManager loads it through a ContentCallback while a loading view covers the content. The
 * adapter pages through the images, each with a numbered caption, under a transparent title bar
 * with white icons. The share icon opens a bottom dialog whose WeChat moments, WeChat friends and
 * blog rows each get a listener with the title, a shortened text and the link. A WeChat API object
 * is created and registered while the views are set up.
 */
package com.evrovan.upd.x1.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.NewsDetailsImageAdapter;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.dataManager.NewsDataManager;
import com.evrovan.upd.x1.utils.ContentUtils;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class NewsDetailsImageFragment extends BasePageFragment {

    private long gid;
    String type;
    View contentView;
    private ViewPager viewPager;
    View textLayout;
    private TextView descText;
    View loadingView;
    GestureDetector gestureDetector;
    /**
     * Null until loaded; while it is null, the share icon only shows a tip.
     */
    NewsContentDataBean newsContent; // 新闻详情
    NewsDetailsImageAdapter imageAdapter;

    private IWXAPI wxApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.fragment_news_details_image, null);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initViews needs the fragment's own view from onCreateView, and loadData
        // needs the loading and content views found there.
        loadArguments();
        initViews();
        loadData();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        // Arguments are required, since a null bundle fails here before any view is set up.
        gid = arguments.getLong("gid");
        type = arguments.getString("type");
    }

    private void initViews() {
        contentView = getView().findViewById(R.id.content);
        viewPager = (ViewPager) (getView().findViewById(R.id.view_paper));
        textLayout = getView().findViewById(R.id.text_layout);
        descText = (TextView) getView().findViewById(R.id.text);
        loadingView = getView().findViewById(R.id.loading);

        setTitleBarStyle();

        initWeChat();

        activity.getTitleRightIv().setVisibility(View.VISIBLE);
        activity.getTitleRightIv().setImageResource(
                R.drawable.sl_title_share);

        descText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The gesture listener and the pager's touch listener both hold this fragment.
        gestureDetector = new GestureDetector(new ImageGestureListener(this));

        imageAdapter = new NewsDetailsImageAdapter(this.getActivity());
        viewPager.setAdapter(imageAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        viewPager.setOnTouchListener(new PagerTouchListener(this));
    }

    private void loadData() {
        requestContent();
    }

    private void requestContent() {
        String appId = Utils.getAppId();
        String deviceId = Utils.getDeviceId();
        long gid = this.gid;

        // Content stays hidden behind the loading view until the ContentCallback receives the
        // result.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        NewsDataManager.loadContent(appId, deviceId, gid, false, new ContentCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                activity.finish();
                break;
            case R.id.activity_base_title_right_iv:
                if (newsContent != null) {
                    String title = newsContent.getUrl_info().getTitle();
                    String content = newsContent.getUrl_info().getContent();
                    String shareUrl = newsContent.getUrl_info().getSurl();

                    // Text longer than 20 characters is cut to its first 19, so 25 characters
                    // become 19; text of 20 or fewer characters, or empty or missing text, passes
                    // unchanged.
                    if (ContentUtils.hasText(content)) {
                        if (content.length() > 20) {
                            content = content.substring(0, 19);
                        }
                    }
                    showShareDialog(title, content, shareUrl, wxApi);
                } else {
                    InputUtils.showTip("无分享内容");
                }
                break;
            default:
                break;
        }
    }

    final void showImages(List<NewsContentDataBean.ImageInfo> imageInfoList) {
        // A null or empty list shows an error tip naming the type; otherwise the adapter gets the
        // images and the pager returns to the first page.
        if (imageInfoList != null && !imageInfoList.isEmpty()) {
            imageAdapter.setImages(imageInfoList);

            // 显示第一个
            viewPager.setCurrentItem(0);
        } else {
            InputUtils.showError("无可展示信息内容|" + type);
        }
    }

    /**
     * Builds "index/total caption" with a 1-based index; for example, position 2 of 5 images with
     * caption X gives "3/5 X". position must lie within the list.
     */
    private void showImageCaption(List<NewsContentDataBean.ImageInfo> imageInfoList, int position) {
        // 游标
        String caption = imageInfoList.get(position).getContent();
        StringBuilder builder = new StringBuilder();
        builder.append(position + 1);
        builder.append("/");
        builder.append(imageInfoList.size());
        builder.append(" ");
        builder.append(caption);
        caption = builder.toString();
        descText.setText(caption);
    }

    private void setTitleBarStyle() {
        // Hides the standard title, status bar and title image, and leaves a transparent bar with
        // white back and share icons.
        activity.activity_base_title.setVisibility(View.GONE);
        activity.status_bar.setVisibility(View.GONE);
        activity.titleIv.setVisibility(View.GONE);
        activity.getTitleBar().setBackgroundResource(R.color.transparent);
        activity.setTitleLeftIcon(R.drawable.sl_news_white_back);
        activity.setTitleRightIcon(R.drawable.sl_news_white_share);
        activity.setTitleBarTransparent(true);
    }

    private void initWeChat() {
        this.wxApi = WXAPIFactory.createWXAPI(this.getActivity(),
                "YOUR_WECHAT_APP_ID");
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void showShareDialog(final String title, final String content, final String url, final IWXAPI api) {
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
        // show() runs before the window is configured because AlertDialog builds its own layout
        // when first shown; setting the content view afterwards replaces that layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //*** 设置布局 ***//
        window.setContentView(R.layout.sharechoicepopup);
        window.setGravity(Gravity.BOTTOM);
        // The popup's title and delete rows are hidden, while the three share rows and the cancel
        // row each get a listener that receives the dialog.
        TextView titleTv = (TextView) window.findViewById(R.id.title);
        titleTv.setVisibility(View.GONE);
        RelativeLayout wxpyqlayout = (RelativeLayout) window
                .findViewById(R.id.wxpyqlayout);
        wxpyqlayout.setOnClickListener(new ShareMomentsListener(this, api, title, content, url, dialog));
        RelativeLayout wxhylayout = (RelativeLayout) window
                .findViewById(R.id.wxhylayout);
        wxhylayout.setOnClickListener(new ShareFriendsListener(this, api, title, content, url, dialog));
        RelativeLayout sinablogLayout = (RelativeLayout) window
                .findViewById(R.id.sinabloglayout);
        sinablogLayout.setOnClickListener(new ShareBlogListener(this, url, title, content, dialog));
        wxpyqlayout.setVisibility(View.VISIBLE);
        wxhylayout.setVisibility(View.VISIBLE);
        sinablogLayout.setVisibility(View.VISIBLE);
        RelativeLayout cancellayout = (RelativeLayout) window
                .findViewById(R.id.cancellayout);
        cancellayout.setOnClickListener(new ShareCancelListener(this, dialog));
        RelativeLayout dellayout = (RelativeLayout) window
                .findViewById(R.id.dellayout);
        dellayout.setVisibility(View.GONE);
    }
}
