/*
 * Plays one video news item. Once the host activity exists, it reads gid, titles the page and
 * requests the item with the push flag off through a VideoDataCallback built with this fragment.
 * playFirstVideo turns the loaded fields into an IJK player with a titled controller and an
 * optional Fresco-loaded cover. The manager's player is released whenever the page stops, and back
 * presses go to that manager first.
 */
package com.evrovan.upd.x1.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.NewsContentDataBean;
import com.evrovan.upd.x1.dataManager.NewsDataManager;
import com.evrovan.upd.x1.utils.Utils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Detail page for a video news item. It fetches the item by "gid" and plays it with its first
 * cover image, if any, loaded through Fresco.
 */
public class NewsDetailsVideoFragment extends BasePageFragment {
    private NiceVideoPlayer videoPlayer;

    private long gid;
    String type;

    /**
     * A single executor shared by every instance; loadCover hands it to subscribe, so the cover
     * subscriber's callbacks run through it.
     */
    private static final Executor mainExecutor = new MainThreadExecutor();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_details_video, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments();
        initViews();
        loadData();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        gid = args.getLong("gid");
        type = args.getString("type");
    }

    private void initViews() {
        videoPlayer = (NiceVideoPlayer) getView().findViewById(R.id.nice_video_player);
        activity.setTitleTv("看看");
    }

    private void loadData() {
        requestVideoInfo();
    }

    private void requestVideoInfo() {
        NewsDataManager.fetchNews(Utils.getUserId(), Utils.getSessionId(), gid, false,
                new VideoDataCallback(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player held by the manager each time the page stops, not only when it is
        // destroyed.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        // A true result means the manager consumed the back press, and the page stays; otherwise
        // the base class handles it.
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        } else {
            super.goBack();
        }
    }

    private void playVideo(String videoUrl, String title, String coverUrl) {
        // The player type is set before setUp, and title and cover go onto the controller before
        // it is attached to the player.
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        videoPlayer.setUp(videoUrl, null);

        TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
        controller.setTitle(title);
        // A null cover URL skips the image request and leaves the controller's cover view
        // untouched.
        if (coverUrl != null) {
            loadCover(controller.imageView(), coverUrl);
        }
        videoPlayer.setController(controller);
    }


    final void playFirstVideo(String source, String title, String videoContent, long date, String coverUrl, List<NewsContentDataBean.ImageInfo> videoCoverInfoList) {
        // Only the first cover, if any, is used.
        String firstCover = (videoCoverInfoList != null && !videoCoverInfoList.isEmpty()) ? videoCoverInfoList.get(0).getUrl() : null;
        // videoContent is the address given to the player; a null or empty cover list yields a
        // null cover and therefore no image request.
        playVideo(videoContent, title, firstCover);
    }

    public void loadCover(ImageView image, String url) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, image.getContext().getApplicationContext());
        // The subscriber gets this fragment and the target view, and Fresco runs its callbacks
        // through mainExecutor.
        dataSource.subscribe(new CoverImageSubscriber(this, image), mainExecutor);
    }
}
