/*
 * Shows the headline news page for the user named by the "user_Id" argument. It has two switches,
 * news subscription (headlineOn, 0 or 1) and data lane (wifiMode, 1 wifi only, 2 mobile data),
 * above a list of voice or image headlines. Cached values from UserSessionManager fill these
 * fields first. HeadlineManager then fetches the settings once and the switch states on every
 * resume, and SyncReceiver listens for the timoconfig local broadcast. Each toggle flips a field,
 * redraws the switch images and saves through requestSwitch into FilterSettingsManager.saveSwitch.
 * A single MediaPlayer plays voice items, and playItem marks which row the adapter draws as
 * playing.
 */
package com.evrovan.upd.x1.fragment;

import android.content.BroadcastReceiver;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.HeadlineBean;
import com.evrovan.upd.x1.constants.Constants.DeviceModel;
import com.evrovan.upd.x1.dataManager.FilterSettingsManager;
import com.evrovan.upd.x1.dataManager.HeadlineManager;
import com.evrovan.upd.x1.utils.ImageLoader2;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.ContentUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HeadlineFragment extends BasePageFragment implements View.OnClickListener {

	String tag = "HeadlineFragment";
	ImageView headlineSwitch;
	ImageView wifiSwitch;
	RelativeLayout syncHeadlineLayout;
    RelativeLayout syncWifiLayout;
    RelativeLayout listenLayout;
	HeadlineAdapter adapter;
	List<HeadlineBean> headlines = new ArrayList<HeadlineBean>();
	/**
	 * This holds the lane of the most recent requestSwitch call.
	 */
	int lane; // 执行哪路——1为新闻，2为wifi
	int headlineOn = 0;  // 新闻订阅——0表示关闭，1表示打开
	/**
	 * The starting value 0 is neither mode; updateSwitchImages shows "off" for any value other
	 * than 1.
	 */
	int wifiMode = 0; // wifi模式——1表示仅wifi，2表示流量
    MediaPlayer mediaPlayer;
    String userId;
    private ListView listView;
    private View headerView, footerView;
    private RelativeLayout wifiLayout;
    private TextView wifiText;
    private HeadlineManager headlineManager;
    /**
     * The receiver is created with the fragment, registered in onActivityCreated and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver syncReceiver = new SyncReceiver(this);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_headline, container, false);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeaderViews();
        // initData needs the header views from initHeaderViews and sets userId, which
        // refreshSwitches then reads.
        initData();
        registerConfigReceiver();
        refreshSwitches();
        
        // On start, the news switch value is sent with type 1, which leaves the sync layout
        // hidden.
        requestSwitch(1, 1);
    }

    private void initHeaderViews() {
        activity.setTitleTv(R.string.headline_switch_title1);
        
        // The header is inflated without a parent, so its widgets are found on headerView, not
        // through the activity.
        headerView = LayoutInflater.from(activity).inflate(R.layout.activity_news_header, null);
        listView = (ListView) activity.findViewById(R.id.lv_headline);
        footerView = LayoutInflater.from(activity).inflate(R.layout.fragment_headline_footer, null);
        
        wifiLayout = (RelativeLayout) headerView.findViewById(R.id.rl_headline_wifi_switch);
        headlineSwitch = (ImageView) headerView.findViewById(R.id.iv_headline_switch);
        wifiText = (TextView) headerView.findViewById(R.id.tv_headline_wifi_desc);
        wifiSwitch = (ImageView) headerView.findViewById(R.id.iv_headline_wifi_switch);
        syncWifiLayout = (RelativeLayout) headerView.findViewById(R.id.rl_syncing_onlywifi);
        syncHeadlineLayout = (RelativeLayout) headerView.findViewById(R.id.rl_syncing_headline);
        
        // A zero cache hint and a transparent selector stop the list from painting a solid color
        // while scrolling or when a row is pressed.
        listView.setCacheColorHint(0);
        listView.setSelector(R.color.transparent);
        listenLayout = (RelativeLayout) headerView.findViewById(R.id.rl_listen);
        // The listen row stays hidden until initData finds cached headlines.
        listenLayout.setVisibility(View.INVISIBLE);
    }
    
    private void initData() {
        headlineManager = new HeadlineManager();
        adapter = new HeadlineAdapter();
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        
        if (getArguments() != null) {
            userId = getArguments().getString("user_Id");
            // With no arguments or a blank id, the switches keep their defaults, headlines stays
            // empty and no settings are fetched.
            if (!ContentUtils.isBlank(userId)) {
                headlineOn = UserSessionManager.getHeadlineSwitch(userId);
                wifiMode = UserSessionManager.getWifiMode(userId);
                // The adapter reads the outer headlines field, so after this replacement
                // notifyDataSetChanged is enough to show the cached items.
                headlines = UserSessionManager.getHeadlines(userId);
                if (headlines != null && headlines.size() > 0) {
                    adapter.notifyDataSetChanged();
                    listenLayout.setVisibility(View.VISIBLE);
                }
                loadSettings();
            }
        }
        // A single player is shared by every voice row and is released in onDestroy.
        mediaPlayer = new MediaPlayer();
    }

    private void registerConfigReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver, filter);
    }
    
    /**
     * 刷新界面
     */
    public void refreshSwitches() {
        updateSwitchImages();
        // On the M2, M2C, G1 and JOY models, the wifi description and the data-lane row are
        // hidden.
        if (UserInfoUtils.getDeviceInfo(userId).getProduct_version() == DeviceModel.M2.getValue()
                || UserInfoUtils.getDeviceInfo(userId).getProduct_version() == DeviceModel.M2C.getValue()
                || UserInfoUtils.getDeviceInfo(userId).getProduct_version() == DeviceModel.G1.getValue()
                || UserInfoUtils.getDeviceInfo(userId).getProduct_version() == DeviceModel.JOY.getValue()) {
            wifiText.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The switch states are fetched again on each resume, and SwitchCallback receives this
        // fragment.
        headlineManager.fetchSwitches(userId, new SwitchCallback(this));
    }

    
    class HeadlineAdapter extends BaseAdapter {
        private HeadlineAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getHeadline(position);
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            return (headlines != null && headlines.size() > 0)? headlines.size(): 0;
        }

        public HeadlineBean getHeadline(int position) {
            return headlines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder rc = null;
            if (convertView == null) {
                convertView = (View) InputUtils.inflate(getContext(), R.layout.fragment_headline_item);
                rc = new ViewHolder();
                rc.bgImage = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_bg);
                rc.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                rc.descText = (TextView) convertView.findViewById(R.id.tv_desc);
                rc.voicePlayIcon = (ImageView) convertView.findViewById(R.id.iv_voice_play);
                rc.gifView = (SimpleDraweeView) convertView.findViewById(R.id.iv_gif);
                rc.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
                rc.voiceContentText = (TextView) convertView.findViewById(R.id.tv_voice_content);
                rc.voiceContentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_voice_content);
                
                // The holder is stored as the view's tag, so recycled rows skip the findViewById
                // calls.
                convertView.setTag(rc);
            } else {
                rc = (ViewHolder) convertView.getTag();
            }
            
            HeadlineBean headlineBean = getHeadline(position);
            // Every row binds the background, title and description, whatever its type.
            ImageLoader.getInstance().displayImage(headlineBean.getBg_url(), rc.bgImage);
            rc.titleText.setText(headlineBean.getTitle());
            rc.descText.setText(headlineBean.getDesc());
            // These final copies let the play listener update this row's own icon and animation.
            final ImageView playIcon = rc.voicePlayIcon;
            final SimpleDraweeView gif = rc.gifView;
            // 根据状态显示不同界面
            if (headlineBean.getType().equals("voice")) {
                rc.voiceContentLayout.setVisibility(View.VISIBLE);
                rc.imageView.setVisibility(View.GONE);
                rc.voiceContentText.setText(headlineBean.getContent_title());
                rc.voicePlayIcon.setImageResource(R.drawable.headline_play);
                // The listener gets the bean, the row position and this row's views.
                rc.voicePlayIcon.setOnClickListener(new VoicePlayListener(this, headlineBean, position, gif, playIcon));
                
                // The playing state comes from the bean, not the view, so a recycled row redraws
                // correctly after playItem changes which item plays: the animation shows and the
                // icon switches to bg_play.
                if (headlineBean.isPlaying()) {
                    rc.gifView.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse("res://drawable/2130838225");
                    ImageLoader2.display(rc.gifView, uri);
                    rc.voicePlayIcon.setImageResource(R.drawable.bg_play);
                } else {
                    rc.gifView.setVisibility(View.GONE);
                    playIcon.setImageResource(R.drawable.headline_play);
                }
            } else if (headlineBean.getType().equals("image")) {
                rc.imageView.setVisibility(View.VISIBLE);
                rc.voiceContentLayout.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(headlineBean.getContent_url(), rc.imageView);
            }
            
            return convertView;
        }

        private class ViewHolder {
            public SelectableRoundedImageView bgImage;
            public TextView titleText, descText;
            public ImageView voicePlayIcon;
            public SimpleDraweeView gifView;
            public ImageView imageView;
            public TextView voiceContentText;
            public RelativeLayout voiceContentLayout;
        }

    }

    /**
     * Each switch shows "on" only for the value 1.
     */
    public void updateSwitchImages() {
        // 新闻开关
        if (headlineOn == 1) {
            headlineSwitch.setImageResource(R.drawable.on);
        } else {
            headlineSwitch.setImageResource(R.drawable.off);
        }
        
        // wifi开关
        if (wifiMode == 1) {
            wifiSwitch.setImageResource(R.drawable.on);
        } else {
            wifiSwitch.setImageResource(R.drawable.off);
        }
    }
    
    /**
     * 获取新闻开关设置
     */
    private void loadSettings() {
        SettingsCallback callback = new SettingsCallback(this);
        headlineManager.fetchSettings(userId, callback);
    }
    
    public void playItem(int position) {
        // Exactly one item ends up marked as playing; for example, with three items and position
        // 1, items 0 and 2 are set to false. position must be a valid index into headlines.
        for (int i = 0; i < headlines.size(); i++) {
            if (i == position) {
                headlines.get(i).setPlaying(true);
            } else {
                headlines.get(i).setPlaying(false);
            }
        }
        playAudio(headlines.get(position));
        // The redraw follows playAudio, so a failure caught there is already reflected when the
        // list draws.
        adapter.notifyDataSetChanged();
    }

    /**
     * reset lets the single player take a new source. prepare runs asynchronously and playback starts
     * once ready. On any failure the item is no longer marked playing.
     */
    public void playAudio(final HeadlineBean headlineBean) {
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
                    adapter.notifyDataSetChanged();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // This path does not notify the adapter itself; playItem's notifyDataSetChanged right
            // after covers it.
            headlineBean.setPlaying(false);
        }
    }


    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_base_title_left_iv:
            saveAndClose();
            break;
            
        case R.id.iv_headline_switch:
            // headlineOn toggles between 0 and 1; type 0 shows the news sync layout, and the wifi
            // switch is disabled while the save is pending.
            if (headlineOn == 1) {
                headlineOn = 0;
            } else {
                headlineOn = 1;
            }
            
            updateSwitchImages();
            requestSwitch(1, 0);
            
            
            wifiSwitch.setEnabled(false);
            
            break;
            
        case R.id.iv_headline_wifi_switch:
            // wifiMode toggles 1 to 2 and anything else to 1, so the starting 0 becomes 1.
            if (wifiMode == 1) {
                wifiMode = 2;
            } else {
                wifiMode = 1;
            }
            updateSwitchImages();
            requestSwitch(2, 0);
            headlineSwitch.setEnabled(false);
            break;
            
        case R.id.btn_open_headline:
            // This button only turns news on; when news is already on, it just shows a toast.
            if (headlineOn == 0) {
                headlineOn = 1;
                updateSwitchImages();
                requestSwitch(1, 0);
                wifiSwitch.setEnabled(false);
            } else {
                InputUtils.showToast(R.string.headline_switch_toast);
            }
            
            break;
        }
    }
    
    
    private void requestSwitch(int lane, final int type) {
        // Lane 1 maps to "headline_switch", syncHeadlineLayout and headlineOn; any other lane maps
        // to "headline_data_lane", syncWifiLayout and wifiMode. For example, toggling wifi from 1
        // calls requestSwitch(2, 0), which saves "headline_data_lane" = 2 and shows
        // syncWifiLayout.
        this.lane = lane;
        final String key;
        final RelativeLayout layout;
        final int value;
        if (lane == 1) {
            key = "headline_switch";
            layout = syncHeadlineLayout;
            value = headlineOn;
        } else {
            key = "headline_data_lane";
            layout = syncWifiLayout;
            value = wifiMode;
        }

        // Only type 0, which the click handlers use, shows the sync layout; the startup call with
        // type 1 does not.
        if (type == 0) {
            layout.setVisibility(View.VISIBLE);
        }
        
        // The callback gets the type, lane, value and layout as they are at this call, so a later
        // toggle cannot change what it reports on.
        FilterSettingsManager.saveSwitch(key, value, userId, type,
                new SwitchSaveCallback(this, type, lane, value, layout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);

        if (mediaPlayer != null) {
            // stop is called only while playing, but release always runs; the player is never null
            // after initData.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

}
