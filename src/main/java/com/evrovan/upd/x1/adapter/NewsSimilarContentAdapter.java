/*
 * Lists related news items. Each row inflates one layout holding six alternative sections, and
 * getView hides them all before showing the one chosen by the item's type, its style and the
 * videoPlay flag. contentRender binds the title, source and time inside that section, and then
 * showImage fills its image area. How showImage fills it depends on the class of that area: a
 * single ImageView, a NiceVideoPlayer, or a group of ImageViews. The orientation field is written
 * by setOrientation and by each player's mode listener. showImage reads it to decide whether the
 * player now playing is kept or released.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.manager.MyVideoPlayerController;
import com.evrovan.upd.x1.utils.StringUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class NewsSimilarContentAdapter extends BaseAdapter {

    private static final Executor UiExecutor = new Executor() {

        // Tasks handed to execute run later on the main thread, queued through this Handler bound
        // to the main looper.
        final Handler sHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            sHandler.post(runnable);
        }
    };

    /**
     * add replaces this list's contents, and getList returns the live list itself.
     */
    private List<NewsListDataBean.NewsListInfo> list = new ArrayList<NewsListDataBean.NewsListInfo>();

    private Context context;

    /**
     * 0 means default mode. The play-mode listener sets it to 1 for mode 10 and to 2 for mode 11.
     */
    private int orientation;

    /**
     * When true, video items use the inline-player section. When false, they use the plain video
     * section.
     */
    private boolean videoPlay = false;

    public NewsSimilarContentAdapter(Context context, boolean videoPlay) {
        this.context = context;
        this.videoPlay = videoPlay;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_tab_content, null);
            viewHolder = new ViewHolder();
            viewHolder.typeAd = convertView.findViewById(R.id.type_ad);
            viewHolder.typeNormal = convertView.findViewById(R.id.type_normal);
            viewHolder.typeNormalMultiImage = convertView.findViewById(R.id.type_normal_multi_image);
            viewHolder.typeImage = convertView.findViewById(R.id.type_image);
            viewHolder.typeVideo = convertView.findViewById(R.id.type_video);
            viewHolder.typeVideoPlay = convertView.findViewById(R.id.type_video_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All sections are hidden first because a recycled row may still show the section of its
        // previous item.
        viewHolder.typeNormal.setVisibility(View.GONE);
        viewHolder.typeNormalMultiImage.setVisibility(View.GONE);
        viewHolder.typeAd.setVisibility(View.GONE);
        viewHolder.typeImage.setVisibility(View.GONE);
        viewHolder.typeVideo.setVisibility(View.GONE);
        viewHolder.typeVideoPlay.setVisibility(View.GONE);

        NewsListDataBean.NewsListInfo info = list.get(position);
        // "", "hot" and "top" share the normal sections, "tuji" uses the image section and "video"
        // uses one of two video sections. Any other type leaves every section hidden, which gives
        // an empty row. A null type would throw a NullPointerException from the string switch.
        switch (info.getType()) {
            case "":
            case "hot":
            case "top":
                if("three".equals(info.getStyle())){
                    contentRender(viewHolder.typeNormalMultiImage, viewHolder, info);
                }else{
                    contentRender(viewHolder.typeNormal, viewHolder, info);
                }
                break;
            case "tuji":
                contentRender(viewHolder.typeImage, viewHolder, info);
                break;
            case "video":
                if (videoPlay) {
                    contentRender(viewHolder.typeVideoPlay, viewHolder, info);
                } else {
                    contentRender(viewHolder.typeVideo, viewHolder, info);
                }
                break;
        }
        return convertView;
    }

    public void add(List<NewsListDataBean.NewsListInfo> list) {
        // A null or empty list is ignored and the current rows stay. Otherwise the rows are
        // replaced, not appended.
        if (list != null && !list.isEmpty()) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<NewsListDataBean.NewsListInfo> getList() {
        return list;
    }

    private void contentRender(View typeNormal, ViewHolder viewHolder, NewsListDataBean.NewsListInfo info) {
        typeNormal.setVisibility(View.VISIBLE);
        // Each section has its own title, from, time and image views under the same ids. These
        // holder fields are reassigned on every bind, so they point into whichever section is
        // visible.
        viewHolder.title = (TextView) typeNormal.findViewById(R.id.title);
        viewHolder.from = (TextView) typeNormal.findViewById(R.id.from);
        viewHolder.time = (TextView) typeNormal.findViewById(R.id.time);
        // Kept as a plain View because its class differs by section, and showImage branches on it.
        viewHolder.image = typeNormal.findViewById(R.id.image);

        viewHolder.title.setText(info.getTitle());
        viewHolder.from.setText(info.getSource());
        viewHolder.time.setText(info.publishTime());
        showImage(info, viewHolder);
    }

    class ViewHolder {
        public View typeAd;
        public View typeNormal;
        public View typeNormalMultiImage;
        public View typeImage;
        public View typeVideo;
        public View typeVideoPlay;

        public TextView title;
        public TextView from;
        public TextView time;
        public TextView imageCount;
        public View image;
    }

    private void showImage(NewsListDataBean.NewsListInfo info, ViewHolder viewHolder) {
        List<NewsListDataBean.ImageInfo> list = info.getImages();
        // No images hides the image area, whatever its class.
        if (list != null && !list.isEmpty()) {
            viewHolder.image.setVisibility(View.VISIBLE);
            if (viewHolder.image instanceof ImageView) {
                ImageView imageView = (ImageView) viewHolder.image;
                // A single ImageView only ever shows the first image.
                NewsListDataBean.ImageInfo imageInfo = list.iterator().next();
                // The URL is preferred. The name is used as the image address only when the URL is
                // blank, and if both are blank the image is hidden.
                if (StringUtils.isNotBlank(imageInfo.getUrl())) {
                    ImageLoader.newBuilder().targetImageView(imageView).imageUrl(imageInfo.getUrl()).placeHolder(R.drawable.default_photo).build().load();
                } else if (StringUtils.isNotBlank(imageInfo.getName())) {
                    ImageLoader.newBuilder().targetImageView(imageView).imageUrl(imageInfo.getName()).placeHolder(R.drawable.default_photo).build().load();
                } else {
                    viewHolder.image.setVisibility(View.GONE);
                }

            } else if (viewHolder.image instanceof NiceVideoPlayer) {
                NiceVideoPlayer player = (NiceVideoPlayer) viewHolder.image;

                // keep the current player alive while it is not in the default mode
                if (player == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                    if (orientation != 0) {
                        return;
                    } else {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    }
                }

                // The cover uses only the first image's URL, without the name fallback used for
                // plain images.
                NewsListDataBean.ImageInfo imageInfo = info.getImages().iterator().next();
                String videoUrl = info.getVideo_url();
                String title = info.getTitle();
                String imageUrl = imageInfo.getUrl();
                String time = info.getVideo_time();
                player.setPlayerType(NiceVideoPlayer.TYPE_IJK);
                player.setUp(videoUrl, null);
                // A new controller is made on each bind. Its listener sets orientation only for
                // modes 10 and 11, so only setOrientation can bring it back to 0.
                MyVideoPlayerController controller = new MyVideoPlayerController(context);
                controller.setTitle(title);
                controller.setLenght(time);
                controller.setPlayModeListener(new MyVideoPlayerController.PlayModeListener() {
                    @Override
                    public void onPlayModeChanged(int mode) {
                        switch (mode) {
                            case 10:
                                orientation = 1;
                                break;
                            case 11:
                                orientation = 2;
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The cover image is loaded into the controller's own image view, not into the
                // player.
                ImageLoader.showImage(context, controller.imageView(), imageUrl, R.drawable.default_photo);
                player.setController(controller);
            } else if (viewHolder.image instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) viewHolder.image;
                // The count label lives in the group's parent, so it is looked up there. With 3
                // images it shows "3" followed by the tv_pic string.
                ViewGroup parent = (ViewGroup) viewGroup.getParent();
                TextView countView = (TextView) parent.findViewById(R.id.image_count);
                if (countView != null) {
                    countView.setText(list.size() + AppContext.getContext().getString(R.string.tv_pic));
                }

                // Images fill the child views in order, and children beyond the image count are
                // left as they are. A blank entry hides the whole group, not just that child.
                for (int i = 0; i < viewGroup.getChildCount() && i < list.size(); i++) {
                    // Every child is cast to ImageView, so a child of any other class would throw
                    // ClassCastException.
                    ImageView imageView = (ImageView) viewGroup.getChildAt(i);
                    NewsListDataBean.ImageInfo imageInfo = list.get(i);
                    if (StringUtils.isNotBlank(imageInfo.getUrl())) {
                        ImageLoader.newBuilder().targetImageView(imageView).imageUrl(imageInfo.getUrl()).placeHolder(R.drawable.default_photo).build().load();
                    } else if (StringUtils.isNotBlank(imageInfo.getName())) {
                        ImageLoader.newBuilder().targetImageView(imageView).imageUrl(imageInfo.getName()).placeHolder(R.drawable.default_photo).build().load();
                    } else {
                        viewHolder.image.setVisibility(View.GONE);
                    }

                }
            } else {
                // An image area of any other class is hidden.
                viewHolder.image.setVisibility(View.GONE);
            }
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }
    }

    /**
     * Setting this back to 0 lets the next bind of the current player release it instead of
     * keeping it.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
