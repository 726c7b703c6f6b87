/*
 * Plays a video news item. The fragment arguments supply the request fields, and the article is
 * fetched with a fixed label and push set to false. When the type argument is "video" and the
 * response has a url_info entry, the player is set up with that entry's video URL and title, and
 * the first image becomes the cover. NiceVideoPlayerManager holds the current player, releases it
 * in onStop and gets first chance to handle back before the base page's back runs.
 */
package com.evrovan.upd.x1.fragment.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.dataManager.TimoNewsHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.List;
import java.util.concurrent.Executor;

public class NewsDetailsVideoFragment extends BasePageFragment {

    private static final String EXTRA_GID = "gid";
    private static final String EXTRA_TYPE = "type";
    private static final String TAG = "NewsDetailsVideo";
    private String gid;
    private String type;
    private String label;
    private String topic;
    private String url;
    private NiceVideoPlayer mNiceVideoPlayer;

    /**
     * Runs each task by posting it to a Handler on the main looper, so tasks run on the UI thread.
     */
    private final static Executor UiExecutor = new Executor() {
        final Handler sHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            sHandler.post(runnable);
        }
    };


    /**
     * Same factory as the normal details page: only gid and type are set, so label, url and topic
     * read as null in initParams.
     */
    public static NewsDetailsVideoFragment newInstance(String gid, String type) {
        Bundle b = new Bundle();
        b.putString(EXTRA_GID, gid);
        b.putString(EXTRA_TYPE, type);
        NewsDetailsVideoFragment fragment = new NewsDetailsVideoFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_details_video, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments and player view must be in place before the request, whose callback uses
        // type and mNiceVideoPlayer.
        initParams();
        initView();
        initRequest();
    }

    private void initParams() {
        Bundle b = getArguments();
        gid = b.getString(EXTRA_GID);
        type = b.getString(EXTRA_TYPE);
        label = b.getString("label");
        url = b.getString("url");
        topic = b.getString("topic");
    }

    private void initView() {
        mNiceVideoPlayer = (NiceVideoPlayer) getView().findViewById(R.id.nice_video_player);
        // The title bar shows a fixed text instead of the article title.
        caller.setTitleTv("看看");
    }

    private void initRequest() {
        requestDetailsList();
    }

    private void requestDetailsList() {
        String deviceId = Utils.getDeviceId();
        String username = Utils.getUniqueId();
        // The label is a fixed string here instead of the label argument, and push is always
        // false.
        TimoNewsHttpManager.getNewsContent("大图视频", url, deviceId, topic, username, gid, false, new EasyHttpListener<NewsContentDataBean>() {
            @Override
            public void onSuccess(NewsContentDataBean result) {
                if (isAdded()) {
                    Log.i(TAG, "getNewsContent|onSuccess|" + type);
                    // Requires the type argument to be "video"; any other type, a null type or an
                    // empty url_info list gets the non-video toast.
                    if ("video".equals(type) && result.getUrl_info() != null && result.getUrl_info().size() > 0) {
                        String videoTime = result.getUrl_info().get(0).getVideo_time();
                        String videoUrl = result.getUrl_info().get(0).getVideo_url();
                        String title = result.getUrl_info().get(0).getTitle();
                        long visit = result.getUrl_info().get(0).getVisit();
                        String pageUrl = result.getUrl_info().get(0).getUrl();
                        final List<NewsContentDataBean.ImageInfo> imageInfos = result.getUrl_info().get(0).getImage_info();

                        showContent(videoTime, title, videoUrl, visit, pageUrl, imageInfos);
                    } else {
                        ToastUtil.showLong("非视频新闻");
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtil.showShort("获得新闻内容失败|" + errorNo + "|" + strMsg);
            }
        });


    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing in onStop ends playback whenever the page is no longer visible.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    /**
     * Only the title bar's left icon is handled, as back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
        }
    }

    @Override
    public void back() {
        // If the player manager reports the back press as handled, the page stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.back();
    }

    private void initPlayer(String url, String title, String imgUrl) {
        // Selects the IJK player core before the source and controller are set.
        mNiceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        mNiceVideoPlayer.setUp(url, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
        controller.setTitle(title);
        // Without a cover URL the controller keeps its default image.
        if (imgUrl != null) {
            ImageLoader.showImage(getActivity(), controller.imageView(), imgUrl);
        }
        mNiceVideoPlayer.setController(controller);
    }


    private void showContent(String videoTime, String title, String videoUrl, long visit, String pageUrl, List<NewsContentDataBean.ImageInfo> imageInfos) {
        // The first image_info entry, if any, becomes the player's cover image.
        String imgUrl = (imageInfos != null && !imageInfos.isEmpty()) ? imageInfos.get(0).getUrl() : null;
        initPlayer(videoUrl, title, imgUrl);
    }
}
