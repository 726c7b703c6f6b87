/*
 * Lets the user choose whether a baby's cloud album backs up only on WiFi (mode 1) or on any
 * network (mode 2), and opens the WiFi traffic settings page. Choices are applied optimistically:
 * uploadMode and the check marks change at once, and the request goes to CloudAlbumHttpManager.
 * savedMode records the last mode the server accepted, so a failure can roll back. goBack returns
 * the current uploadMode to the caller.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.CloudAlbumHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.TracLog;

public class CloudAlbumUploadModeActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_onlyWifi;//wifi备份
    private LinearLayout ll_WiFiAnd2G;
    private ImageView iv_onlyWifi;
    private ImageView iv_WiFiAnd2G;
    private LinearLayout ll_setWifi;//设置wifi
    private String baby_Id;
    //0:未设置
    //1:wifi连接情况下备份到云相册
    //2:任意网络情况都备份到云相册
    private int uploadMode;
    /**
     * Last mode confirmed by the server, starting from the mode passed in; it is the rollback
     * target on failure.
     */
    private int savedMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_album_upload_mode);
        initData();
        initView();
        setupView();
    }

    public void initData(){
        baby_Id = getIntent().getStringExtra("baby_Id");
        // Both fields start from the uploadMode extra, which is 0 when absent.
        uploadMode = savedMode = getIntent().getIntExtra("uploadMode", 0);
    }
    public void initView(){
        setTitleTv(getString(R.string.tv_setting_backup));
        setTitleLeftIv(R.drawable.btn_left, this);
        ll_onlyWifi = (LinearLayout) findViewById(R.id.ll_onlyWiFi);
        ll_WiFiAnd2G = (LinearLayout) findViewById(R.id.ll_WiFiAnd2G);
        iv_onlyWifi = (ImageView) findViewById(R.id.iv_onlyWiFi);
        iv_WiFiAnd2G = (ImageView) findViewById(R.id.iv_WiFiAnd2G);
        ll_setWifi = (LinearLayout) findViewById(R.id.ll_setWifi);
        ll_onlyWifi.setOnClickListener(this);
        ll_WiFiAnd2G.setOnClickListener(this);
        ll_setWifi.setOnClickListener(this);
    }
    public void setupView() {
        //切换流程：点击本地缓存数据先变，同时请求网络，如果失败，变回上一次状态
        if (uploadMode == 1) {
            iv_onlyWifi.setVisibility(View.VISIBLE);
            iv_WiFiAnd2G.setVisibility(View.GONE);
        } else {
            iv_onlyWifi.setVisibility(View.GONE);
            iv_WiFiAnd2G.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.ll_onlyWiFi:
                setCloudAlbumUploadMode(1);
                break;
            case R.id.ll_WiFiAnd2G:
                setCloudAlbumUploadMode(2);
                break;
            case R.id.ll_setWifi:
            	go2SetWiFi();
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void setCloudAlbumUploadMode(int uploadMode){
    	// Picking the mode already selected sends no request.
    	if (this.uploadMode == uploadMode) {
    		return ;
    	}
    	// Copied into a final local so the callbacks can tell whether their request is still the
    	// latest choice. For example, with saved mode 1, the user taps 2 and then 1 before the
    	// first reply. If the request for 2 then fails, uploadMode is already 1, not 2, so it is
    	// kept.
    	final int requestedMode = uploadMode;
    	this.uploadMode = uploadMode;
    	setupView();
        CloudAlbumHttpManager.setCloudAlbumUploadMode(baby_Id, this.uploadMode, new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                savedMode = requestedMode;
            }

            @Override
            public void onFailure(Object... params) {
                // On failure the selection returns to the last mode the server accepted,
                // unless a later choice has replaced it meanwhile.
                if (CloudAlbumUploadModeActivity.this.uploadMode == requestedMode) {
                    CloudAlbumUploadModeActivity.this.uploadMode = savedMode;
                }
                // Redraws in every failure case so the check marks match uploadMode.
                setupView();
            }
        });
    }
    
    
    public void go2SetWiFi(){
    	TracLog.opClick("cloudalbummodesetting", "setwifi");
    	EasyPageManager setTimo = EasyPageManager.timoSetSaveTrfc;
        Bundle bundle = new Bundle();
        // The baby id is passed to the settings page under the key user_id.
        bundle.putString("user_id",baby_Id);
        setTimo.showMyPage(this, bundle);
    }

	public void goBack() {
		Intent intentResult = new Intent(); 
		// Reports the mode as held now, after any failed request has been undone.
		intentResult.putExtra("uploadMode", uploadMode);
		setResult(RESULT_OK, intentResult);
		finish();
	}


}
