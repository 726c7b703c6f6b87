/*
 * A news feed list adapter that can put one advert row at position 0, ahead of the news items.
 * add() fills the backing list and stores the advert, and getCount and getItem shift every news
 * index by one while an advert is held. getView inflates one layout that holds every row variant,
 * hides them all, then shows the variant chosen by the item's type and style. contentRender or
 * adRender then fills that variant, and showImage loads a thumbnail, fills a multi-image strip, or
 * sets up an inline video player. The orientation field, written by setOrientation or by the
 * player's mode listener, decides whether rebinding a row that owns the current player releases
 * that player.
 */
package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.NewsAdlistBean;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.manager.MyVideoPlayerController;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NewsTracLog;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class NewsTabContentAdapter extends BaseAdapter{

    /**
     * Runs each command later on the main thread by posting it to a Handler bound to the main
     * Looper, so a caller on any thread can hand over UI work.
     */
    private static final Executor UiExecutor = new Executor() {

        final Handler sHandler = new Handler(Looper.getMainLooper());

        @Override
       public void execute(Runnable command) {
            sHandler.post(command);
        }
    };


    /**
     * News items in display order. While an advert is held, list index k appears at adapter
     * position k + 1.
     */
    private List<NewsListDataBean.NewsListInfo> list =new ArrayList<>();
    private Activity context;
    /**
     * Once add() sets it, it stays set: a later add() with a null advert keeps the previous one.
     */
    private NewsAdlistBean.advert advertInfo;
    /**
     * Decides whether "video" rows get the inline player variant or the static video variant.
     */
    private boolean videoPlay;
    private int orientation;//用于监听全屏或小屏

    /**
     * Shared across rows: each handled branch of getView's switch writes it, and the code right
     * after the switch reads it to decide whether to wire the share button.
     */
    private boolean isShowShare;

    public NewsTabContentAdapter(Activity context, boolean videoPlay) {
        this.context = context;
        this.videoPlay = videoPlay;
    }

    @Override
    public int getCount() {
        int contentCount = list.size();
        // The advert adds one row, so 10 news items plus an advert give 11 rows.
        contentCount  = advertInfo != null ? contentCount+1: contentCount;
        return contentCount;
    }

    @Override
    public Object getItem(int i) {
        // With an advert, position 0 returns the advert and position 3 returns list index 2.
        // Without one, positions map straight onto the list.
        if(advertInfo != null){
            if(i == 0){
                return advertInfo;
            }else {
                return list.get(i - 1);
            }
        }else{
            return list.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder  holder;
        if (convertView == null) {
            // All variants live in one inflated layout, and the holder caches their containers
            // once per new view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_tab_content_adapter, null);
            holder = new ViewHolder();
            holder.typeAd = convertView.findViewById(R.id.type_ad_multi_image);
            holder.typeNormal = convertView.findViewById(R.id.type_normal);
            holder.typeNormalMultiImage = convertView.findViewById(R.id.type_normal_multi_image);
            holder.typeImage = convertView.findViewById(R.id.type_image);
            holder.typeVideo = convertView.findViewById(R.id.type_video);
            holder.typeVideoPlay = convertView.findViewById(R.id.type_video_play);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // A recycled view may still show its previous row's variant, so all six are hidden before
        // the current row's variant is shown.
        holder.typeNormal.setVisibility(View.GONE);
        holder.typeNormalMultiImage.setVisibility(View.GONE);
        holder.typeAd.setVisibility(View.GONE);
        holder.typeImage.setVisibility(View.GONE);
        holder.typeVideo.setVisibility(View.GONE);
        holder.typeVideoPlay.setVisibility(View.GONE);

        if (i ==0 && advertInfo !=null){
            adRender(holder.typeAd, holder, advertInfo,i);
        }else{
            NewsListDataBean.NewsListInfo itemBean = (NewsListDataBean.NewsListInfo)getItem(i);
            // A null type, or a type that none of the cases below match, leaves the row with every
            // variant hidden.
            if(itemBean.getType() != null ){
                switch (itemBean.getType()){
                    // Empty, "hot" and "top" items are plain articles. A style of "three" picks
                    // the multi-image layout instead of the single-image one.
                    case "":
                    case "hot":
                    case "top":
                        isShowShare = false;
                        if ("three".equals(itemBean.getStyle())) {
                            contentRender(holder.typeNormalMultiImage, holder,itemBean, i);
                        } else {
                            contentRender(holder.typeNormal, holder, itemBean, i);
                        }
                        break;
                    case "tuji":
                        isShowShare = false;
                        contentRender(holder.typeImage, holder, itemBean, i);
                        break;
                    case "video":
                        if (videoPlay){
                            isShowShare = true;
                            // The player container carries its adapter position as its tag.
                            holder.typeVideoPlay.setTag(i);
                            contentRender(holder.typeVideoPlay, holder, itemBean, i);
                        }else {
                            isShowShare = false;
                            contentRender(holder.typeVideo, holder, itemBean, i);
                        }
                        break;
                }
                // holder.share was looked up by contentRender inside the variant just shown, so it
                // is null when that layout has no share view.
                if (isShowShare && holder.share != null) {
                    holder.share.setVisibility(View.VISIBLE);
                    // The item travels on the button's tag, so the listener reads the bean from
                    // the clicked view rather than from the loop variables.
                    holder.share.setTag(itemBean);
                    holder.share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NewsListDataBean.NewsListInfo itemBean = (NewsListDataBean.NewsListInfo) view.getTag();
                            String docId = itemBean.getDoc_id();
                            String title = itemBean.getTitle();
                            // The title is passed both as the title and as the html text, and the
                            // video URL is passed as the link.
                            String html = itemBean.getTitle();
                            String siteUrl = itemBean.getVideo_url();
                            showShareDialog(docId, title, html, siteUrl);
                        }
                    });
                }
            }
        }


        return convertView;
    }

    /**
     * With isClean true the items replace the current ones; with false they are appended. The
     * advert is replaced only by a non-null one. notifyDataSetChanged makes the list redraw with
     * the new counts.
     */
    public void add(List<NewsListDataBean.NewsListInfo> list,boolean isClean,NewsAdlistBean.advert advertInfo){
        if (isClean){
            this.list.clear();
        }
        this.list.addAll(list);
        if(advertInfo != null){
            this.advertInfo = advertInfo;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own backing list, so changes made through it show only after a
     * notifyDataSetChanged.
     */
    public List<NewsListDataBean.NewsListInfo> getList(){
        return this.list;
    }

    /**
     * Looks up the title, source, time, image and share views inside the given variant and stores
     * them in the holder. This overwrites the previous bind's references, so the holder always
     * points into the variant rendered last. showImage then acts on the class of the image view it
     * found.
     */
    private void contentRender(View view, final ViewHolder holder,  NewsListDataBean.NewsListInfo item ,int i){
        view.setVisibility(View.VISIBLE);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.from = (TextView)view.findViewById(R.id.from);
        holder.time = (TextView)view.findViewById(R.id.time);
        holder.image = view.findViewById(R.id.image);
        holder.share = view.findViewById(R.id.share);
        holder.title.setText(item.getTitle());
        holder.from.setText(item.getSource());
        holder.time.setText(item.publishTime());
        showImage(item, holder,i);
    }

    /**
     * Fills the advert variant: the description becomes the title, and each ImageView child of the
     * image group takes the advert image at the same index.
     */
    private void adRender(View view, final ViewHolder holder, NewsAdlistBean.advert advertItem ,int i){
        view.setVisibility(View.VISIBLE);
        if (i==0 && advertInfo !=null){
            holder.image = view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.title.setText(advertItem.getDesc());
            if(holder.image instanceof ViewGroup) {
                ViewGroup images = (ViewGroup) holder.image;
                int imageOf = 0;
                if(advertItem.getImages()!= null){
                    imageOf = advertItem.getImages().size();
                }
                // With 3 children and 2 image URLs, children 0 and 1 load those URLs and child 2
                // is hidden. A blank URL also hides its child.
                for (int i1 = 0, childCount = images.getChildCount(); i1 < childCount; i1++) {
                    ImageView iv = (ImageView) images.getChildAt(i1);
                    iv.setVisibility(View.VISIBLE);
                    String url = null;
                    if (imageOf > i1) {
                        url = advertItem.getImages().get(i1);
                    }
                    // Only when the images list is null or empty is the single img field used, and
                    // only in the first child, raised to 193dp. The other children are hidden.
                    if (imageOf == 0 && url == null) {

                        if(0==i1 && StringUtils.isNotBlank(advertInfo.getImg())){

                            android.view.ViewGroup.LayoutParams  lp = iv.getLayoutParams();
                            lp.height = Utils.dip2px(context,193);
                            iv.setLayoutParams(lp);
                            ImageLoader.showRounderImage(context, iv, advertInfo.getImg(),R.drawable.default_photo,
                                    DensityUtil.dip2px(5));
                        }else{
                            iv.setVisibility(View.GONE);
                        }

                    } else {
                        if (StringUtils.isNotBlank(url)) {
                            ImageLoader.showRounderImage(context, iv,url,R.drawable.default_photo,
                                    DensityUtil.dip2px(5));

                        } else {
                            iv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
    /**
     * Chooses by the concrete class of holder.image: a single ImageView, a NiceVideoPlayer, or a
     * ViewGroup strip. An image's url is preferred and its name is the fallback. A null or empty
     * image list hides the image view.
     */
    private void showImage(final NewsListDataBean.NewsListInfo item, ViewHolder holder,int position){
        List<NewsListDataBean.ImageInfo> images = item.getImages();
        if (images != null && !images.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            if (holder.image instanceof ImageView) {
                ImageView image = (ImageView) holder.image;
                NewsListDataBean.ImageInfo imageItem = images.iterator().next();
                if (StringUtils.isNotBlank(imageItem.getUrl())) {
                    ImageLoader.showRounderImage(context, image, imageItem.getUrl(),R.drawable.default_photo,
                            DensityUtil.dip2px(5));
                } else if (StringUtils.isNotBlank(imageItem.getName())) {
                    ImageLoader.showRounderImage(context, image, imageItem.getName(),R.drawable.default_photo,
                            DensityUtil.dip2px(5));
                }else {
                    holder.image.setVisibility(View.GONE);
                }
            } else if (holder.image instanceof NiceVideoPlayer) {
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) holder.image;
                // If this row's player is the one the manager reports as current: with orientation
                // 0 it is released and set up again for this item; with any other value the method
                // returns at once and leaves the running player untouched.
                if(niceVideoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()){
                    if (orientation == 0) {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    } else {
                        return;
                    }
                }
                NewsListDataBean.ImageInfo imageItem = item.getImages().iterator().next();
                String videoUrl = item.getVideo_url();
                String videoTitle = item.getTitle();
                String imgUrl = imageItem.getUrl();
                if(StringUtils.isBlank(imgUrl)){
                    imgUrl = imageItem.getName();
                }
                String videoTimelength = item.getVideo_time();
                long videoSize = item.getVideo_size();
                niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
                niceVideoPlayer.setUp(videoUrl,null);
                // A new controller is made on each bind. Its listeners capture this item, so
                // tracking logs refer to this row's article.
                MyVideoPlayerController controller = new MyVideoPlayerController(context);
                controller.setTitle(videoTitle);
                controller.setLenght(videoTimelength);
                controller.setFlow(videoSize);
                controller.setPlayModeListener(new MyVideoPlayerController.PlayModeListener() {
                    @Override
                    public void onPlayModeChanged(int mode) {
                        // Mode 11 sets orientation to 2 and mode 10 sets it to 1. Other modes
                        // leave it unchanged, and only setOrientation brings it back to 0.
                        switch (mode){
                            case 11:
                                orientation = 2;
                                break;
                            case 10:
                                orientation = 1;
                                break;
                            default:
                                break;
                        }
                    }
                });
                controller.setPlayStateListener(new MyVideoPlayerController.PlayStateListener() {
                    @Override
                    public void onPlayStateChanged(int playState) {
                        // Playing logs a start (true), paused and completed log a stop (false),
                        // and other states are not logged.
                        switch (playState) {
                            case NiceVideoPlayer.STATE_PLAYING:
                                NewsTracLog.getInstance().starOrStopVideo(item.getTitle(), item.getUrl(), String.valueOf(item.getDoc_id()), true, ""+item.getSourceid(),item.getTopic());
                                break;
                            case NiceVideoPlayer.STATE_PAUSED:
                            case NiceVideoPlayer.STATE_COMPLETED:
                                NewsTracLog.getInstance().starOrStopVideo(item.getTitle(), item.getUrl(), String.valueOf(item.getDoc_id()), false, ""+item.getSourceid(),item.getTopic());
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The controller's poster image gets the first image's url, or its name when the
                // url is blank.
                ImageView mImage = controller.imageView();
                displayImageView(mImage,imgUrl);
                niceVideoPlayer.setController(controller);
            } else if (holder.image instanceof ViewGroup) {
                ViewGroup images_ = (ViewGroup) holder.image;
                // The count label sits in the strip's parent. Its text is the image count followed
                // by the tv_pic string, so 4 images show "4" and then that string.
                ViewGroup imageCountContainer = (ViewGroup) images_.getParent();
                TextView imageCount = (TextView) imageCountContainer.findViewById(R.id.image_count);
                if (imageCount != null) {
                    imageCount.setText(images.size()+ AppContext.getContext().getString(R.string.tv_pic));
                }
                // Images fill the children in order; children beyond the image count are left as
                // they are. One blank entry hides the whole group, not just that child.
                for (int i = 0, childCount = images_.getChildCount(); i < childCount && i < images.size(); i++) {
                    ImageView iv = (ImageView) images_.getChildAt(i);
                    NewsListDataBean.ImageInfo item_ = images.get(i);

                    if (StringUtils.isNotBlank(item_.getUrl())) {
                        ImageLoader.showRounderImage(context, iv, item_.getUrl(),R.drawable.default_photo,
                                DensityUtil.dip2px(5));

                    } else  if (StringUtils.isNotBlank(item_.getName())) {

                        ImageLoader.showRounderImage(context, iv, item_.getName(),R.drawable.default_photo,
                                DensityUtil.dip2px(5));
                    }else {
                        holder.image.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.image.setVisibility(View.GONE);
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    /**
     * The default photo is set as the background first, so the view shows something while the
     * image loads.
     */
    public void  displayImageView(ImageView imageView,String url){
        imageView.setBackgroundResource(R.drawable.default_photo);
        // Images are cached in memory and on disk, and the default photo stands in for an empty
        // URI or a failed load. RGB_565 uses two bytes per pixel and has no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_photo)
                .showImageOnFail(R.drawable.default_photo)
                .imageScaleType(ImageScaleType.EXACTLY)   //设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)      //设置图片的解码类型
                .build();
        LogUtil.e("NewsTabContentAdapter","视频展示图片url============="+url);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,imageView,options);
    }

    /**
     * The type fields are set once when the row view is inflated. title, from, time, image and
     * share are re-pointed into whichever variant was rendered last.
     */
    class ViewHolder{
        public TextView title;
        public TextView from;
        public TextView time;
        public View image;
        public View typeVideoPlay;
        public TextView  imageCount;

        public View typeAd;
        public View typeNormal;
        public View typeNormalMultiImage;
        public View typeImage;
        public View typeVideo;
        public View share;
    }

    /**
     * Lets the hosting screen report the player's orientation. Only a value of 0 lets showImage
     * release the current player when its row is rebound.
     */
    public void setOrientation(int orientation){
        this.orientation = orientation;
    }
    /**
     * Maps the clicked view's id to a share target, stores it in the static Constants.shareType,
     * logs the share and starts ShareActivity. An id outside the three leaves the log's type null
     * and passes whatever Constants.shareType already holds.
     */
    public void showShareDialog(final String gid, final String title, final String html, final String siteUrl){
        ShareUtil.showShareDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsTracLog.ShareType shareType = null;
                if (v.getId() == R.id.wxpyqlayout) {
                    Constants.shareType = ShareType.WECHAT_MOMENT;
                    shareType = NewsTracLog.ShareType.wxtimeline;
                } else if (v.getId() ==  R.id.wxhylayout) {
                    Constants.shareType = ShareType.WECHAT_SESSION;
                    shareType = NewsTracLog.ShareType.wxsession;
                } else if (v.getId() == R.id.sinabloglayout) {
                    Constants.shareType = ShareType.SINA_WEIBO;
                    shareType = NewsTracLog.ShareType.weibo;
                }
                NewsTracLog.getInstance().share(title, siteUrl, String.valueOf(gid), shareType, NewsTracLog.LogPage.main);
                ShareActivity.startActivity(context, title, html, siteUrl, Constants.shareType);
            }
        });

    }
}
