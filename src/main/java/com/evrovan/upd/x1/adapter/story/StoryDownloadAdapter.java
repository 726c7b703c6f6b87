/*
 * Lists albums with downloads, one row per DownloadAlbumBean, showing a rounded cover, the title,
 * a downloaded/total count with a status icon, and a button that either starts or pauses the
 * album's downloads. A click hands the action to the DownloadManager singleton first and then
 * notifies the UpdateListener given by the caller. Deleting removes the row from the adapter's
 * list, stops playback through the MusicBinder when the deleted album is the one playing, and asks
 * the DownloadManager to delete the album. setMusicBinder must be called before a delete is
 * confirmed, since deleteByAlbum uses the binder directly.
 */
package com.evrovan.upd.x1.adapter.story;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.DownloadAlbumBean;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.download.DownloadTask;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.List;

public class StoryDownloadAdapter extends BaseAdapter {

  private Context mContext;
  private MusicService.MusicBinder musicBinder;
  private LayoutInflater mInflater;
  private List<DownloadAlbumBean> albumList;
  private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
  private UpdateListener listener;

  /**
   * Callbacks run after the adapter has already acted: download after a start was requested, pause
   * after the album was paused, delete after the row was removed and the deletion requested.
   */
  public interface UpdateListener {
    void download();

    void pause();

    void delete();

  }

  /**
   * The list is kept by reference and deleteByAlbum removes from it, so the caller's list loses
   * the entry too.
   */
  public StoryDownloadAdapter(Context context, List<DownloadAlbumBean> list, UpdateListener listener) {
    mContext = context;
    mInflater = LayoutInflater.from(mContext);
    this.albumList = list;
    this.listener = listener;
    imageLoader = ImageLoader.getInstance();
  }

  @Override
  public int getCount() {
    return albumList.size();
  }

  @Override
  public Object getItem(int position) {
    return albumList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the row position, so it shifts when a row before it is deleted.
    return position;
  }

  /**
   * deleteByAlbum uses this binder to check and stop playback, so it has to be set before any
   * delete is confirmed.
   */
  public void setMusicBinder(MusicService.MusicBinder musicBinder) {
    this.musicBinder = musicBinder;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final DownloadAlbumBean bean = albumList.get(position);

    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.item_album_download, null);
      holder = new ViewHolder();
      holder.coverIv = (ImageView) convertView.findViewById(R.id.iv_album_cover);
      holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
      holder.downloadTv = (TextView) convertView.findViewById(R.id.tv_download_msg);
      holder.downloadIv = (ImageView) convertView.findViewById(R.id.iv_album_download);
      holder.deleteIv = (ImageView) convertView.findViewById(R.id.iv_album_delete);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    if (!TextUtils.isEmpty(bean.albumBean.cover_url_middle)) {
      Uri uri = Uri.parse(bean.albumBean.cover_url_middle);
      com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(mContext,
                                   holder.coverIv,
                                   uri,
                                   R.drawable.story_default,
                                   DensityUtil.dip2px(10.0F));
    }

    holder.titleTv.setText(bean.albumBean.title);
    // The count text is the downloaded count over the total followed by a unit character:
    // downloadedCount 3 and downloadTotal 10 give "3/10" and that character.
    holder.downloadTv.setText(bean.downloadedCount + "/" + bean.downloadTotal + "首");

    // A failed or paused download shows the download button and a running one the pause button. Any other status
    // hides it. The tag records which action a click should take.
    if (bean.status == DownloadTask.STATUS_DOWNLOAD_FAILED || bean.status == DownloadTask.STATUS_DOWNLOAD_PAUSED) {
      holder.downloadIv.setVisibility(View.VISIBLE);
      holder.downloadIv.setImageResource(R.drawable.selector_btn_album_download);
      holder.downloadIv.setTag("download");
    } else if (bean.status == DownloadTask.STATUS_DOWNLOADING) {
      holder.downloadIv.setVisibility(View.VISIBLE);
      holder.downloadIv.setImageResource(R.drawable.selector_album_paused);
      holder.downloadIv.setTag("pause");

    } else {
      holder.downloadIv.setVisibility(View.GONE);
    }

    Drawable drawable = null;
    // Each download status picks its own icon for the count text.
    switch (bean.status) {
      case DownloadTask.STATUS_DOWNLOADING:
        drawable = mContext.getResources().getDrawable(R.drawable.ic_load);
        break;
      case DownloadTask.STATUS_DOWNLOAD_WAITING:
        drawable = mContext.getResources().getDrawable(R.drawable.ic_time);
        break;
      case DownloadTask.STATUS_DOWNLOAD_PAUSED:
        drawable = mContext.getResources().getDrawable(R.drawable.ic_stop02);
        break;
      case DownloadTask.STATUS_DOWNLOAD_FAILED:
        drawable = mContext.getResources().getDrawable(R.drawable.ic_download);
        break;
      case DownloadTask.STATUS_DOWNLOADED:
        drawable = mContext.getResources().getDrawable(R.drawable.ic_complete);
        break;
    }
    // setCompoundDrawables draws a drawable with the bounds it already has, so they are set to its
    // minimum size first or the icon would not show.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

    holder.downloadTv.setCompoundDrawables(drawable, null, null, null);

    // The tag is read once while the row is bound, so a click acts on the status the row showed at
    // that time until getView runs again.
    final Object tag = holder.downloadIv.getTag();
    holder.downloadIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null tag means the button was never given an action, so the click does nothing.
        if (tag == null) {
          return;
        }

        LogUtil.e("StoryDownloadAdapter", tag.toString());
        // Any tag other than "download" is handled as a pause.
        if ("download".equals(tag.toString())) {
          download();
        } else {
          pause();
        }

      }

      // Pauses every download of this album, then lets the listener react.
      private void pause() {
        DownloadManager.getInstance().pauseByAlbum(bean.albumBean);
        listener.pause();
      }

      private void download() {
        // Off Wi-Fi, and when the DownloadManager is not already working, the user is asked first:
        // with no network at all a short toast is shown and nothing starts, otherwise a confirm
        // dialog starts the download only on ok. On Wi-Fi, or while the manager is working, the
        // download starts at once.
        if (!NetUtils.isWifi() && !DownloadManager.getInstance().isWork()) {
          if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return;
          }
          CommonDialog.showDownloadDialog(mContext, new CommonDialog.CallBack() {
            @Override
            public void ok() {
              downloadByAlbum(position);
              listener.download();
            }

            @Override
            public void cancel() {

            }
          });

        } else {
          downloadByAlbum(position);
          listener.download();
        }
      }

    });

    holder.deleteIv.setVisibility(View.GONE);//隐藏删除按钮
    // Tapping delete opens a two-button confirm dialog; only ok deletes the album's content and
    // then notifies the listener, cancel does nothing.
    holder.deleteIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
          @Override
          public void ok() {
            deleteByAlbum(position);
            listener.delete();
          }

          @Override
          public void cancel() {

          }
        };
        CommonDialog.showTwoListenerDialog(mContext, "确定要删除该专辑下的所有内容吗？", "取消", "确定", callBack);
      }
    });

    return convertView;
  }

  /**
   * The bean is taken before removal so its album can still be compared and deleted. The row goes
   * first and the list is redrawn; delStop is called only when something is playing and the
   * binder's album id equals the deleted album's id; last the DownloadManager deletes the album's
   * downloads.
   */
  private void deleteByAlbum(int position) {
    DownloadAlbumBean albumBean = albumList.get(position);
    albumList.remove(position);
    notifyDataSetChanged();
    if (musicBinder.isPlaying() && musicBinder.getAlbumBean().getId() == albumBean.albumBean.getId()) {
      musicBinder.delStop();
    }
    DownloadManager.getInstance().deleteByAlbum(albumBean.albumBean);
  }

  /**
   * Starts or resumes downloading the album at this position through the DownloadManager
   * singleton.
   */
  private void downloadByAlbum(int position) {
    DownloadAlbumBean albumBean = albumList.get(position);
    DownloadManager.getInstance().downloadByAlbum(albumBean);
  }

  /**
   * Holds the row's child views so each one is looked up only once per inflated row.
   */
  class ViewHolder {
    ImageView coverIv;
    ImageView deleteIv;
    ImageView downloadIv;
    TextView  titleTv;
    TextView  downloadTv;
  }
}
