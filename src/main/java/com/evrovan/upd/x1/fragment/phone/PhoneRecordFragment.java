/*
 * Shows the call records of one device, picked from the list that FamilyUtils.getTimosOverT2
 * returns, first from a local cache and then from the server. initData reads each device's cached
 * rows from RecentDao into recentData and picks the current device: FamilyManager.currentUserId,
 * or else the first device in the list. It then fills the adapter from that device's cache.
 * initViews and setupView then bind that adapter and the title, so the three must run in this
 * order. On every resume getRecords asks the server for fresh records; a good reply rewrites the
 * local table, updates the cache and the list, and shows voice minutes used and remaining.
 */
package com.evrovan.upd.x1.fragment.phone;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.RecentAdapter;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.RecentBean;
import com.evrovan.upd.x1.bean.TimocontactRecentBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.RecentDao;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneRecordFragment extends BasePageFragment {
    private RecentAdapter recentAdapter;
    // 宝贝列表
    private List<DeviceBean> babyList = new ArrayList<>();
    /**
     * Maps a device user_id to its records; a device gets an entry only when it has at least one
     * cached row, and after a refresh these entries are what gets written back for the other
     * devices.
     */
    private HashMap<String, List<RecentBean>> recentData = new HashMap<>();
    private CustomListView listView;
    /**
     * Index in babyList of the device named by timoId.
     */
    private int timoCurrentNum;
    private String timoId;
    private TextView titleDescTv, tv_recordtitle;
    private View recordtitleLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_phone_record, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        setupView();
    }

    /**
     * Precondition: when FamilyManager.currentUserId is empty, babyList must hold at least one
     * device, since the first one is taken as the current device.
     */
    public void initData() {
        recentAdapter = new RecentAdapter(caller);
        //初始化宝贝列表
        babyList = FamilyUtils.getTimosOverT2();

        for (int i = 0; i < babyList.size(); i++) {
            String timoId = babyList.get(i).user_id;
            List<RecentBean> recents = RecentDao.getInstance().getRecentByTimo(timoId);
            if (recents != null && recents.size() > 0) {
                recentData.put(timoId, recents);
            }
        }

        if (!Utils.isEmpty(FamilyManager.currentUserId)) {
            timoId = FamilyManager.currentUserId;
        } else {
            timoId = babyList.get(0).user_id;
        }

        // The last matching entry wins; if nothing matches, timoCurrentNum keeps its earlier
        // value, which starts at 0.
        for (int i = 0; i < babyList.size(); i++) {
            if (timoId.equals(babyList.get(i).user_id)) {
                timoCurrentNum = i;
            }
        }

        //当前宝贝的数据
        if (recentData.get(babyList.get(timoCurrentNum).user_id) != null) {
            // The adapter is filled only when the device has cached rows; otherwise the list stays
            // empty until the server reply arrives.
            recentAdapter.setList(recentData.get(babyList.get(timoCurrentNum).user_id), timoId);
        }
    }

    public void initViews() {
        listView = (CustomListView) caller.findViewById(R.id.lv_records);
        titleDescTv = (TextView)caller.findViewById(R.id.tv_recorddesc);
        recordtitleLayout = caller.findViewById(R.id.recordtitlelayout);
        tv_recordtitle = (TextView)caller.findViewById(R.id.tv_recordtitle);
    }

    public void setupView() {
        caller.setTitleTv("通话记录");
        listView.setAdapter(recentAdapter);
        // The usage line stays hidden until a server reply decides whether it applies.
        titleDescTv.setVisibility(View.GONE);

        UserInfo.Member member = FamilyUtils.getMember(timoId);
        if(member != null && member.name !=null){
            // The heading is the member's name followed by the call_records_title string; it is
            // left unchanged when no member or name is found.
            tv_recordtitle.setText(member.name+getResources().getString(R.string.call_records_title));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server is queried on every resume, so coming back to this page reloads the list.
        getRecords(timoId);
    }

    private void getRecords(final String timoId) {
        // With no network only a toast is shown, and the cached list stays on screen.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("user_id", timoId);

        HttpPresenter.getInstance().timocontactRecent(map, new SubscriberListener<HttpData<TimocontactRecentBean>>() {
            @Override
            public void onNext(HttpData<TimocontactRecentBean> t) {
                super.onNext(t);
                // Only code 200 with a non-null recents list changes anything; any other reply,
                // and onError, leave the cache, table and list as they were.
                if (t.getCode() == 200 && t.getData() != null && t.getData().getRecents() != null) {
                    // The whole local table is cleared first and the other devices' cached records
                    // are written back, so this device keeps only its latest records.
                    RecentDao.getInstance().delete();
                    for (String id : recentData.keySet()) {
                        if (!id.equals(timoId)) {
                            RecentDao.getInstance().insert(id, recentData.get(id));
                        }
                    }
                    // An empty list writes no rows for this device and hides the title row, but
                    // the adapter is still given that empty list.
                    List<RecentBean> recents = t.getData().getRecents();
                    if (recents != null && recents.size() > 0) {
                        RecentDao.getInstance().insert(timoId, recents);
                        recentData.put(timoId, recents);
                        recordtitleLayout.setVisibility(View.VISIBLE);
                    }else{
                        recordtitleLayout.setVisibility(View.GONE);
                    }
                    recentAdapter.setList(recents, timoId);

                    // A value of -1 hides the usage line. Any other value builds the line with
                    // %s%d%s%d%s: with 12 minutes used and 48 left it reads tv_phone_usaged, 12,
                    // tv_phone_remainder, 48, tv_unit_minutes.
                    if (FamilyManager.getTimoExpired(timoId) == -1) {
                        titleDescTv.setVisibility(View.GONE);
                    } else {
                        titleDescTv.setVisibility(View.VISIBLE);
                        titleDescTv.setText(String.format("%s%d%s%d%s",
                                getString(R.string.tv_phone_usaged),
                                FamilyManager.getTimoVoiceUsed(timoId),
                                getString(R.string.tv_phone_remainder),
                                FamilyManager.getTimoVoiceRemainder(timoId),
                                getString(R.string.tv_unit_minutes)));
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if ( R.id.activity_base_title_left_iv == v.getId()) {// 返回
            back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() runs and the key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

}
