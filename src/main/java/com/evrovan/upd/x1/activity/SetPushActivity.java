/*
 * Guides the user through the settings that let push notifications reach the phone, shown as a
 * numbered list of steps. onCreate loads the saved bind states and finds the views; setupView then
 * detects the manufacturer from Build.MANUFACTURER and scans the installed packages for six known
 * apps before it builds each section. Each shown section calls setViewSize in turn, so
 * viewLayoutarray and hashMap share the step order and the text view holding each step's number,
 * and setUpContent picks the header text from that list. Tapping the device row or an app row
 * opens HowDownAppActivity with a guide page chosen by a string key, while the two bind rows open
 * their own binding screens.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.phone.PhoneBindActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetPushActivity extends BaseActivity implements View.OnClickListener {
    private ImageView deviceIv;
    private TextView checkPushTv;
    private RelativeLayout deviceLayout;
    private TextView deviceTv;
    private LinearLayout deviceCheckLayout;
    private TextView deviceStepTv;
    private LinearLayout qqBindLayout;
    private RelativeLayout qqClickLayout;
    private TextView qqStepTv;
    private LinearLayout phoneBindLayout;
    private RelativeLayout phoneClickLayout;
    private TextView phoneStepTv;
    private LinearLayout softwareLayout;
    private TextView softwareStepTv;
    private BindStatusBean qqBindStatusInfo;
    private BindStatusBean phoneBindStatusInfo;

    /**
     * Layout ids of the shown steps in display order; its size after an append is the number given
     * to that step.
     */
    private List<Integer> viewLayoutarray = new ArrayList<>();
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer,TextView> hashMap = new HashMap<Integer,TextView>();
    /**
     * Display name and icon drawable per app key, filled by setData during checkSoftware and read
     * when the app rows are built.
     */
    private HashMap<String, String> hashMap_softwareName = new HashMap<String, String>();
    private HashMap<String,Integer> hashMap_softwareImg = new HashMap<String, Integer>();

    /**
     * These are read once, when the class is initialised, so AppContext must already hold a
     * context before this activity class loads.
     */
    private static String mobilesSafe = AppContext.getContext().getString(R.string.tv_mobilesSafe);
    private static String qqPimsecure = AppContext.getContext().getString(R.string.tv_qqPimsecure);
    private static String phoneAlbumshou = AppContext.getContext().getString(R.string.tv_phoneAlbumshou);
    private static String cleanMaster = AppContext.getContext().getString(R.string.tv_cleanMaster);
    private static String lbeSecurity = AppContext.getContext().getString(R.string.tv_lbeSecurity);
    private static String anguanJia = AppContext.getContext().getString(R.string.tv_anguanJia);

    /**
     * Guide key of the detected manufacturer, or an empty string; onClick passes it on when the
     * device row is tapped.
     */
    private String device;//手机品牌
    /**
     * Stays null if getInstalledPackages returns null; setSoftware checks for that.
     */
    private List<String> softwareList;//手机上安装的指定软件
    private LocalVariable lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_push);
        // initData and initView must run before setupView, which reads the bind states and fills
        // the views.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        lv = LocalVariable.getInstance();
        // Both states are loaded for the current local user id; a null result is treated as not
        // bound by setQQBind and setPhoneBind.
        qqBindStatusInfo = SaveOrReadUtil.readQQBindData(lv.getLocalUserId());
        phoneBindStatusInfo = SaveOrReadUtil.readPhoneBindData(lv.getLocalUserId());
    }

    private void initView() {
        deviceIv = (ImageView) findViewById(R.id.iv_device_icon);
        checkPushTv = (TextView) findViewById(R.id.tv_check_push);

        deviceStepTv = (TextView) findViewById(R.id.tv_step_device);
        deviceLayout = (RelativeLayout) findViewById(R.id.layout_click_device);
        deviceCheckLayout = (LinearLayout) findViewById(R.id.layout_check_device);
        deviceTv = (TextView) findViewById(R.id.tv_device);

        softwareStepTv = (TextView) findViewById(R.id.tv_step_software);
        softwareLayout = (LinearLayout) findViewById(R.id.layout_softwares);

        qqBindLayout = (LinearLayout) findViewById(R.id.layout_qq_bind);
        qqClickLayout = (RelativeLayout) findViewById(R.id.layout_bind_qq);
        qqStepTv = (TextView) findViewById(R.id.tv_step_qq);

        phoneBindLayout = (LinearLayout) findViewById(R.id.layout_phone_bind);
        phoneClickLayout = (RelativeLayout) findViewById(R.id.layout_bind_phone);
        phoneStepTv = (TextView) findViewById(R.id.tv_step_phone);
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left,this);
        setTitleTv(getString(R.string.setpush));

        // checkDevice sets deviceIv, so initView must come first. The calls below add steps in the
        // fixed order device, apps, qq bind, phone bind, and that order fixes their numbers: with
        // no known maker, one app and both binds shown, the app row is 1, qq 2 and phone 3.
        String deviceName = checkDevice();
        checkSoftware();

        setDevice(deviceName);
        setSoftware();
        setQQBind();
        setPhoneBind();

        // Runs last because it reads the complete step list.
        setUpContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with opOut in onStop under the same page name.
        TracLog.opIn("pushset");
    }

    @Override
    protected void onStop() {
        super.onStop();
        TracLog.opOut("pushset");
    }

    /**
     * 校验是否为手机品牌
     */
    @SuppressLint("DefaultLocale")
    private String checkDevice() {
        // The lower-cased manufacturer is tested against five substrings in order, and the first
        // match wins; it sets the device key and icon and returns the localized label. For any
        // other maker it returns "" and leaves the icon unchanged, which setDevice takes to mean
        // there is no device step.
        String result = "";
        String manufacturer = Build.MANUFACTURER;
        LogUtil.e("setpushactivity", "manufacturer=====" + manufacturer + ",brand=======" + Build.BRAND);
        if (manufacturer.toLowerCase().contains("xiaomi")) {
            device = "xiaomi";
            result = getString(R.string.tv_xiaomi);
            deviceIv.setImageResource(R.drawable.xiaomi);
        } else if (manufacturer.toLowerCase().contains("vivo")) {
            device = "vivo";
            result = getString(R.string.tv_vivo);
            deviceIv.setImageResource(R.drawable.vivo);
        } else if (manufacturer.toLowerCase().contains("huawei")) {
            device = "huawei";
            result = getString(R.string.tv_huawei);
            deviceIv.setImageResource(R.drawable.huawei);
        } else if (manufacturer.toLowerCase().contains("lenovo")) {
            device = "lenovo";
            result = getString(R.string.tv_lenovo);
            deviceIv.setImageResource(R.drawable.lenovo);
        } else if (manufacturer.toLowerCase().contains("meizu")) {
            device = "meizu";
            result = getString(R.string.tv_meizu);
            deviceIv.setImageResource(R.drawable.meizu);
        } else {
            device = "";
        }
        return result;
    }

    /**
     * 检测用户手机上是否安装指定软件
     */
    private void checkSoftware() {
        // Each installed package name is compared with six fixed names, and a match records its
        // key, label and icon through setData. Package names are unique, so each key is added at
        // most once, in the order the package manager lists the packages.
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        if (null != packageInfos) {
            if (softwareList == null) {
                softwareList = new ArrayList<String>();
            }
            for (PackageInfo packageInfo : packageInfos) {
                LogUtil.e("setPushActivity","packageName==="+packageInfo.packageName);
                if (packageInfo.packageName.equals("com.qihoo360.mobilesafe")) {
                    setData("mobilesafe",mobilesSafe , R.drawable.mobilesafe);
                } else if (packageInfo.packageName.equals("com.tencent.qqpimsecure")) {
                    setData("qqpimsecure",qqPimsecure , R.drawable.qqpimsecure);
                } else if (packageInfo.packageName.equals("cn.opda.a.phonoalbumshoushou")) {
                    setData("phonoalbumshoushou",phoneAlbumshou , R.drawable.phonoalbumshoushou);
                } else if (packageInfo.packageName.equals("com.cleanmaster.mguard_cn")) {
                    setData("cleanmaster",cleanMaster , R.drawable.cleanmaster);
                } else if (packageInfo.packageName.equals("com.lbe.security")) {
                    setData("lbesecurity",lbeSecurity , R.drawable.lbesecurity);
                } else if (packageInfo.packageName.equals("com.anguanjia.safe")) {
                    setData("safemaster",anguanJia , R.drawable.anguanjia);
                }
            }
        }
    }

    /**
     * Keeps softwareList and the two maps in step under the same key; softwareList must be
     * non-null, which checkSoftware ensures before calling.
     */
    private void setData(String key,String softwareName,int imageId){
        softwareList.add(key);
        hashMap_softwareName.put(key,softwareName);
        hashMap_softwareImg.put(key,imageId);
    }

    /**
     * 手机安装软件的条目
     */
    @SuppressLint("InflateParams")
    private void addSoftwareView(final String software) {
        // The row is inflated without a parent and then added to softwareLayout. Its click
        // listener captures the key, so each row opens its own guide.
        View view = getLayoutInflater().inflate(R.layout.item_software, null);

        ImageView iv_software = (ImageView) view.findViewById(R.id.iv_software_icon);
        TextView tv_software = (TextView) view.findViewById(R.id.tv_software);
        setSoftwareView(hashMap_softwareName.get(software),iv_software,hashMap_softwareImg.get(software),tv_software);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(software,hashMap_softwareName.get(software));
            }
        });
        softwareLayout.addView(view);
    }

    private void setSoftwareView(String softwareName,ImageView software_image,int image_resource,TextView software_name){
        software_image.setImageResource(image_resource);
        software_name.setText(softwareName);
    }

    /**
     * Appends the step and numbers it with the new list size; for example, the third shown step
     * gets "3".
     */
    private void setViewSize(int layoutId,TextView stepTextView){
        viewLayoutarray.add(layoutId);
        stepTextView.setText(viewLayoutarray.size() + "");
        hashMap.put(layoutId,stepTextView);
    }

    private void setDevice(String deviceName) {
        // An empty name means no known maker: the device row gets no click listener and takes no
        // step number.
        if (!deviceName.equals("")) {
            deviceTv.setText(deviceName + getString(R.string.tv_phone));
            deviceLayout.setOnClickListener(this);
            setViewSize(R.id.layout_check_device,deviceStepTv);
        } else {
            deviceStepTv.setVisibility(View.GONE);
            deviceCheckLayout.setVisibility(View.GONE);
        }
    }

    private void setSoftware(){
        if (softwareList != null && softwareList.size() > 0) {
            for (String software : softwareList) {
                addSoftwareView(software);
            }
            // Only the last app row gets this background.
            View view = softwareLayout.getChildAt(softwareLayout.getChildCount() - 1);
            if (view != null) {
                view.setBackgroundResource(R.drawable.btn_sharepreview);
            }
            setViewSize(R.id.layout_softwares,softwareStepTv);
        } else {
            softwareStepTv.setVisibility(View.GONE);
            softwareLayout.setVisibility(View.GONE);
        }
    }

    private void setQQBind(){
        // Hidden only when the saved state has binded equal to 1 and connected equal to 0; a
        // missing state or any other values show the step.
        if (null != qqBindStatusInfo && qqBindStatusInfo.getBinded() == 1
                && qqBindStatusInfo.getConnected() == 0) {
            qqBindLayout.setVisibility(View.GONE);
        } else {
            setViewSize(R.id.layout_qq_bind,qqStepTv);
            qqBindLayout.setVisibility(View.VISIBLE);
            qqClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("pushset","pushsetqq");
                    Intent i = new Intent(SetPushActivity.this, QQBindActivity.class);
                    startActivity(i);
                }
            });
        }
    }

    private void setPhoneBind(){
        // Same rule as the qq step, applied to the saved phone bind state.
        if (null != phoneBindStatusInfo && phoneBindStatusInfo.getBinded() == 1
                && phoneBindStatusInfo.getConnected() == 0) {
            phoneBindLayout.setVisibility(View.GONE);
        } else {
            setViewSize(R.id.layout_phone_bind,phoneStepTv);
            phoneBindLayout.setVisibility(View.VISIBLE);
            phoneClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("pushset","pushsetsms");
                    Intent i = new Intent(SetPushActivity.this, PhoneBindActivity.class);
                    startActivity(i);
                }
            });
        }
    }

    private void setUpContent(){
        // With no steps, the "no" text is set and kept.
        if(viewLayoutarray.size() == 0){
            checkPushTv.setText(R.string.check_push_text_no);
        }else if(viewLayoutarray.size() == 1){
            // With exactly one step, its number text is set to "1" through the map.
            hashMap.get(viewLayoutarray.get(0)).setText("1");
        }
        // Applies whenever neither the device nor the software step is shown, except in the
        // zero-step case above.
        if(viewLayoutarray.size() > 0 && !viewLayoutarray.contains(R.id.layout_softwares) && !viewLayoutarray.contains(R.id.layout_check_device)){
            checkPushTv.setText(R.string.check_push_text_only_qq);
        }
    }

    /**
     * Overloads Activity.startActivity with a guide key and a title. Known keys log a click event
     * first; keys without a branch, such as "safemaster", open the guide without logging. The URL
     * is the guide path plus the key plus ".html", so the key "cleanmaster" opens
     * cleanmaster.html.
     */
    private void startActivity(String device,String title){
        if(device.equals("xiaomi")){
            TracLog.opClick("pushset","pushsetxiaomi");
        }else if(device.equals("vivo")){
            TracLog.opClick("pushset","pushsetvivo");
        }else if(device.equals("huawei")){
            TracLog.opClick("pushset","pushsethuawei");
        }else if(device.equals("lenovo")){
            TracLog.opClick("pushset","pushsetlenovo");
        }else if(device.equals("mobilesafe")){
            TracLog.opClick("pushset","pushsetmobilesafe");
        }else if(device.equals("qqpimsecure")){
            TracLog.opClick("pushset","pushsetqqpimsecure");
        }else if(device.equals("phonoalbumshoushou")){
            TracLog.opClick("pushset","pushsetphonoalbumshoushou");
        }else if(device.equals("cleanmaster")){
            TracLog.opClick("pushset","pushsetcleanmaster");
        }else if(device.equals("lbesecurity")){
            TracLog.opClick("pushset","pushsetlbesecurity");
        }
        Intent intent = new Intent();
        intent.setClass(this, HowDownAppActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url", "http://app.example/web/guide/"+device+".html");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.layout_click_device:
                // checkDevice runs again to get the title and reassigns the same key and icon.
                // This row has a listener only when a maker was detected, so device is non-empty
                // here.
                startActivity(device,checkDevice());
                break;
        }
    }
}
