/*
 * Shows a user's scene periods in a list and keeps them in step with the server. onCreate finds
 * the views, loads the cached scene into sceneBean, seeds three default periods when it is
 * unmodified, then wires the adapter, click handlers and the holiday switch. onResume reloads the
 * cache, repairs any period whose watch_mode is 0, and then either pushes the repaired scene or
 * fetches the server copy through getScene. Deleting a period and flipping the holiday switch each
 * send the scene through SceneSetHttpManager.sceneControlNewVersion; local state and the cache
 * change only on success, or are flipped back on failure.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.adapter.SceneSetAdapter;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.bean.TimoFeatureSupportBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.SceneSetHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.popup.EasyPopup;

import java.util.ArrayList;

public class SceneSetAListViewActivity extends BaseActivity implements
        View.OnClickListener {

    private ListView mListView;
    private LinearLayout ll_nosceneset;
    private String userid;
    /**
     * Shared scene state; it is replaced by the cache in onResume and by the server copy in
     * getScene, so references to the old object go stale after either.
     */
    private SceneBean sceneBean;
    /**
     * Assigned only in initData and not read again in this class.
     */
    private ArrayList<SceneBean.Setting> settings;
    private SceneSetAdapter sceneSetAdapter;
    /**
     * Filled as a side effect of each isFirmWareSupoortHolidayOff call.
     */
    private TimoFeatureSupportBean featureSupport;
    /**
     * Header row holding the holiday switch and the syncing view.
     */
    private LinearLayout ll_headerView;
    private ImageView iv_holidayOff;
    private RelativeLayout rl_syncing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_set_list);
        // Views must be found before initData, because makeDefaultData changes their visibility;
        // setupView comes last because the adapter is built from the sceneBean that initData
        // loads.
        initView();
        initData();
        setupView();
        TracLog.opIn("newclassmode");
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        ll_nosceneset = (LinearLayout) findViewById(R.id.ll_nodata);
        ll_headerView = (LinearLayout) findViewById(R.id.header_class_mode_list);
        iv_holidayOff = (ImageView) ll_headerView.findViewById(R.id.iv_switch);
        rl_syncing = (RelativeLayout) ll_headerView.findViewById(R.id.rl_syncing);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            userid = intent.getStringExtra("userid");
            sceneBean = SceneSetHttpManager.getCacheScene(userid);
            settings = sceneBean.setting;
            // Holiday exclusion is marked -1 when the device type or the firmware lacks support;
            // the switch code treats -1 as a separate off state.
            if(!isSupportHolidayOff()){
                sceneBean.setHolidays_exclude(-1);
            }
        }
        makeDefaultData();
    }

    // An unmodified scene gets three default weekday periods
    private void makeDefaultData(){
        // The test uses getModified() == 0, so a scene the user has edited keeps its list even
        // when it is empty, and the else branches only choose which views are visible.
        if(null != sceneBean && sceneBean.getModified() == 0){
            sceneBean.setting.clear();
            for (int i = 0; i < 3; i++) {
                SceneBean.Setting setting = new SceneBean.Setting();
                setting.state = 0;
                setting.watch_mode = 1;
                // Each default period has state 0 and watch_mode 1 and the same seven-character
                // days mask; only the start and end values differ by index.
                setting.days = "1111100";
                if(i == 0){
                    setting.start = 480;
                    setting.end = 690;
                }else if(i == 1){
                    setting.start = 840;
                    setting.end = 990;
                }else if(i == 2){
                    setting.start = 1140;
                    setting.end = 1230;
                }
                sceneBean.setting.add(setting);
            }
            // Saving the seeded list means later cache reads in onResume see the defaults rather
            // than the unmodified scene.
            lv.saveScene(userid, sceneBean);
            mListView.setVisibility(View.VISIBLE);
            ll_headerView.setVisibility(View.VISIBLE);
            ll_nosceneset.setVisibility(View.GONE);
        }else if(null != sceneBean.setting && sceneBean.setting.size() != 0){
            mListView.setVisibility(View.VISIBLE);
            ll_headerView.setVisibility(View.VISIBLE);
            ll_nosceneset.setVisibility(View.GONE);
        }else{
            mListView.setVisibility(View.GONE);
            ll_headerView.setVisibility(View.GONE);
            ll_nosceneset.setVisibility(View.VISIBLE);
        }
    }

    private void setupView() {

        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.lowinter));
        setBackGroundColor(0xfff2f1f5);
        sceneSetAdapter = new SceneSetAdapter(this, sceneBean, userid);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setCacheColorHint(0);
        mListView.setSelector(R.color.transparent);
        mListView.setAdapter(sceneSetAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The detail screen gets the tapped position together with the whole scene.
                Intent intent = new Intent();
                intent.putExtra("userid", userid);
                intent.putExtra("position", position);
                intent.putExtra("sceneBean", sceneBean);
                intent.setClass(SceneSetAListViewActivity.this, SceneSetDetailActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press opens a delete popup anchored to the pressed row; its button closes
                // the popup before starting the delete.
                final EasyPopup mCirclePop = EasyPopup.create()
                        .setContentView(SceneSetAListViewActivity.this, R.layout.window_delete)
                        .setFocusAndOutsideEnable(true)
                        .apply();
                mCirclePop.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCirclePop.dismiss();
                        delete(position);
                    }
                });
                mCirclePop.showAtAnchorView(view, 3, 0, 0, 0);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // The switch listener is registered only for supported device types, so
        // holidayOffSWClicked is reached only for them; the firmware flag is checked later.
        if(isDeviceTypeSupportHolidayOff()){
            ll_headerView.setVisibility(View.VISIBLE);
            iv_holidayOff.setOnClickListener(this);
            updateHolidayOffState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache is read again because the detail screen may have changed the scene while this
        // screen was paused.
        sceneBean = SceneSetHttpManager.getCacheScene(userid);
        makeDefaultData();
        if (null != sceneBean.setting) {
            boolean changed = false;
            for (SceneBean.Setting setting : sceneBean.setting) {
                // A watch_mode of 0 is rewritten to 1, and changed records that the server must be
                // told.
                if(setting.watch_mode == 0) {
                    Logu.e("watch_mode 异常，改为默认的 watch_mode = 1");
                    setting.watch_mode = 1;
                    changed = true;
                }
            }
            // The adapter shows the cached and repaired data straight away, before any network
            // reply.
            sceneSetAdapter.setData(sceneBean);
            // After a repair the scene is pushed and cached on success; otherwise the server copy
            // is fetched, so each resume makes only one of the two requests.
            if(changed){
                SceneSetHttpManager.sceneControlNewVersion(this, userid, sceneBean, new HttpListener() {
                    @Override
                    public void onSuccess(Object... objects) {
                        LocalVariable.getInstance().saveScene(userid, sceneBean);
                    }

                    @Override
                    public void onFailure(Object... objects) {

                    }
                });
            }else{
                getScene();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void getScene() {
        SceneSetHttpManager.getScene(userid, new HttpListener() {

            @Override
            public void onSuccess(Object... objects) {
                // The server result becomes the new sceneBean and passes through makeDefaultData,
                // so a server scene with modified 0 is reseeded and saved locally too.
                sceneBean = (SceneBean) objects[0];
                makeDefaultData();
                sceneSetAdapter.setData(sceneBean);
                // The -1 marker is applied again because the server copy may carry a different
                // holidays_exclude value.
                if(!isSupportHolidayOff()){
                    sceneBean.setHolidays_exclude(-1);
                }
                updateHolidayOffState();
            }

            @Override
            public void onFailure(Object... objects) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Handles the title back icon, the add-scene button and the holiday switch; the add path
        // opens the detail screen with no position extra.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.btn_add_scene:
                Intent intent = new Intent();
                intent.putExtra("userid", userid);
                intent.putExtra("sceneBean", sceneBean);
                intent.setClass(SceneSetAListViewActivity.this, SceneSetDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_switch:
                holidayOffSWClicked();
                break;
        }
    }

    /**
     * In supported mode the value goes 0 to 1 and any other value to 0; otherwise it goes -1 to 1
     * and any other value to -1. Example: supported with 1 gives 0, unsupported with 1 gives -1.
     */
    public void holidayOffSWClicked(){
        if (isSupportHolidayOff()) {
            if (sceneBean.getHolidays_exclude() == 0) {
                sceneBean.setHolidays_exclude(1);
            } else {
                sceneBean.setHolidays_exclude(0);
            }
        } else {
            if (sceneBean.getHolidays_exclude() == -1) {
                sceneBean.setHolidays_exclude(1);
            } else {
                sceneBean.setHolidays_exclude(-1);
            }
        }
        // The icon changes before the request, so the user sees the new state at once.
        updateHolidayOffState();
        setupHolidyExcludeSwitch();
    }

    /**
     * Only the value 1 shows the on image; 0 and -1 both show off.
     */
    public void updateHolidayOffState(){
        //首先更新ui
        if(sceneBean.getHolidays_exclude() ==1){
            iv_holidayOff.setImageResource(R.drawable.on);
        }else{
            iv_holidayOff.setImageResource(R.drawable.off);
        }
    }

    /**
     * Sends the whole scene with its new holidays_exclude value and caches it locally once the
     * server accepts it.
     */
    private void setupHolidyExcludeSwitch(){
        SceneSetHttpManager.sceneControlNewVersion(this, userid, sceneBean, new HttpListener(){
            @Override
            public void onSuccess(Object... objects) {
                LocalVariable.getInstance().saveScene(userid,sceneBean);
            }

            @Override
            public void onFailure(Object... objects) {
                // On failure the same flip rule runs again, which restores the earlier value when
                // it was one of the two states of the current mode. Example: supported, 0 became
                // 1, and failure turns it back to 0; but an unsupported 0 becomes -1 and then 1,
                // not 0.
                if (isSupportHolidayOff()) {
                    if (sceneBean.getHolidays_exclude()  == 0) {
                        sceneBean.setHolidays_exclude(1);
                    } else {
                        sceneBean.setHolidays_exclude(0);
                    }
                } else {
                    if (sceneBean.getHolidays_exclude() == -1) {
                        sceneBean.setHolidays_exclude(1);
                    } else {
                        sceneBean.setHolidays_exclude(-1);
                    }
                }

                updateHolidayOffState();
                showErrorCodeDialog(objects);
            }
        });
    }

    /**
     * True when product_version equals one of the listed product types or falls in the Joy2 group.
     */
    public  boolean isDeviceTypeSupportHolidayOff(){
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(userid);
        return   (
                deviceBean.product_version == Constants.ProductionVersionType.M1.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.M1D.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.M1C.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.E2.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.E3.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.Plus.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.E1.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.T2.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.T3.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.T2B.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.B2.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.M2C.getValue()
                        || Constants.isJoy2Group(deviceBean.product_version)
                        || deviceBean.product_version == Constants.ProductionVersionType.M2D.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()
                        || deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue()
        );

    }

    /**
     * Reads the cached feature record and requires scene_holiday_switch to be exactly 1.
     */
    public boolean isFirmWareSupoortHolidayOff(){
        featureSupport = OtherFunctionHttpManager.getCacheTimoFeatureSupport(userid);
        return (featureSupport.getScene_holiday_switch() == 1);
    }

    /**
     * Both the device type and the firmware must report support.
     */
    public boolean isSupportHolidayOff(){
        return isDeviceTypeSupportHolidayOff() && isFirmWareSupoortHolidayOff();
    }

    /**
     * Builds a separate SceneBean holding every period except the one at position and sends that,
     * so sceneBean itself changes only after the server accepts it.
     */
    private void delete(final int position){
        SceneBean bean = new SceneBean();
        // When position is out of range the copy is skipped and a freshly built SceneBean is sent.
        if (null != sceneBean.setting && sceneBean.setting.size() > position) {
            bean.setting.addAll(sceneBean.setting);
            bean.setModified(sceneBean.getModified());
            bean.setScenedays(sceneBean.getScenedays());
            // The copy always sends scenestate 1, whatever sceneBean holds.
            bean.setScenestate(1);
            bean.setWatch_mode(sceneBean.getWatch_mode());
            bean.setHolidays_exclude(sceneBean.getHolidays_exclude());
            bean.setting.remove(position);
        }
        SceneSetHttpManager.sceneControlNewVersion(SceneSetAListViewActivity.this, userid, bean, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // The range check is repeated because sceneBean may have been replaced by onResume
                // or getScene while the request was pending.
                if (null != sceneBean.setting && sceneBean.setting.size() > position) {
                    sceneBean.setting.remove(position);
                }
                // Marking the scene modified keeps makeDefaultData from reseeding it, so deleting
                // the last period shows the empty view instead of three defaults.
                sceneBean.setModified(1);
                TimoActivity.lv.saveScene(userid, sceneBean);
                sceneSetAdapter.notifyDataSetChanged();
                // makeDefaultData runs after the removal so the visibility reflects the new size,
                // for example one period deleted from one leaves zero and shows the no-data
                // layout.
                makeDefaultData();
            }

            @Override
            public void onFailure(Object... objects) {

            }
        });
    }
}
