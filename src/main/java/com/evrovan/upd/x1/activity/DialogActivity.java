/*
 * Shows one of three modal dialogs, chosen by the "DialogType" extra: an SOS alert with the
 * sender's name, text and map thumbnail; a feedback popup whose background image opens a web page;
 * or a plain notice, titled for "bill", whose button can also reset binding or force a logout.
 * onCreate reads the type, binds the views, copies the intent extras into fields and then builds
 * the chosen layout. onNewIntent repeats the last two steps so a reused instance shows the new
 * request. The activity registers itself with AppManager, and the back key closes it.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SingleTaskPublic;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity {
    /**
     * "sos", "FeedBack" and "bill" select layouts in setupView; any other value, including null,
     * gives the plain notice, since each test calls equals on the literal.
     */
    private String dialogType;
    private TextView title,content,ok,tv_sosname;
   /**
    * Filled from the "msg" extra by initArg and written into content only when it is non-empty, so
    * a missing message leaves the view's current text.
    */
   private static String msg;
   /**
    * When true, the notice button clears the stored forceremove flag and the bind setting and
    * opens StartScanningActivity; this is checked before forcelogout.
    */
   private boolean remove=false;
    /**
     * Assigned by initArg to the current activity intent; the force-logout branch sets flags,
     * class and an extra on this same object and starts it, so its other extras travel along to
     * MainActivity.
     */
    private static Intent intent;
    private boolean forcelogout=false;

    private LinearLayout soslayout;
    private TextView sos_title,soscontent;

    private SelectableRoundedImageView sosimg;

    private Button sosCancelBtn, sosOkBtn;
    private RelativeLayout feedBacklayout;
    private ImageView iv_close;
    private ImageView iv_bg;
    private String img_url;
    private String http_url;
    private LinearLayout normalLayout;
    /**
     * Read from the serializable "ChatMsgBean" extra; the SOS branch uses its ext JSON, user id,
     * content and url.
     */
    private ChatMsgBean sosMsgBean ;

    private ImageLoader imageLoader;

    /**
     * Only its width and height are used, to fill the size placeholders in the SOS thumbnail URL.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.knowdialog);
        // Touches outside the window do not close it, so only the buttons or the back key dismiss
        // the dialog.
        setFinishOnTouchOutside(false);
        // Order matters: initView must run before initArg, which writes to content, and initArg
        // must run before setupView, which reads dialogType, the SOS bean, img_url, http_url and
        // the remove and forcelogout flags.
        initData();
        initView();
        initArg();
        setupView();
    }

    private void initData(){
        dialogType = this.getIntent().getStringExtra("DialogType");
        // 将Activity加入到AppManager中
        AppManager.getAppManager().addActivity(this);

        imageLoader = ImageLoader.getInstance();

        // Decoded once here so setupView can read its pixel size; decodeResource scales it for the
        // screen density, so the size can differ between devices.
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_map);
    }

    private void initView(){
        title = (TextView) findViewById(R.id.title);
        content =(TextView) findViewById(R.id.content);
        ok =(TextView) findViewById(R.id.btn_know);
        normalLayout = (LinearLayout) findViewById(R.id.layout_normal);
        soslayout = (LinearLayout)findViewById(R.id.soslayout);
        soscontent = (TextView)findViewById(R.id.soscontent);
        sosimg = (SelectableRoundedImageView)findViewById(R.id.sosimg);
        // Draws the SOS thumbnail as a non-oval image.
        sosimg.setOval(false);


        sosCancelBtn = (Button)findViewById(R.id.btn_sos_cancel);
        sosOkBtn = (Button)findViewById(R.id.btn_sos_ok);

        sos_title=(TextView)findViewById(R.id.sos_title);
        tv_sosname = (TextView)findViewById(R.id.tv_sosname);
        
        feedBacklayout = (RelativeLayout)findViewById(R.id.rl_feedback);
        iv_close = (ImageView)findViewById(R.id.iv_close);
        iv_bg = (ImageView)findViewById(R.id.iv_bg);

    }

    private void setupView(){
        // SOS path: only soslayout stays visible.
        if ("sos".equals(dialogType)) {//如果是SOS，走这里
            normalLayout.setVisibility(View.GONE);
            feedBacklayout.setVisibility(View.GONE);
            soslayout.setVisibility(View.VISIBLE);
            this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

            // ext must be JSON text; a parse failure is caught and printed, and fence_type,
            // latitude and longitude keep their current values.
            String ext = sosMsgBean.getExt();

            try {
                JSONObject object = new JSONObject(ext);
                if(object.has("target_page")){

                }
                if(object.has("fence_type")){
                    fence_type = object.getString("fence_type");
                }
                // latitude and longitude are read separately, so a "locate" object missing either
                // key leaves that value unchanged (0.0 by default).
                if(object.has("locate")){
                    JSONObject jsonObject = object.getJSONObject("locate");
                    if(jsonObject.has("latitude")){
                        latitude = jsonObject.getDouble("latitude");
                    }
                    if(jsonObject.has("longitude")){
                        longitude = jsonObject.getDouble("longitude");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            soslayout.setVisibility(View.VISIBLE);
            // When no name is found for the user id, both title views keep the text from the
            // layout.
            String userName = FamilyUtils.getUserName(sosMsgBean.getUserid());
            if (!Utils.isEmpty(userName)) {
                sos_title.setText(String.format(getString(R.string.tv_sos_for_help), userName));
                tv_sosname.setText(String.format(getString(R.string.tv_sos_for_confirm), userName));
            }
            soscontent.setText(sosMsgBean.getContent());

            if (!Utils.isEmpty(sosMsgBean.getUrl())) {
                // Fills the thumbnail size into the URL: if the bitmap were 300 by 200 pixels,
                // "#kthumbilewidth#" becomes "300" and "#kthumbileheight#" becomes "200".
                String imgUrl = sosMsgBean.getUrl().replace("#kthumbilewidth#", String.valueOf(bitmap.getWidth()));
                imgUrl = imgUrl.replace("#kthumbileheight#", String.valueOf(bitmap.getHeight()));
                // Caches in memory and on disk, shows default_map while loading, for an empty URI
                // and on failure, and decodes to RGB_565, which uses 2 bytes per pixel instead of
                // ARGB_8888's 4.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageForEmptyUri(R.drawable.default_map)
                        .showImageOnLoading(R.drawable.default_map)
                        .showImageOnFail(R.drawable.default_map)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                        .build();
                imageLoader.displayImage(imgUrl, sosimg, options, null);
            }
            // OK opens the sender's location; Cancel only closes the dialog.
            sosOkBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeSos();
                }
            });
            sosCancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if("FeedBack".equals(dialogType)){
            soslayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.GONE);
            feedBacklayout.setVisibility(View.VISIBLE);
            // The background loads only when img_url is non-empty, using the loader's default
            // options.
            if(!Utils.isEmpty(img_url)){
                ImageLoader.getInstance().displayImage(img_url, iv_bg);
            }
            iv_close.setOnClickListener(new OnClickListener() {    // 关闭
                @Override
                public void onClick(View v) {
                    TracLog.opClick("feedback","feedbackpopclose");
                    finish();
                }
            });
            // A tap logs the click, opens WebActivity with http_url as its "url" extra and closes
            // the dialog.
            iv_bg.setOnClickListener(new OnClickListener() {  // 跳网页
                @Override
                public void onClick(View v) {
                    TracLog.opClick("feedback","feedbackpopjumpweb");
                    Intent intent = new Intent();
                    intent.setClass(DialogActivity.this, WebActivity.class);
                    intent.putExtra("url", http_url);
                    startActivity(intent);
                    finish();
                }
            });
        } else {                         //如果是通知，走这里
            if("bill".equals(dialogType)){
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.phone_checkbill_result);
                ok.setText(R.string.surebtn);
            }else{
                title.setVisibility(View.GONE);
                ok.setText(getString(R.string.tv_i_know));
            }
            normalLayout.setVisibility(View.VISIBLE);
            soslayout.setVisibility(View.GONE);
            feedBacklayout.setVisibility(View.GONE);
            ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // remove wins over forcelogout. If neither is set, the button only
                                // closes the dialog.
                                if(remove){
                                    remove=false;
                                    LocalVariable.getInstance().saveBoolSP("forceremove",false);
                                    LocalVariable.getInstance().setSetToBind(false);
                                    Intent intent =new Intent(DialogActivity.this,StartScanningActivity.class);
                                    startActivity(intent);
                                }else if(forcelogout){
                                    TracLog.opClick("setting", "settinglogout");
                                    // The logout counter and token are cleared, third-party logins
                                    // are signed out and the SingleTaskPublic instance is stopped
                                    // before MainActivity starts.
                                    LocalVariable.getInstance().saveIntSP("forcelogoutnum",0);
                                    LocalVariable.getInstance().setToken("");
                                    forcelogout=false;
                                    Utils.logOutQQorWeibo(DialogActivity.this);
                                    SingleTaskPublic.getInstance().stop();
                                    // NEW_TASK is set on the reused launching intent, and the
                                    // "forcelogout" extra tells MainActivity why it was opened.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setClass(DialogActivity.this, MainActivity.class);
                                    intent.putExtra("forcelogout", true);
                                    startActivity(intent);
                                }
                                // Runs in every branch, so the dialog always closes after the
                                // button is pressed.
                                finish();
                            }
                        }
            );
        }

    } 

    /**
     * Filled from the SOS ext JSON by setupView; "" and 0.0 remain when those keys are missing.
     */
    String fence_type="";
    double latitude;
    double longitude;
    /**
     * Logs the click, opens LocationActivity for the SOS sender's user id with "HomeActivity" as
     * the "activity" extra, and closes the dialog.
     */
    protected void seeSos() {

            TracLog.opClick("talking", "talkmapthumbnail");
            Intent intent = new Intent();
            intent.putExtra("user_id", sosMsgBean.getUserid());
            intent.setClass(DialogActivity.this, LocationActivity.class);
            intent.putExtra("activity", "HomeActivity");
            startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, and the static intent stored by initArg, see the
        // new intent. The fields, the message and the SOS bean are refreshed and setupView runs
        // again, so the layout and listeners match the new intent.
        setIntent(intent);
        initArg();
        setupView();
    }

    private void initArg() {
        // Kept in the static field so the force-logout listener can start it later.
        intent=getIntent();
        if (intent != null) {
            // dialogType is read again here so a new intent from onNewIntent replaces the value
            // set in initData.
            dialogType = getIntent().getStringExtra("DialogType");
            sosMsgBean = (ChatMsgBean)getIntent().getSerializableExtra("ChatMsgBean");
            msg=getIntent().getStringExtra("msg");
            // Both flags default to false when the extras are missing, which leaves the notice
            // button as a plain close.
            remove=getIntent().getBooleanExtra("remove",false);
            forcelogout=getIntent().getBooleanExtra("forcelogout",false);
            if(!Utils.isEmpty(msg))
                content.setText(msg);
            img_url=getIntent().getStringExtra("img_url");
            http_url=getIntent().getStringExtra("http_url");
        }
        if(forcelogout){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and consumes the event; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
