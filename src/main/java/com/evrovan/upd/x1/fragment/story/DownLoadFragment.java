/*
 * Lists downloaded content grouped by album from DownloadManager, with a toggle that starts or
 * pauses every download, a delete-all action, and a title button that opens the now-playing
 * screen. onCreate binds to MusicService and registers a local broadcast receiver. The receiver,
 * onResume and the download actions all call refreshView, which refills the shared list, builds
 * the adapter once data exists, and updates the totals text, the control toggle and the empty
 * layout. The binder arrives asynchronously, so setRightBtn and the delete paths check it for
 * null. onDestroy undoes the binding and the receiver registration.
 */
package com.evrovan.upd.x1.fragment.story;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.StoryDetailActivity;
import com.evrovan.upd.x1.adapter.story.StoryDownloadAdapter;
import com.evrovan.upd.x1.bean.DownloadAlbumBean;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已下载列表
 */
public class DownLoadFragment extends BasePageFragment implements View.OnClickListener {

    /**
     * Inflated once and kept across onCreateView calls, so the list, listeners and adapter survive
     * view recreation.
     */
    private View view;
    private LayoutInflater mInflater;
    private ListView listView;
    private TextView totalTv;
    private TextView deleteAllTv;
    private ToggleButton controlBtn;
    private StoryDownloadAdapter downloadAdapter;
    /**
     * The same instance is handed to the adapter, so refreshView clears and refills it rather than
     * replacing it, and notifyDataSetChanged then sees the new rows.
     */
    private List<DownloadAlbumBean> list;
    private LinearLayout emptyLayout;

    private Activity mActivity;

    /**
     * Refreshes the whole screen on each local broadcast with the story download action.
     */
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectToMusicService();
        mActivity = getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.upd.x1.story.download");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshView();
            }
        };
        // LocalBroadcastManager only delivers broadcasts sent inside this process; the receiver is
        // removed in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     * Null until onServiceConnected runs or setMusicBinder is called, and set back to null in
     * onDestroy.
     */
    private MusicService.MusicBinder musicBinder;

    private void connectToMusicService() {
        Intent intent = new Intent(getActivity(), MusicService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder is delivered later through
        // serviceConnection, not by this call.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicBinder = (MusicService.MusicBinder) service;
            // onResume may already have run with a null binder and hidden the title button, so it
            // is re-evaluated once the binder exists.
            setRightBtn();
            LogUtil.e("DownLoadFragment", "onServiceConnected[]--musicBinder is not null");
        }

        // A disconnect leaves musicBinder pointing at the old binder.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Only the first call inflates and wires listeners; later calls return the cached view.
        if (view == null) {
            view = mInflater.inflate(R.layout.fragment_download, null);
            controlBtn = view.findViewById(R.id.btn_control);
            deleteAllTv = view.findViewById(R.id.tv_delete);
            listView = view.findViewById(R.id.listview);
            totalTv = view.findViewById(R.id.total_tv);
            emptyLayout = view.findViewById(R.id.layout_empty);
            // Starts visible and is hidden by refreshDelete once the list has entries.
            emptyLayout.setVisibility(View.VISIBLE);

            controlBtn.setOnClickListener(this);
            deleteAllTv.setOnClickListener(this);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Position indexes the shared list, which is also the adapter's data, so it
                    // matches the clicked row.
                    bundle.putSerializable("AlbumBean", list.get(position).albumBean);
                    EasyPageManager.storylocalalbum.showMyPage(mActivity, bundle);
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Deletion of everything under the album happens only after the user confirms
                    // in the dialog.
                    CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                        @Override
                        public void ok() {
                            DownloadAlbumBean bean = list.get(position);
                            DownloadManager.getInstance().deleteByAlbum(bean.albumBean);
                            // Playback is stopped only when something is playing and its album id
                            // equals the deleted album's id.
                            if (musicBinder != null && musicBinder.isPlaying() && musicBinder.getAlbumBean().getId() ==  bean.albumBean.getId()) {
                                musicBinder.delStop();
                            }
                            refreshView();
                        }

                        @Override
                        public void cancel() {
                        }
                    };
                    CommonDialog.showTwoListenerDialog(getActivity(), "确定要删除该专辑下的所有内容吗？", "取消", "确定", callBack);
                    // Returning true consumes the long press so the item click does not also open
                    // the album page.
                    return true;
                }
            });
        }
        // A cached view can still be attached to a previous container; adding it again without
        // removing it would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
        setRightBtn();
    }

    private void setRightBtn() {
        // With no binder yet, or getIfPlayed false, the title button is hidden; otherwise playing
        // shows play_home_g with true and paused shows play_home_static with false.
        boolean flag =  musicBinder != null && musicBinder.getIfPlayed();
        if (flag) {
            boolean isPlaying = musicBinder.isPlaying();
            if (isPlaying) {
                ((BaseActivity) getActivity()).setTitleRightGv(View.VISIBLE, R.drawable.play_home_g, true);
            } else {
                ((BaseActivity) getActivity()).setTitleRightGv(View.VISIBLE, R.drawable.play_home_static, false);
            }
        } else {
            ((BaseActivity) getActivity()).setTitleRightGv(View.GONE, 0, false);
        }
    }

    private void refreshView() {

        ((BaseActivity) getActivity()).setTitleTv(R.string.download_manage);

        // Clearing the existing list instead of allocating a new one keeps the adapter's reference
        // valid.
        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<>();
        }
        List<DownloadAlbumBean> myList = DownloadManager.getInstance().getDownLoadByAlbum();
        // When getDownLoadByAlbum returns null the list stays empty.
        if (myList != null) {
            list.addAll(myList);
        }

        // The adapter is created only once the list has entries; until then the ListView has no
        // adapter and each refresh tries again.
        if (downloadAdapter == null) {
            if (list != null && list.size() > 0) {
                // Adapter callbacks: download refreshes only the toggle, delete only the empty
                // layout, and pause runs a full refresh.
                StoryDownloadAdapter.UpdateListener listener = new StoryDownloadAdapter.UpdateListener() {
                    @Override
                    public void download() {
                        refreshControl();
                    }

                    @Override
                    public void delete() {
                        refreshDelete();
                    }

                    @Override
                    public void pause() {
                        refreshView();
                    }
                };
                downloadAdapter = new StoryDownloadAdapter(mActivity, list, listener);
                // The binder is passed as it is at this moment, which is null if the service has
                // not connected yet.
                downloadAdapter.setMusicBinder(musicBinder);
                listView.setAdapter(downloadAdapter);
            }
        } else {
            downloadAdapter.notifyDataSetChanged();
        }

        // total adds up downloadSize and is formatted by Utils.getSize, while size adds up
        // downloadTotal; for albums with downloadSize 1000 and 2000 and downloadTotal 3 and 5, the
        // text gets 8 and getSize(3000).
        long total = 0;
        for (int i = 0; i < myList.size(); i++) {
            total = total + myList.get(i).downloadSize;
        }
        long size = 0;
        for (int i = 0; i < myList.size(); i++) {
            size = size + myList.get(i).downloadTotal;
        }
        totalTv.setText(getString(R.string.download_total, size, Utils.getSize(total)));
        refreshControl();
        refreshDelete();
    }

    private void refreshDelete() {
        // The empty layout is shown for both a null and an empty list.
        if (list == null || list.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshControl() {
        // Status 0 hides the toggle and shows the totals text; 1 shows the toggle unchecked and 2
        // shows it checked, both hiding the totals; any other value leaves visibility unchanged.
        int status = DownloadManager.getInstance().getDownloadStatus();
        switch (status) {
            case 0:
                controlBtn.setVisibility(View.GONE);
                totalTv.setVisibility(View.VISIBLE);
                break;
            case 1:
                controlBtn.setVisibility(View.VISIBLE);
                controlBtn.setChecked(false);
                totalTv.setVisibility(View.GONE);
                break;
            case 2:
                controlBtn.setVisibility(View.VISIBLE);
                controlBtn.setChecked(true);
                totalTv.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: title left finishes the activity, title right opens the player,
        // btn_control starts or pauses all, tv_delete asks to delete all, and any other id does
        // nothing.
        int i = v.getId();
        if (i != R.id.activity_base_title_left_iv) {
            if (i != R.id.activity_base_title_right_gv) {
                if (i != R.id.btn_control) {
                    if (i != R.id.tv_delete) {
                    } else {
                        deleteAll();
                    }
                } else {
                    // A ToggleButton changes its checked state before the click listener runs, so
                    // isChecked is the state the user just chose.
                    if (controlBtn.isChecked()) {
                        //全部下载
                        if (!NetUtils.isWifi() && !DownloadManager.getInstance().isWork()) {
                            // Off Wi-Fi, with DownloadManager not already working, the toggle is
                            // reverted until the user confirms; ok starts all downloads and
                            // re-checks it, and cancel leaves it unchecked.
                            controlBtn.setChecked(false);

                            CommonDialog.showDownloadDialog(mActivity
                                    , new CommonDialog.CallBack() {
                                        @Override
                                        public void ok() {
                                            downloadAll();
                                            controlBtn.setChecked(true);
                                        }

                                        @Override
                                        public void cancel() {
                                            controlBtn.setChecked(false);
                                        }
                                    });

                        } else {
                            //如果wifi，认为开始下载
                            downloadAll();
                            // On Wi-Fi, or when downloads are already running, everything starts
                            // without asking.
                            controlBtn.setChecked(true);
                        }
                    } else {
                        //全部暂停
                        pauseAll();
                    }
                }
            } else {
                // The player screen is given the binder's current track list, album, track and
                // progress, with Play set to 0.
                Intent intent = new Intent(mContext, StoryDetailActivity.class);
                intent.putExtra("Play", 0);
                intent.putExtra("TrackList", (Serializable) musicBinder.getMusicList());
                intent.putExtra("AlbumBean", musicBinder.getAlbumBean());
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder.getCurrentMusic());
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder.getCurrentProcess());
                startActivity(intent);
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Refreshing after the pause lets refreshControl read the new download status.
     */
    private void pauseAll() {
        DownloadManager.getInstance().pauseAll();
        refreshView();
    }

    private void downloadAll() {
        DownloadManager.getInstance().startAll();
        refreshView();
    }

    private void deleteAll() {
        CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                // Before deleting, each task whose album id matches the playing album triggers
                // delStop, which runs once per matching task.
                if (DownloadManager.getInstance().getTasks() != null && DownloadManager.getInstance().getTasks().size() > 0) {
                    for (int i = 0; i < DownloadManager.getInstance().getTasks().size(); i++) {
                        if (musicBinder != null && musicBinder.isPlaying() && musicBinder.getAlbumBean().getId() == DownloadManager.getInstance().getTasks().get(i).albumBean.getId()) {
                            musicBinder.delStop();
                        }
                    }
                }
                // Runs after the stop loop, because the loop reads the tasks that this call
                // removes.
                DownloadManager.getInstance().deleteAll();
                refreshView();
            }

            @Override
            public void cancel() {

            }
        };
        CommonDialog.showTwoListenerDialog(mActivity, "确定要删除吗？", "取消", "确定", callBack);
    }

    /**
     * Replaces the binder without updating the adapter or the title button.
     */
    public void setMusicBinder(MusicService.MusicBinder musicBinder) {
        this.musicBinder = musicBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the binding made in onCreate, whether or not a binder was received.
        getActivity().unbindService(serviceConnection);
        // Cleared after unbinding so the null checks in setRightBtn and the delete paths skip it.
        musicBinder = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
    }
}
