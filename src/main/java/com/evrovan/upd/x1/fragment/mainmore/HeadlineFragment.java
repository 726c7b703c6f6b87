/*
 * Shows a device's headline settings and a list of headline items that can be played as audio or
 * shown as images. At start it reads the stored switch and lane values and cached items for the id
 * passed in the arguments, then asks the server for fresh items, and asks again for fresh settings
 * on each resume. Tapping a switch flips its value locally, shows a syncing row, disables the
 * other switch and sends the change. The disabled switch is enabled again when a matching config
 * broadcast arrives, or when the send fails, which also rolls the value back. One MediaPlayer is
 * shared by all rows and is released in onDestroy.
 */
package com.evrovan.upd.x1.fragment.mainmore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.HeadlineBean;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.TeemoHeadlineHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HeadlineFragment extends BasePageFragment implements View.OnClickListener {

    private String TAG = "HeadlineFragment";
    /**
     * Header holding both switches, their syncing rows and the listen row. Once it is added as a
     * list header, the positions passed to the adapter count only items, not this view.
     */
    private View headerView;
    private View footerView;

    /**
     * iv_headline_switch shows the on/off value and iv_headline_wifi_switch shows the download
     * lane. Each is disabled while a change to the other is waiting for the device.
     */
    private ImageView iv_headline_wifi_switch, iv_headline_switch;
    private TextView tv_headline_wifi_desc;
    private RelativeLayout rl_listen;
    private RelativeLayout rl_headline_wifi_switch,rl_syncing_headline,rl_syncing_onlywifi;

    private ListView listView;
    private ListAdapter listAdapter;

    private TeemoHeadlineHttpManager headlineManager;
    /**
     * Read directly by the adapter on every call. It is replaced as a whole by initData and
     * getHeadlineTop5, so assigning a new list and calling notifyDataSetChanged is enough to show
     * it.
     */
    private List<HeadlineBean> headlineBeanList = new ArrayList<>();
    private String babyId;
    private int isTeemoHeadLineOpen = 0;      //派派头条开关(0:关闭 1:打开)
    private int headlineDownloadLane = 0;     //派派头条下载通道(1:只在WiFi下同步 2:手机数据流量同步)
    /**
     * Which switch the last send changed: 1 for on/off, 2 for the lane. The receiver reads it to
     * decide which value a config broadcast confirms.
     */
    private int configType;
    /**
     * Lane value before the last lane tap, restored if the send fails. Example: the lane starts at
     * 0, a tap makes it 1, and a failure restores 0 rather than toggling to 2.
     */
    private int previousDownloadLane;

    /**
     * Created in initData, reset and reused for every item by playVoice, and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup parent,
                             Bundle savedInstanceState) {
        return infalter.inflate(R.layout.fragment_headline, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initView finds the views that initData wires up and may show, and
        // setupView runs last because it reads the babyId set in initData.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        //注册广播接收器
        registerReceiver();
        setupView();
    }

    private void initView() {
        // The list is looked up through the host activity's view hierarchy rather than the
        // fragment's own root view.
        caller.setTitleTv(R.string.headline_switch_title1);
        headerView = LayoutInflater.from(caller).inflate(R.layout.activity_news_header, null);
        listView = (ListView) caller.findViewById(R.id.lv_headline);
        // Header and footer are inflated without a parent because ListView attaches them itself
        // when they are added as header and footer.
        footerView = LayoutInflater.from(caller).inflate(R.layout.fragment_headline_footer, null);

        iv_headline_wifi_switch = (ImageView) headerView.findViewById(R.id.iv_headline_wifi_switch);
        iv_headline_switch = (ImageView) headerView.findViewById(R.id.iv_headline_switch);
        tv_headline_wifi_desc = (TextView) headerView.findViewById(R.id.tv_headline_wifi_desc);
        rl_headline_wifi_switch = (RelativeLayout) headerView.findViewById(R.id.rl_headline_wifi_switch);
        rl_syncing_onlywifi = (RelativeLayout) headerView.findViewById(R.id.rl_syncing_onlywifi);
        rl_syncing_headline = (RelativeLayout) headerView.findViewById(R.id.rl_syncing_headline);

        // A cache color hint of 0 stops the list from painting a solid color behind rows while
        // scrolling, and the transparent selector hides the press highlight.
        listView.setCacheColorHint(0);
        listView.setSelector(R.color.transparent);

        rl_listen = (RelativeLayout) headerView.findViewById(R.id.rl_listen);
        // INVISIBLE rather than GONE keeps its space in the header. It is shown only once at least
        // one item has been loaded.
        rl_listen.setVisibility(View.INVISIBLE);

    }

    private void initData() {
        headlineManager = new TeemoHeadlineHttpManager();
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // Without arguments, or with a blank "user_Id", everything tied to the device is skipped.
        // Both switches then stay at 0 and the list stays empty.
        if (getArguments() != null) {
            babyId = getArguments().getString("user_Id");
            if (!StringUtils.isBlank(babyId)) {
                //查询数据库获取设备端开关存储状态
                isTeemoHeadLineOpen = lv.getTeemoHeadLineOpen(babyId);
                headlineDownloadLane = lv.getTeemoHeadLineDownloadDataLane(babyId);
                // Cached items are shown at once. getHeadlineTop5 then fetches a fresh list that
                // replaces them only if it is non-empty.
                headlineBeanList = lv.getHeadlineTop5(babyId);
                if (headlineBeanList != null&&headlineBeanList.size()>0) {
                    listAdapter.notifyDataSetChanged();
                    rl_listen.setVisibility(View.VISIBLE);
                }
                getHeadlineTop5();
            }
        }

        mediaPlayer = new MediaPlayer();
    }

    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process. The
        // receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, mFilter);//注册接收设备配置推送
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.timoconfig")){
                TimoConfigInfoBean packetBaseBean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                if (!Utils.isEmpty(babyId)){
                    // Pushes for other devices are ignored. babyId is expected to hold a numeric
                    // id here, since it is parsed as a long.
                    if (packetBaseBean.getBaby_id() == Long.parseLong(babyId)){
                        LogUtil.e(TAG, "tcp 72 返回了数据 headline_switch:" + packetBaseBean.setting.headline_switch);
                        // The push confirms whichever switch was sent last. It hides that switch's
                        // syncing row, copies the device's value over the local one, and enables
                        // the other switch that onClick disabled.
                        if (configType == 1) {
                            rl_syncing_headline.setVisibility(View.GONE);
                            isTeemoHeadLineOpen = packetBaseBean.setting.headline_switch;
                            iv_headline_wifi_switch.setEnabled(true);
                        } else {
                            rl_syncing_onlywifi.setVisibility(View.GONE);
                            headlineDownloadLane = packetBaseBean.setting.headline_data_lane;
                            iv_headline_switch.setEnabled(true);
                        }
                        refreshSwitch();
                    }
                }
            }
        }
    };

    /**
     * For the listed product versions, the lane switch and its description are hidden, so only the
     * on/off switch is shown. This runs at creation and again after each successful settings query
     * in onResume.
     */
    public void setupView() {
        refreshSwitch();
        if (FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.M2.getValue()
                || FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.M2C.getValue()
                || FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.M2D.getValue()
                || FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.G1.getValue()
                || FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.JOY.getValue()
                || Constants.isJoy2Group(FamilyUtils.getDeviceBean(babyId).product_version)) {
            tv_headline_wifi_desc.setVisibility(View.GONE);
            rl_headline_wifi_switch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings are queried on every resume. On success the two values are read again
        // through lv, not from params, and the view is redrawn. On failure the current values
        // stay.
        headlineManager.queryTeemoHeadLineInfo(babyId, new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                isTeemoHeadLineOpen = lv.getTeemoHeadLineOpen(babyId);
                headlineDownloadLane = lv.getTeemoHeadLineDownloadDataLane(babyId);
                setupView();
            }

            @Override
            public void onFailure(Object... params) {

            }
        });
    }

    /**
     * Only 1 counts as on for either switch. Any other value, including the initial 0 and lane 2,
     * draws the off image.
     */
    public void refreshSwitch() {
        if (isTeemoHeadLineOpen == 1) {
            iv_headline_switch.setImageResource(R.drawable.on);
        } else {
            iv_headline_switch.setImageResource(R.drawable.off);
        }
        if (headlineDownloadLane == 1) {
            iv_headline_wifi_switch.setImageResource(R.drawable.on);
        } else {
            iv_headline_wifi_switch.setImageResource(R.drawable.off);
        }
    }

    /**
     * params[0] is cast to a list of HeadlineBean. A null or empty result keeps the current list,
     * so an empty refresh never clears cached items.
     */
    private void getHeadlineTop5() {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                List<HeadlineBean> headlineBeens = (List<HeadlineBean>) params[0];
                if (headlineBeens != null && headlineBeens.size() > 0) {
                    headlineBeanList = headlineBeens;
                    listAdapter.notifyDataSetChanged();
                    rl_listen.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Object... params) {

            }
        };
        headlineManager.getHeadlineTop5(babyId, listener);
    }

    //标记当前播放项并开始播放
    public void refreshPlayFlag(int position) {
        // Exactly the item at position is flagged and all others are cleared, so only the tapped
        // row is drawn as playing. position must index into headlineBeanList.
        for (int i = 0; i < headlineBeanList.size(); i++) {
            if (i == position) {
                headlineBeanList.get(i).setPlaying(true);
            } else {
                headlineBeanList.get(i).setPlaying(false);
            }
        }
        playVoice(headlineBeanList.get(position));
        // The redraw runs after playback has been requested, so the rows' gif and button images
        // follow the new flags.
        listAdapter.notifyDataSetChanged();
    }

    public void playVoice(final HeadlineBean headlineBean) {
        // reset() is needed because the player only accepts a new data source when idle, and it
        // may be started or stopped from an earlier item. prepareAsync() loads the URL off the UI
        // thread and playback starts once it is ready. On error the item is no longer marked as
        // playing.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(headlineBean.getContent_url());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    headlineBean.setPlaying(false);
                    listAdapter.notifyDataSetChanged();
                    // Returning true tells MediaPlayer the error was handled.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            headlineBean.setPlaying(false);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Each switch case changes the local value first and sends it afterwards, so the switch
        // image changes before the device has confirmed.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.btn_open_headline:
                // This button can only turn the headline on, never off. Like the toggle, it
                // disables the WiFi switch.
                if (isTeemoHeadLineOpen == 0) {
                    isTeemoHeadLineOpen = 1;
                    refreshSwitch();
                    timoConfigSet(1, 0);
                    iv_headline_wifi_switch.setEnabled(false);
                }
                break;
            case R.id.iv_headline_switch:
                // Flips between 0 and 1. Any value other than 1 becomes 1.
                isTeemoHeadLineOpen = isTeemoHeadLineOpen == 1 ? 0 : 1;
                refreshSwitch();
                timoConfigSet(1, 0);
                iv_headline_wifi_switch.setEnabled(false);
                break;
            case R.id.iv_headline_wifi_switch:
                // Saved so that a failed send can restore it. The toggle below only alternates 1
                // and 2, so a starting 0 becomes 1.
                previousDownloadLane = headlineDownloadLane;
                headlineDownloadLane = headlineDownloadLane == 1 ? 2 : 1;
                refreshSwitch();
                timoConfigSet(2, 0);
                iv_headline_switch.setEnabled(false);
                break;
        }
    }

    /**
     * switchType 1 sends "headline_switch" with isTeemoHeadLineOpen, and any other value sends
     * "headline_data_lane" with headlineDownloadLane. With isTest 0 a syncing row is shown and a
     * failure rolls the change back. Every call in this class passes 0.
     */
    private void timoConfigSet(final int switchType, final int isTest) {
        // Stored before sending, so the receiver can match the confirming push to this switch.
        configType = switchType;
        String key = "";
        RelativeLayout syncing_layout;
        int switch_status;
        if (switchType == 1) {
            key = "headline_switch";
            syncing_layout = rl_syncing_headline;
            switch_status = isTeemoHeadLineOpen;
        } else {
            key = "headline_data_lane";
            syncing_layout = rl_syncing_onlywifi;
            switch_status = headlineDownloadLane;
        }
        if (isTest == 0) {
            syncing_layout.setVisibility(View.VISIBLE);
        }
        // Success does nothing here. The syncing row and the disabled other switch stay until the
        // config broadcast handled by the receiver arrives.
        OtherFunctionHttpManager.TimoConfigSet(key, switch_status, babyId, isTest, new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
            }

            @Override
            public void onFailure(Object... params) {
                // A failed send undoes the optimistic flip made in onClick, and re-enables the
                // other switch.
                if (isTest == 0) {
                    if (switchType == 1) {
                        // Flipping again restores the value from before the click, since this
                        // switch only takes 0 and 1.
                        isTeemoHeadLineOpen = isTeemoHeadLineOpen == 1?0:1;
                        iv_headline_wifi_switch.setEnabled(true);
                    } else {
                        headlineDownloadLane = previousDownloadLane;
                        iv_headline_switch.setEnabled(true);
                    }
                    refreshSwitch();
                }
                LogUtil.d(" set auto_answer_call failure, now SWitchState: " + switch_status);
                // The error dialog is shown for every failure, whatever isTest is.
                showErrorCodeDialog(params);

                // The syncing row is hidden here only on failure. On success the receiver hides
                // it.
                if (isTest == 0) {
                    syncing_layout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Each getView rebinds every field it uses, because ListView passes recycled rows back in as
     * convertView.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list both count as zero rows.
            if (headlineBeanList != null && headlineBeanList.size() > 0) {
                return headlineBeanList.size();
            } else {
                return 0;
            }
        }

        @Override
        public HeadlineBean getItem(int position) {
            return headlineBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, since items carry no id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = ViewUtils.inflateView(getContext(),
                        R.layout.fragment_headline_item);
                viewHolder = new ViewHolder();

                viewHolder.iv_bg = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_bg);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.iv_voice_play = (ImageView) convertView.findViewById(R.id.iv_voice_play);
                viewHolder.iv_gif = (ImageView) convertView.findViewById(R.id.iv_gif);
                viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                viewHolder.tv_voice_content = (TextView) convertView.findViewById(R.id.tv_voice_content);
                viewHolder.rl_voice_content = (RelativeLayout) convertView.findViewById(R.id.rl_voice_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final HeadlineBean headlineBean = getItem(position);
            // iv_bg and the title and description are set for every type. The type then decides
            // between the voice block and the image view.
            ImageLoader.getInstance().displayImage(headlineBean.getBg_url(), viewHolder.iv_bg);
            viewHolder.tv_title.setText(headlineBean.getTitle());
            viewHolder.tv_desc.setText(headlineBean.getDesc());
            final ImageView voiceplay = viewHolder.iv_voice_play;
            final ImageView gifIv = viewHolder.iv_gif;

            if (headlineBean.getType().equals("voice")) {
                viewHolder.rl_voice_content.setVisibility(View.VISIBLE);
                viewHolder.iv_img.setVisibility(View.GONE);
                viewHolder.tv_voice_content.setText(headlineBean.getContent_title());
                viewHolder.iv_voice_play.setImageResource(R.drawable.headline_play);
                viewHolder.iv_voice_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row that is flagged and actually playing stops the player and
                        // updates only this row's views. Otherwise, including a flagged row whose
                        // audio has finished, refreshPlayFlag starts this item and clears every
                        // other flag.
                        if (headlineBean.isPlaying() && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            headlineBeanList.get(position).setPlaying(false);
                            gifIv.setVisibility(View.GONE);
                            voiceplay.setImageResource(R.drawable.headline_play);
                        } else {
                            refreshPlayFlag(position);
                        }
                    }
                });
                // gif图片加载
                if (headlineBean.isPlaying()) {
                    viewHolder.iv_gif.setVisibility(View.VISIBLE);
                    // The gif view is filled by the project's image loader from this drawable URI.
                    Uri uri = Uri.parse("res://drawable/2131231662");
                    com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(getActivity(), viewHolder.iv_gif, uri);
                    viewHolder.iv_voice_play.setImageResource(R.drawable.bg_play);
                } else {
                    viewHolder.iv_gif.setVisibility(View.GONE);
                    voiceplay.setImageResource(R.drawable.headline_play);
                }

            } else if (headlineBean.getType().equals("image")) {
                viewHolder.iv_img.setVisibility(View.VISIBLE);
                viewHolder.rl_voice_content.setVisibility(View.GONE);
                // For image rows, content_url is shown as a picture. For voice rows, playVoice
                // uses the same field as the audio source.
                ImageLoader.getInstance().displayImage(headlineBean.getContent_url(), viewHolder.iv_img);
            }

            return convertView;
        }

        /**
         * Holds one row's views between recycles. It is stored in the row's tag.
         */
        private class ViewHolder {
            public SelectableRoundedImageView iv_bg;
            public TextView tv_title;
            public TextView tv_desc;
            public ImageView iv_voice_play, iv_gif, iv_img;
            public TextView tv_voice_content;
            public RelativeLayout rl_voice_content;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Done first so that no config push reaches views after the fragment is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        if(mediaPlayer !=null) {
            // stop() is called only while playing. release() then frees the player, which cannot
            // be used afterwards.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

}
