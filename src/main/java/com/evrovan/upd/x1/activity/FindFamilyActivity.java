/*
 * Shows the family a user is about to join and lets them pick a role before joining. initData
 * reads the launching Intent and fills up to two baby slots and two parent slots (icon URL and
 * name). initView binds the matching views into index-aligned arrays, and setupView shows only the
 * slots that have a name. The join button stays disabled until onActivityResult receives a chosen
 * portrait. On click, jumpType picks the request: types 1 and 4 send a bind application through
 * HttpPresenter, type 2 posts the family QR code, and type 3 posts the invite code and then
 * reloads user info. Each success finishes this screen and opens the next one.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.ApplyRequestBean;
import com.evrovan.upd.x1.bean.BindRequestBean;
import com.evrovan.upd.x1.bean.MemberBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.JoinFamilyHttpManager;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找家庭并选择角色加入的界面
 */
public class FindFamilyActivity extends BaseActivity implements View.OnClickListener
{
    private final static String TAG = FindFamilyActivity.class.getSimpleName(); // 定义类的name
    /**
     * Shared ImageLoader singleton; setupView uses it to load every baby and parent avatar.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private RelativeLayout rl_headpic1, rl_headpic2;
    private ImageView baby_headpic1, baby_headpic2;
    /**
     * Index-aligned with baby_icons and baby_names: view slot i shows data entry i, so both arrays
     * must stay length 2.
     */
    private ImageView[] iv_babyicons;
    private RelativeLayout[] rl_babyicons;

    private TextView baby_name1, baby_name2;
    private TextView[] tv_babynames;


    private RelativeLayout rl_pheadpic1, rl_pheadpic2;
    private ImageView parent_headpic1, parent_headpic2;
    private ImageView[] iv_parenticons;
    private RelativeLayout[] rl_parenticons;

    private TextView parent_name1, parent_name2;
    private TextView[] tv_parentnames;

    private EditText relname;
    private Button applyjoinbtn;

    /**
     * Holds at most two baby icon URLs; slots left null keep their views hidden in setupView.
     */
    private String[] baby_icons = new String[2];

    private String[] baby_names = new String[2];

    private String code;//家庭的二维码
    private String roleName;//角色名称
    private String portrait_id;//画像id
    private String portrait_url;//画像地址
    private PortraitPackageBean.Portraits portrait;//画像包
    private BindRequestBean requestBean;//扫描出来的数据
    private List<MemberBean> memberList;//家庭成员列表
    /**
     * Request code for the role chooser; onActivityResult ignores results carrying any other code.
     */
    private final int REQUESTCODE_OTHER_ROLE = 200;

    private String[] parent_icons = new String[2];
    private String[] parent_names = new String[2];

    /**
     * Stays 0 when the extra is missing; then no member data is loaded and the join button's click
     * runs no request.
     */
    private int jumpType = 0;//跳转类型，1、2来自二维码扫描，3、4来自家庭邀请码
    private String invite_code;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); // 调用父类onCreate方法
        setContentView(R.layout.findfamily); // 设置当前的layout文件为R.layout.findfamily
        // initData must run before setupView, which reads the arrays it fills; initView must also
        // run first because setupView writes into the bound views.
        this.initData();
        this.initView(); // 实例化资源
        this.setupView(); // 组装视图
    }


    /**
     * 初始化传递的数据
     */
    private void initData()
    {
        Intent intent = super.getIntent();
        if (intent != null)
        {
            // Always read, but only the QR flows (types 1 and 2) use it; if it is null there, no
            // slots are filled and the default title stays.
            requestBean = ((BindRequestBean) intent.getSerializableExtra("ScannResult"));

            jumpType = intent.getIntExtra("JumpType", 0);
            code = intent.getStringExtra("code");

            if ((jumpType == 1 || jumpType == 2) && requestBean != null)
            {
                memberList = requestBean.getMemberBeans();
                initDataTool();

                // When need_apply is 1, the baby arrays are rebuilt so only the scanned baby
                // shows, discarding any babies taken from memberList. Its photo URL is pulled out
                // of a JSON string by getImageUrl.
                if (requestBean.getNeed_apply() == 1)
                {
                    baby_icons = new String[2];
                    baby_names = new String[2];
                    baby_icons[0] = getImageUrl(requestBean.getBaby_photo());
                    baby_names[0] = requestBean.getBaby_name();
                }
            } else if (jumpType == 3 || jumpType == 4)
            {
                invite_code = intent.getStringExtra("invite_code");

                // A missing extra leaves memberList null, and initDataTool then fills nothing.
                memberList = (List<MemberBean>) intent.getSerializableExtra("MemberList");

                initDataTool();
            }

        }
    }

    private void initDataTool()
    {
        if (memberList != null && memberList.size() > 0)
        {
            // i counts parents (role_type 2) and j counts babies (role_type 1), each capped at 2.
            // With three role_type 2 members, only the first two fill slots 0 and 1. Members with
            // other role types are skipped. Parents show their role name; babies show their own
            // name.
            int i = 0, j = 0;
            for (int k = 0; k < memberList.size(); k++)
            {
                LogUtil.e(TAG, "name===" + memberList.get(k).name);
                if (memberList.get(k).role_type == 2 && i < 2)
                {
                    parent_icons[i] = memberList.get(k).getIconUrl();
                    parent_names[i] = memberList.get(k).getRole_name();
                    i++;
                } else if (memberList.get(k).role_type == 1 && j < 2)
                {
                    baby_icons[j] = memberList.get(k).getIconUrl();
                    baby_names[j] = memberList.get(k).getName();
                    j++;
                }
            }
        }
    }

    /**
     * 本类的所有资源都在此初始化(初始化实例)
     */
    private void initView()
    {

        rl_headpic1 = (RelativeLayout) findViewById(R.id.rl_headpic1);
        rl_headpic2 = (RelativeLayout) findViewById(R.id.rl_headpic2);
        // Grouping the views into arrays lets setupView fill slot i with a loop instead of
        // separate code per view.
        rl_babyicons = new RelativeLayout[]
            {
                rl_headpic1, rl_headpic2
            };

        baby_headpic1 = (ImageView) findViewById(R.id.baby_headpic1);
        baby_headpic2 = (ImageView) findViewById(R.id.baby_headpic2);
        iv_babyicons = new ImageView[]
            {
                baby_headpic1, baby_headpic2
            };

        rl_pheadpic1 = (RelativeLayout) findViewById(R.id.rl_pheadpic1);
        rl_pheadpic2 = (RelativeLayout) findViewById(R.id.rl_pheadpic2);
        rl_parenticons = new RelativeLayout[]
            {
                rl_pheadpic1, rl_pheadpic2
            };

        parent_headpic1 = (ImageView) findViewById(R.id.parent_headpic1);
        parent_headpic2 = (ImageView) findViewById(R.id.parent_headpic2);

        iv_parenticons = new ImageView[]
            {
                parent_headpic1, parent_headpic2
            };

        baby_name1 = (TextView) findViewById(R.id.tv_babyname1);
        baby_name2 = (TextView) findViewById(R.id.tv_babyname2);
        tv_babynames = new TextView[]
            {
                baby_name1, baby_name2
            };

        parent_name1 = (TextView) findViewById(R.id.tv_parentname1);
        parent_name2 = (TextView) findViewById(R.id.tv_parentname2);
        tv_parentnames = new TextView[]
            {
                parent_name1, parent_name2
            };

        relname = (EditText) findViewById(R.id.relname);
        applyjoinbtn = (Button) findViewById(R.id.applyjoinbtn);

        // Starts disabled with the pressed-look background; it is only enabled once a portrait
        // comes back from the role chooser.
        applyjoinbtn.setEnabled(false);
        applyjoinbtn.setBackgroundResource(R.drawable.btn_1_press);
    }

    /**
     * 本类的所有组件都在此组装(初始化组件内容)
     */
    private void setupView()
    {
        this.setTitleLeftIv(R.drawable.btn_left, this);
        this.setTitleTv(getString(R.string.tv_enter_family));

        // If the first baby has a name, the title becomes that name plus the family suffix;
        // otherwise the generic title set above remains.
        if (baby_names != null && baby_names.length > 0)
        {
            if (!Utils.isEmpty(baby_names[0]))
            {
                setTitleTv(baby_names[0] + getString(R.string.tv_somebody_s_family));
            }
            for (int i = 0; i < baby_names.length; i++)
            {
                // A slot is shown only when its name is non-empty, so an icon without a name is
                // never shown. A name without an icon keeps the layout's default image.
                if (!Utils.isEmpty(baby_names[i]))
                {

                    rl_babyicons[i].setVisibility(View.VISIBLE);
                    if (!Utils.isEmpty(baby_icons[i]))
                    {
                        // Caches in memory and on disk, and uses the same placeholder for an empty
                        // URL, while loading and on failure. RGB_565 stores two bytes per pixel
                        // instead of four for ARGB_8888.
                        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.ic_face_unlock)
                                .showImageOnLoading(R.drawable.ic_face_unlock).showImageOnFail(R.drawable.ic_face_unlock).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        imageLoader.displayImage(baby_icons[i], iv_babyicons[i], options);
                    }

                    tv_babynames[i].setVisibility(View.VISIBLE);
                    tv_babynames[i].setText(baby_names[i]);
                }
            }
        }

        if (parent_names != null && parent_names.length > 0)
        {

            for (int i = 0; i < parent_names.length; i++)
            {
                if (!Utils.isEmpty(parent_names[i]))
                {
                    rl_parenticons[i].setVisibility(View.VISIBLE);
                    if (!Utils.isEmpty(parent_icons[i]))
                    {
                        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.ic_face_unlock)
                                .showImageOnLoading(R.drawable.ic_face_unlock).showImageOnFail(R.drawable.ic_face_unlock).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        imageLoader.displayImage(parent_icons[i], iv_parenticons[i], options);
                    }
                    tv_parentnames[i].setVisibility(View.VISIBLE);
                    tv_parentnames[i].setText(parent_names[i]);
                }
            }

        }

        // Types 2 and 3 join directly instead of applying, so the button text changes; types 1 and
        // 4 keep the layout's text.
        if (jumpType == 2 || jumpType == 3)
        {
            applyjoinbtn.setText(getString(R.string.tv_join_family));
        }
    }

    @Override
    public void onClick(View v)
    {
        Bundle bundle;
        switch (v.getId())
        {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.applyjoinbtn:
                //按跳转类型发送绑定申请或直接加入家庭
                if (jumpType == 1 || jumpType == 4)
                {
                    // Type 4 differs from type 1 only in sending invite_code instead of code; see
                    // sendApplyRequest.
                    sendApplyRequest();
                } else if (jumpType == 2)
                {
                    postFamilyQrCode();
                } else if (jumpType == 3)
                {
                    postInviteCode();
                }

                break;
            // Tapping the field or its row opens the portrait chooser. It passes the current role
            // name, portrait URL and id and allows a custom role; the answer returns through
            // onActivityResult with REQUESTCODE_OTHER_ROLE.
            case R.id.relname:
            case R.id.relationshiplayout:
                bundle = new Bundle();
                bundle.putString("role_name", roleName);
                bundle.putString("PortraitUrl", portrait_url);
                bundle.putString("PortraitId", portrait_id);
                bundle.putInt("title", R.string.role_init_title);
                bundle.putBoolean("is_show_custom_role", true);
                EasyPageManager.headPortraitChoice.showMyPage(this, bundle, REQUESTCODE_OTHER_ROLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any non-cancelled result is handled. The chosen portrait fills roleName, portrait_id and
        // portrait_url, which the join requests send and the chooser receives next time.
        if (resultCode != RESULT_CANCELED && requestCode == REQUESTCODE_OTHER_ROLE)
        {
            portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
            if (portrait != null)
            {
                relname.setText(portrait.tag);
                roleName = portrait.tag;
                portrait_id = portrait.id;
                portrait_url = portrait.url;
                applyjoinbtn.setEnabled(true);
                applyjoinbtn.setBackgroundResource(R.drawable.selector_btn_finished);
                applyjoinbtn.setTextColor(Color.parseColor("#ffffff"));
            } else if (Utils.isEmpty(portrait_id))
            {
                applyjoinbtn.setEnabled(false);
                applyjoinbtn.setBackgroundResource(R.drawable.btn_1_press);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the 200x200 URL if present, otherwise the 100x100 one, because the larger key is
     * read second and overwrites the smaller. For example, {"100x100":"a","200x200":"b"} gives
     * "b". Empty input, neither key, or malformed JSON gives "".
     */
    private String getImageUrl(String baby_photoJson)
    {

        String imgUrl = "";
        try
        {
            if (!Utils.isEmpty(baby_photoJson))
            {
                JSONObject jobj = new JSONObject(baby_photoJson);

                if (jobj.has("100x100"))
                {
                    imgUrl = jobj.getString("100x100");
                }

                if (jobj.has("200x200"))
                {
                    imgUrl = jobj.getString("200x200");
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return imgUrl;
    }

    /**
     * 发送绑定请求
     */
    private void sendApplyRequest()
    {


        ToastUtil.showShort(getString(R.string.tv_state_sending));


        HashMap<String, String> tmap = new HashMap<>();

        // The version code is sent as a string, as every value in this map is.
        tmap.put("app_version", "" + Utils.getVersionCode(FindFamilyActivity.this));
        // Type 4 identifies the family by invite_code; type 1 uses the scanned code taken from the
        // Intent.
        if (jumpType == 4)
        {
            tmap.put("invite_code", invite_code);
        } else
        {

            tmap.put("code", code);
        }
        tmap.put("role_name", roleName);
        // Current time in milliseconds, sent with the token from lv and the chosen portrait id.
        tmap.put("stamp", String.valueOf(System.currentTimeMillis()));
        tmap.put("token", lv.getToken());
        tmap.put("portrait_id", portrait_id);

        HttpPresenter.getInstance().applyBindRequest(tmap, new SubscriberListener<ApplyRequestBean>()
        {

            @Override
            public void onNext(ApplyRequestBean applyRequestBean)
            {
                super.onNext(applyRequestBean);

                //发送后跳绑定申请等待界面
                if (applyRequestBean.binded == 1)
                {
                    Intent intent = new Intent();
                    intent.setClass(FindFamilyActivity.this, BindEndFamilyViewActivity.class);
                    startActivity(intent);
                } else
                {
                    Intent intent = new Intent(FindFamilyActivity.this, SendApplyActivity.class);
                    intent.putExtra("baby_name", baby_names[0]);
                    intent.putExtra("baby_photo", baby_icons[0]);
                    startActivity(intent);
                }
                FindFamilyActivity.this.finish();
            }

            @Override
            public void onApiException(ApiException e)
            {
                super.onApiException(e);

                // Error code 1024 or the global Constants.tmbinded flag leads to BindFailActivity
                // with errnum 6. The flag is cleared first so it does not trigger this path for a
                // later request. Any other error only toasts a non-blank message and leaves the
                // screen open for a retry.
                if (e.getCode() == 1024 || Constants.tmbinded)
                {
                    Constants.tmbinded = false;
                    Intent intent = new Intent();
                    intent.putExtra("errnum", 6);
                    intent.setClass(FindFamilyActivity.this, BindFailActivity.class);
                    startActivity(intent);
                    FindFamilyActivity.this.finish();
                } else
                {
                    if (StringUtils.isNotBlank(e.getMsg()))
                    {
                        ToastUtil.showShort(e.getMsg());
                    }
                }
            }
        });
    }


    /**
     * 扫描家庭二维码加入家庭
     */
    private void postFamilyQrCode()
    {
        //没有网络时不提交
        if (!NetUtils.hasNet())
        {
            // Without a network connection it returns silently and no request is sent.
            return;
        }

        HttpListener httpListener = new HttpListener()
        {
            @Override
            public void onSuccess(Object... param)
            {
                Intent intent = new Intent();
                intent.setClass(FindFamilyActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Object... param)
            {
            }
        };

        JoinFamilyHttpManager.postFamilyQrCode(code, roleName, httpListener);
    }

    /**
     * 提交家庭邀请码，加入该家庭
     */
    private void postInviteCode()
    {
        //没有网络时不提交
        if (!NetUtils.hasNet())
        {
            return;
        }

        HttpListener httpListener = new HttpListener()
        {
            @Override
            public void onSuccess(Object... param)
            {
                // Once the invite code is accepted, user info is reloaded before going to the home
                // screen.
                getUserInfo();
            }

            @Override
            public void onFailure(Object... param)
            {
            }
        };

        JoinFamilyHttpManager.postInviteCode(invite_code, roleName, portrait_id, httpListener);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo()
    {
        //跳转到主页面
        HttpListener httpListener = new HttpListener()
        {
            @Override
            public void onSuccess(Object... param)
            {
                Intent intent = new Intent();
                intent.setClass(FindFamilyActivity.this, HomeActivity.class);
                // Closes InputInvitationCodeActivity through AppManager so it is not left beneath
                // the home screen.
                AppManager.getAppManager().finishActivity(InputInvitationCodeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Object... param)
            {
            }
        };

        FamilyHttpManager.getUserInfo(httpListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // The hardware back key goes through goBack, so it behaves like the title's back icon;
            // returning true consumes the event.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack()
    {
        // Only the type 1 QR flow reopens the scanning screen; every other type simply finishes.
        if (jumpType == 1)
        {
            startActivity(new Intent(this, StartScanningActivity.class));
        }
        finish();
    }

}
