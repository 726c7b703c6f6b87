/*
 * Shows and edits one family member's details: avatar, nickname, role name, phone number, up to
 * two short numbers, a manage-permission switch and a remove button. initData fills the fields
 * from a serialized Member or a ContactBean passed in the intent, with a ContactDao lookup as
 * fallback. initRole sets roleType to 0 when that user is the local user and 1 otherwise. roleType
 * and the "FromWhere" extra (fromWhere) decide which rows are shown and which are editable. Edits
 * open other screens with startActivityForResult, and onActivityResult writes the returned values
 * back. Changes are pushed through updateProfile (FamilyHttpManager) or updateContact
 * (ContactHttpManager); after a successful change the update flag makes the back action re-sync
 * user info and return RESULT_OK.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.phone.PhoneNumberM1ContactsActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.HeadPicBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.cropimage.Tools;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A single onClick handles every clickable view by its id: the title back icon, the permission
 * switch, the avatar, the detail rows and the remove button.
 */
public class ParentsInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_CROP_IMAGE = "android.intent.action.CROP";
    /**
     * Request codes 0 to 3 are matched in onActivityResult: 0 is a gallery pick, 1 a camera shot
     * saved as IMAGE_FILE_NAME under Constants.SAVEPICPATH, 2 a result carrying an image Uri in
     * its "data" extra that gets uploaded, and 3 the nickname editor.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private static final int IMAGE_REQUEST_CODE = 0;
    public static final String IMAGE_URI = "iamge_uri";
    private static final int NICKNAME_REQUEST_CODE = 3;
    /**
     * Has the same value 0 as IMAGE_REQUEST_CODE, so a result under this code lands in the
     * gallery-pick case.
     */
    public static final int REQUEST_CODE_PIC_CHOOOSE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Read from the "FromWhere" extra and defaults to 0. Value 0 shows the member profile with the
     * remove button and permission switch. Any other value hides the nickname and shows short
     * numbers. Value 2 also pushes the contact on every resume, and value 1 copies a returned
     * phone number into contactBean.
     */
    private int fromWhere;
    private String imageurl;
    private Intent imgData;
    private ImageView ivArrow_rlNickName;
    private ImageView ivArrow_rlPhone;
    private ImageView ivArrow_rlRoleName;
    private ImageView ivArrow_rlShortNum1;
    private ImageView ivArrow_rlShortNum2;
    private ImageView iv_choose;//权限选择
    private LinearLayout llNickName;
    private ImageView mivHeader;
    private String nickname;
    /**
     * Set from the short-number editor's result; updateContact reads it to choose between the
     * "deleted" toast and saving contactBean to ContactDao.
     */
    private PhoneNumberM1ContactsActivity.NumberOpType numberOpType;//号码操作类型
    private String phoneNumber;
    /**
     * JSON text holding avatar URLs by size; updateProfile copies only its "100x100" and "200x200"
     * keys into mmb.photo.
     */
    private String photovalue;
    private PortraitPackageBean.Portraits portrait;
    private String portrait_id;//头像外链id
    private String portrait_url;//头像外链
    private RelativeLayout rlNickName;
    private RelativeLayout rlPhone;
    private RelativeLayout rlRoleName;
    private RelativeLayout rlShortNum1;
    private RelativeLayout rlShortNum2;
    private RelativeLayout rl_choolse;//管理权限
    /**
     * The "RoleType" extra is read into this but always replaced by initRole: 0 means the shown
     * user is the local user (self), 1 means another member.
     */
    private int roleType;
    private String rolename;/* 角色名 */
    private Space spaceRoleName;
    private String timoId;
    private TextView tvItem_rlNickName;
    private TextView tvItem_rlPhone;
    private TextView tvItem_rlRoleName;
    private TextView tvItem_rlShortNum1;
    private TextView tvItem_rlShortNum2;
    private TextView tvValue_rlNickName;
    private TextView tvValue_rlPhone;
    private TextView tvValue_rlRoleName;
    private TextView tvValue_rlShortNum1;
    private TextView tvValue_rlShortNum2;
    private TextView tv_manage;
    private String userId;
    /**
     * initData overwrites both defaults with intent extras, so either may become null afterwards.
     */
    private UserInfo.Member mmb = new UserInfo.Member();
    private ContactBean contactBean = new ContactBean();
    /**
     * Short numbers of the contact; index 0 feeds the first short-number row and index 1 the
     * second.
     */
    private ArrayList<String> ext = new ArrayList<>();
    /**
     * Holds the two short-number rows in display order, filled by initView; setShortNumView
     * indexes it in step with ext.
     */
    private ArrayList<ShortNumBean> beanList = new ArrayList<>();
    /**
     * Manage permission sent as mmb.permission: "1,2" when the switch is on, "2" when off.
     */
    private String permission = "2";
    /**
     * Set after a successful profile update or a returned nickname; back from the title icon or
     * the hardware key clears it, requests a user-info sync and sets RESULT_OK.
     */
    private boolean update = false;
    private boolean allowManage = false;
    /**
     * Request codes for the role/portrait chooser (200), phone editor (100), short-number editor
     * (103) and a settings screen (201) whose result just finishes this screen.
     */
    private final int REQUESTCODE_OTHER_ROLE = 200;
    private final int REQUESTCODE_PHONE = 100;

    private final int REQUESTCODE_NUMBER = 103;

    private final int REQUESTCODE_SET = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_info);
        // initData must run first because setupView reads the fields it fills, and initView must
        // precede setupView because setupView writes into the views it looks up.
        initData();
        initView();
        setupView();
        TracLog.opIn("family");
    }

    private void initData() {
        Intent intent = super.getIntent();
        if (intent != null) {
            // Overwritten by initRole at the end of initData, so this extra has no lasting effect.
            roleType = intent.getIntExtra("RoleType", 0);
            mmb = (UserInfo.Member) intent.getSerializableExtra("member");
            contactBean = intent.getParcelableExtra("ContactBean");
            // When no ContactBean was passed, the contact is looked up locally by the member's
            // user id.
            if(contactBean == null){
                contactBean = ContactDao.getInstance().getContactByUserId(mmb.user_id);
                Logu.e("contactBean=" + contactBean);
            }
            timoId = intent.getStringExtra("timoId");
            fromWhere = intent.getIntExtra("FromWhere",0);
            // A passed Member takes priority; the ContactBean is used for display fields only when
            // no Member was given.
            if (mmb != null) {
                userId = mmb.user_id;
                nickname = mmb.name;
                photovalue = mmb.photo;
                imageurl = FamilyUtils.getUserIconFromJSONStr(photovalue);
                rolename = mmb.role_name;
                phoneNumber = mmb.phone;
                // Falls back to the contact's phone when the member has none, e.g. member phone ""
                // and contact phone "13800000000" gives the contact's number.
                if(StringUtils.isBlank(phoneNumber) && contactBean!=null){
                    phoneNumber = contactBean.phone;
                }
                permission = mmb.permission;
                portrait_id = mmb.portrait_id;
                portrait_url = mmb.portrait_url;
            } else if (contactBean != null) {
                // Appending "" turns the contact's user_id into the String that initRole compares.
                userId = contactBean.user_id + "";
                photovalue = contactBean.photo;
                imageurl = FamilyUtils.getUserIconFromJSONStr(photovalue);
                // Prefers the contact's own name as the role label and uses role_name when the
                // name is empty.
                rolename = !Utils.isEmpty(contactBean.name) ?contactBean.name:contactBean.role_name;
                phoneNumber = contactBean.phone;
                ext = contactBean.ext;
                portrait_id = contactBean.portrait_id;
                portrait_url = contactBean.portrait_url;
            }
        }

        // Runs even when the intent is null; userId then stays null and roleType becomes 1.
        initRole();
    }

    private void initRole() {
        // Example: userId "42" equal to getLocalUserId() gives roleType 0 (self); an empty or
        // different id gives 1.
        if (!Utils.isEmpty(userId) && userId.equals(lv.getLocalUserId())) {
            roleType = 0;
        } else {
            roleType = 1;
        }
    }

    private void initView() {
        mivHeader = ((ImageView) findViewById(R.id.mivHeader));
        rlRoleName = ((RelativeLayout) findViewById(R.id.rlRoleName));
        rlNickName = ((RelativeLayout) findViewById(R.id.rlNickName));
        llNickName = ((LinearLayout) findViewById(R.id.llNickName));
        spaceRoleName = ((Space) findViewById(R.id.spaceRoleName));
        rlNickName.setOnClickListener(this);
        tvValue_rlNickName = ((TextView) rlNickName.findViewById(R.id.tvValue));
        tvItem_rlNickName = ((TextView) rlNickName.findViewById(R.id.tvItem));
        rlPhone = ((RelativeLayout) findViewById(R.id.rlPhone));
        rlShortNum1 = ((RelativeLayout) findViewById(R.id.rlShortNum1));
        rlShortNum2 = ((RelativeLayout) findViewById(R.id.rlShortNum2));
        tvItem_rlRoleName = ((TextView) rlRoleName.findViewById(R.id.tvItem));
        tvItem_rlPhone = ((TextView) rlPhone.findViewById(R.id.tvItem));
        tvItem_rlShortNum1 = ((TextView) rlShortNum1.findViewById(R.id.tvItem));
        tvItem_rlShortNum2 = ((TextView) rlShortNum2.findViewById(R.id.tvItem));
        tvValue_rlRoleName = ((TextView) rlRoleName.findViewById(R.id.tvValue));
        tvValue_rlPhone = ((TextView) rlPhone.findViewById(R.id.tvValue));
        tvValue_rlShortNum1 = ((TextView) rlShortNum1.findViewById(R.id.tvValue));
        tvValue_rlShortNum2 = ((TextView) rlShortNum2.findViewById(R.id.tvValue));
        ivArrow_rlRoleName = (ImageView) rlRoleName.findViewById(R.id.ivArrow);
        ivArrow_rlNickName = (ImageView) rlNickName.findViewById(R.id.ivArrow);
        ivArrow_rlPhone = (ImageView) rlPhone.findViewById(R.id.ivArrow);
        ivArrow_rlShortNum1 = (ImageView) rlShortNum1.findViewById(R.id.ivArrow);
        ivArrow_rlShortNum2 = (ImageView) rlShortNum2.findViewById(R.id.ivArrow);

        // Each ShortNumBean pairs a row container with its value text so both rows can be reset
        // and filled in a loop.
        ShortNumBean shortNumView1 = new ShortNumBean();
        shortNumView1.rl_shortnum = rlShortNum1;
        shortNumView1.et_shortnum = tvValue_rlShortNum1;
        beanList.add(shortNumView1);

        ShortNumBean shortNumView2 = new ShortNumBean();
        shortNumView2.rl_shortnum = rlShortNum2;
        shortNumView2.et_shortnum = tvValue_rlShortNum2;
        beanList.add(shortNumView2);

        rl_choolse = ((RelativeLayout) findViewById(R.id.rl_choolse));
        iv_choose = ((ImageView) findViewById(R.id.iv_choose));
        tv_manage = ((TextView) findViewById(R.id.tv_manage));
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.tv_detail_info_));
        setBackGroundColor(0xfff2f1f5);
        // The avatar is drawn as a circle with a 2.5f border from the URL taken from photovalue.
        ImageLoader.loadCircleWithBolder(this, mivHeader, imageurl, 2.5f);

        // nickname is set only on the Member path, so on the contact path the field keeps its
        // layout text.
        if (nickname != null) {
            tvValue_rlNickName.setText(nickname);
        }
        if (!Utils.isEmpty(rolename)) {
            tvValue_rlRoleName.setText(rolename);
        }
        if (!Utils.isEmpty(phoneNumber)){
            tvValue_rlPhone.setText(phoneNumber);
        }
        // In profile mode, self sees the phone row and no permission switch. For another member
        // the phone row is hidden. If getManagePermission(permission) returns "1", the switch is
        // shown as on; otherwise it is hidden when getLocalPermission() returns "2" and left as
        // laid out in any other case.
        if (fromWhere==0) {
            if (roleType == 0) {
                rl_choolse.setVisibility(View.GONE);
                rlPhone.setVisibility(View.VISIBLE);
            } else {
                rlPhone.setVisibility(View.GONE);
                if (lv.getManagePermission(permission).equals("1")) {
                    tv_manage.setTextColor(Color.parseColor("#333333"));
                    allowManage = true;
                    iv_choose.setImageResource(R.drawable.on);
                    iv_choose.setEnabled(true);
                    rl_choolse.setVisibility(View.VISIBLE);
                } else {
                    if(lv.getLocalPermission().equals("2")) {
                        rl_choolse.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            rl_choolse.setVisibility(View.GONE);
        }
        // Must run after the permission setup because, outside profile mode, it also fills the
        // short-number rows and hides the nickname.
        setDiffentView();

        tvItem_rlRoleName.setText(getString(R.string.relationship));
        tvItem_rlPhone.setText(getString(R.string.profile_phone_key));
        tvItem_rlShortNum1.setText(getString(R.string.profile_shortnum_key));
        tvItem_rlShortNum2.setText(getString(R.string.profile_shortnum_key));
        tvItem_rlNickName.setText(R.string.nickname);
        // The row listeners are set after the texts so a click always goes through onClick, which
        // checks roleType itself.
        rlRoleName.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlShortNum1.setOnClickListener(this);
        rlShortNum2.setOnClickListener(this);
    }

    /**
     * Outside profile mode the remove button is hidden, the title changes and the short-number
     * rows are drawn. Arrows show editability: for self the role, nickname and phone arrows are
     * shown and the short-number arrows keep their layout state; for others all five arrows are
     * hidden.
     */
    private void setDiffentView() {
        if (fromWhere == 0) {
            findViewById(R.id.tv_del_parent).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_del_parent).setVisibility(View.GONE);
            setTitleTv(getString(R.string.tv_parents_info));
            setShortNumView();
            llNickName.setVisibility(View.GONE);
            spaceRoleName.setVisibility(View.VISIBLE);
        }
        if (roleType == 0) {
            ivArrow_rlRoleName.setVisibility(View.VISIBLE);
            ivArrow_rlNickName.setVisibility(View.VISIBLE);
            ivArrow_rlPhone.setVisibility(View.VISIBLE);
        } else {
            ivArrow_rlRoleName.setVisibility(View.GONE);
            ivArrow_rlNickName.setVisibility(View.GONE);
            ivArrow_rlPhone.setVisibility(View.GONE);
            ivArrow_rlShortNum1.setVisibility(View.GONE);
            ivArrow_rlShortNum2.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the short-number rows from ext. When ext has entries, init on the first bean hides
     * and clears both rows before any refill. Entries are copied row by row only while ext has at
     * most as many items as there are rows (two). For self, the second row is then shown as well,
     * so one number leaves an empty second slot to add into.
     */
    private void setShortNumView() {
        if (ext!=null && ext.size() > 0) {
            beanList.get(0).init();
            for (int i = 0; i < ext.size(); i++) {
                // Example: ext ["111"] makes row 1 visible with "111"; ext with three items fails
                // this check each time, so both rows stay hidden after the reset.
                if(ext.size() <= beanList.size()){
                    beanList.get(i).rl_shortnum.setVisibility(View.VISIBLE);
                    beanList.get(i).et_shortnum.setText(ext.get(i));
                }
            }
            if(roleType == 0){
                rlShortNum2.setVisibility(View.VISIBLE);
            }
        }else{
            // With no short numbers, self in contact mode (fromWhere 1) sees one empty row to
            // start adding; other cases leave the rows as they are.
            if(fromWhere ==1 && roleType==0){
                rlShortNum1.setVisibility(View.VISIBLE);
                rlShortNum2.setVisibility(View.GONE);
                tvValue_rlShortNum1.setText("");
            }
        }
    }

    protected void onResume(){
        // Redraws the short numbers on each return from an editor. With fromWhere 2 every resume
        // also sends contactBean to the server.
        super.onResume();
        setShortNumView();
        if (fromWhere==2){
            updateContact();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same handling as the hardware back key in onKeyDown: sync and RESULT_OK only when
            // something changed.
            case R.id.activity_base_title_left_iv:
                if (update) {
                    update = false;
                    HttpUtils.getUserInfo(this);// 同步
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.iv_choose:
                // Flips the switch and sends the new permission at once through updateProfile. The
                // local state is flipped even if updateProfile returns early on an empty nickname.
                allowManage = !allowManage;
                if (allowManage) {
                    iv_choose.setImageResource(R.drawable.on);
                    tv_manage.setTextColor(Color.parseColor("#333333"));
                    permission = "1,2";
                } else {
                    iv_choose.setImageResource(R.drawable.off);
                    tv_manage.setTextColor(Color.parseColor("#999999"));
                    permission = "2";
                }
                updateProfile();
                break;
            case R.id.mivHeader:
                // Only the local user can change their own avatar.
                if (roleType == 0) {
                    CommonDialog.setPicChooses(this, this, "");
                }
                break;
            case R.id.rlNickName:
                // Opens UpdateNickNameActivity with type 2. The Member-only extras are skipped
                // when the screen was opened with a ContactBean alone.
                if(roleType == 0){
                    Intent intent = new Intent();
                    intent.putExtra("photovalue", photovalue);
                    intent.putExtra("role_name", rolename);
                    intent.putExtra("nickname", nickname);
                    if (mmb != null) {
                        intent.putExtra("birthday", mmb.birthday);
                        intent.putExtra("gender", mmb.gender);
                        intent.putExtra("user_id", mmb.user_id);
                    }
                    intent.putExtra("type", 2);
                    intent.putExtra("phone", phoneNumber);
                    intent.setClass(this,UpdateNickNameActivity.class);
                    startActivityForResult(intent, NICKNAME_REQUEST_CODE);
                }
                break;
            case R.id.rlPhone:
                if(roleType == 0){
                    Intent intent = new Intent();
                    // With no phone number yet the user is sent to bind one (JumpType 1);
                    // otherwise the number opens in PhoneNumberM1ContactsActivity's own-number
                    // edit mode.
                    if (Utils.isEmpty(phoneNumber)){
                        intent.setClass(this, BindPhoneActivity.class);
                        intent.putExtra("JumpType",1);
                    }else{
                        intent.putExtra("timoId",timoId);
                        intent.setClass(this, PhoneNumberM1ContactsActivity.class);
                        intent.putExtra("OpValue", PhoneNumberM1ContactsActivity.NumberOpType.myPhoneNumberEdit.getValue());
                    }
                    intent.putExtra("PhoneNumber",phoneNumber);
                    startActivityForResult(intent, REQUESTCODE_PHONE);
                }
                break;
            case R.id.rlRoleName:/*rlRoleName*/
                // The role chooser receives the current role and portrait with custom roles
                // allowed, and its choice returns under REQUESTCODE_OTHER_ROLE.
                if (roleType == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("timoId",timoId);
                    bundle.putString("role_name",rolename);
                    bundle.putString("PortraitUrl",portrait_url);
                    bundle.putString("PortraitId",portrait_id);
                    bundle.putBoolean("is_show_custom_role",true);
                    EasyPageManager.headPortraitChoice.showMyPage(this,bundle,REQUESTCODE_OTHER_ROLE);
                }
                break;
            case R.id.rlShortNum1:
                // A non-empty first short number opens it for editing at index 0; otherwise the
                // click starts an add.
                if(ext!=null && ext.size()>0 && !TextUtils.isEmpty(ext.get(0))){
                        jumpPhoneNumber(PhoneNumberM1ContactsActivity.NumberOpType.edit.getValue(),0);
                }else{
                    addShortNum();
                }
                break;
            case R.id.rlShortNum2:
                // Same as row 1 but edits index 1; adding from either row passes index 0 to the
                // editor.
                if(ext!=null && ext.size()>1 && !TextUtils.isEmpty(ext.get(1))){
                        jumpPhoneNumber(PhoneNumberM1ContactsActivity.NumberOpType.edit.getValue(),1);
                }else{
                    addShortNum();
                }
                break;
            case R.id.tv_del_parent:/*删除家长*/
                remove();
                break;
            default:
                break;

        }
    }


    /**
     * Self: with more than one parent a leave dialog is shown. With exactly one parent and isBind
     * 1 only an alert is shown and nothing is sent; with isBind 0 a leave dialog is shown. Other
     * isBind values or a parent count below 1 do nothing. Another member gets a delete
     * confirmation.
     */
    private void remove() {
        if (roleType == 0) {
            if (FamilyUtils.getParents() > 1) {
                showExitOrDelDialog(R.string.quitfamilynotonly);
            } else if (FamilyUtils.getParents() == 1) {
                if(Constants.aui.isBind == 1){
                    alert(this, R.string.quitfamilytonly);
                }else if(Constants.aui.isBind == 0){
                    showExitOrDelDialog(R.string.quitfamilynoteemo);
                }
            }
        } else {
            showExitOrDelDialog(R.string.delotherparents);
        }
    }

    /**
     * Shows the short-number explanation first while its counter is 2 or less; otherwise goes
     * straight to the add editor.
     */
    private void addShortNum(){
        if(shoudShowShortNumTips()){
            showShortNumTips();
        }else{
            jumpPhoneNumber(PhoneNumberM1ContactsActivity.NumberOpType.add.getValue(),0);
        }
    }

    private void jumpPhoneNumber(int opValue,int checked_index) {
        Intent intent = new Intent(ParentsInfoActivity.this, PhoneNumberM1ContactsActivity.class);
        // SINGLE_TOP keeps the editor from being stacked on itself. The full contactBean goes
        // along, and the editor's changed copy comes back under REQUESTCODE_NUMBER.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("timoId",timoId);
        intent.putExtra("OpValue",opValue);
        intent.putExtra("checked_index",checked_index);
        intent.putExtra("ContactBean", contactBean);
        startActivityForResult(intent, REQUESTCODE_NUMBER);
    }

    /**
     * Rebuilds mmb from what the screen shows and sends it. The nickname is taken from its
     * TextView, and an empty one shows a prompt and sends nothing. The role name also comes from
     * its TextView, so callers must set that text first.
     */
    private void updateProfile() {
        nickname = tvValue_rlNickName.getText().toString();
        if(Utils.isEmpty(nickname)){
            ToastUtil.showShort(R.string.prompt);
            return;
        }
        mmb.name = nickname;

        rolename = tvValue_rlRoleName.getText().toString();
        mmb.role_name = rolename;

        JSONObject js = new JSONObject();
        // Keeps only the two known sizes, e.g. {"100x100":"a","200x200":"b","400x400":"c"} becomes
        // {"100x100":"a","200x200":"b"}. If parsing photovalue throws, the error is ignored and
        // mmb.photo becomes "{}".
        try {
            JSONObject jsLocal = new JSONObject(photovalue);
            if(jsLocal.has("100x100")) {
                js.put("100x100", jsLocal.get("100x100"));
            }
            if(jsLocal.has("200x200")) {
                js.put("200x200", jsLocal.get("200x200"));
            }
        } catch (Exception e) {
        }
        mmb.photo = js.toString();

        mmb.permission = permission;
        mmb.phone = phoneNumber;// 更新号码
        HttpListener callback = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                ToastUtil.showShort("操作成功！");
                // A success marks the screen as changed so that leaving it triggers the user-info
                // sync.
                update = true;
            }

            @Override
            public void onFailure(Object... objects) {
                ToastUtil.showShort("网络异常");
            }
        };
        FamilyHttpManager.updateProfile(mmb, callback);
    }

    /**
     * Sends contactBean for timoId to the server. On success a delete result only shows a toast;
     * any other result also saves contactBean to ContactDao. Failures are not reported.
     */
    private void updateContact(){
        HttpListener callback = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                if(PhoneNumberM1ContactsActivity.NumberOpType.del.equals(numberOpType)){
                    ToastUtil.showShort(getString(R.string.deleted));
                }else {
                    ContactDao.getInstance().update(contactBean,timoId);
                    ToastUtil.showShort(getString(R.string.tv_modify_success));
                }
            }

            @Override
            public void onFailure(Object... objects) {
            }
        };
        ContactHttpManager.updateTimocontact(this, timoId,contactBean, callback);
    }


    /** 解除绑定弹出框 */
    @SuppressLint("InflateParams")
    public void showExitOrDelDialog(int strId) {
        // The window content is replaced with handledialog after show(), so the inflated layout
        // with its own content text and yes/no buttons fills the dialog.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.handledialog, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(strId);
        window.setContentView(view);
        TextView del = (TextView) window.findViewById(R.id.mtvClear);
        del.setText(R.string.dialog_btn_yes);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the leave or delete request and closes the dialog without
                // waiting for the reply.
                exitOrDel();
                dlg.dismiss();
            }
        });
        TextView cancle = (TextView) window.findViewById(R.id.mtvCancel);
        cancle.setText(R.string.dialog_btn_no);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Self leaves the family and another member is deleted by userId. Success returns RESULT_OK
     * and closes the screen; failure shows a network toast and keeps it open.
     */
    private void exitOrDel() {
        HttpListener hLister = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Object... objects) {
                ToastUtil.showShort(getString(R.string.toast_network_exception));
            }
        };
        if (roleType == 0) {
            FamilyHttpManager.exitFamily(hLister);
        } else {
            FamilyHttpManager.delMember(userId, hLister);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. update is cleared before syncing, so one round of changes
        // triggers a single sync.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (update) {
                update = false;
                HttpUtils.getUserInfo(this);// 同步
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    private void getImageToView(Intent data) {
        if (data == null) {
            return;
        }

        Uri uri = (Uri) data.getParcelableExtra("data");
        ImageUtil.Uri2Bitmap(this, uri);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is handled, including custom result codes.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // A picked gallery image goes straight into cropping.
                    Tools.startCrop(ParentsInfoActivity.this, data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera shot is read back from the external picture path, which needs
                    // external storage permission; without it a toast is shown and no crop starts.
                    if (PermissionUtils.hasExternalPermission()) {
                        Tools.startCrop(ParentsInfoActivity.this,
                                Uri.fromFile(new File(Constants.SAVEPICPATH,
                                        IMAGE_FILE_NAME)));
                    }else{
                        ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // The returned image Uri is kept in imgData and its file path is uploaded
                        // as the new avatar.
                        imgData = data;
                        Uri uri = (Uri) data.getParcelableExtra("data");
                        UploadPic(uri.getPath());
                    }
                    break;
                case NICKNAME_REQUEST_CODE:/*昵称返回*/
                    // A returned nickname only updates the view and marks the screen changed; it
                    // is not sent to the server here.
                    String nickname = data.getStringExtra("nicknameset");
                    if (!Utils.isEmpty(nickname)){
                        update = true;
                        tvValue_rlNickName.setText(nickname);
                    }
                    break;
                case REQUESTCODE_OTHER_ROLE:/*角色返回*/
                    // The chosen portrait's tag becomes the role name. In profile mode it is sent
                    // with the member profile, after the view text is set because updateProfile
                    // reads it back. Otherwise it goes into contactBean and updateContact.
                    portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                    if (portrait != null) {
                        tvValue_rlRoleName.setText(portrait.tag);
                        rolename = portrait.tag;
                        portrait_id = portrait.id;
                        portrait_url = portrait.url;
                        if (fromWhere==0) {
                            mmb.portrait_id = portrait.id;
                            mmb.portrait_url = portrait.url;
                            mmb.role_name = rolename;
                            updateProfile();
                        } else {
                            contactBean.portrait_id = portrait.id;
                            contactBean.portrait_url = portrait.url;
                            contactBean.name = portrait.tag;
                            updateContact();
                        }
                    }
                    break;
                case REQUESTCODE_SET:
                    finish();
                    break;
                case REQUESTCODE_PHONE:
                    // A non-empty returned number is shown. In contact mode (fromWhere 1) the
                    // returned value is copied into contactBean even when empty.
                    String phoneNumberStr = data.getStringExtra("PhoneNumber");
                    if (!Utils.isEmpty(phoneNumberStr)){
                        tvValue_rlPhone.setText(phoneNumberStr);
                        phoneNumber = phoneNumberStr;
                    }
                    if(fromWhere == 1) {
                        contactBean.phone = phoneNumberStr;
                        phoneNumber = contactBean.phone;
                    }
                    break;
                case REQUESTCODE_NUMBER:/*操作手机号码*/
                    // The editor's copy of the contact replaces the local one; its ext and phone
                    // are redrawn and the whole contact is pushed to the server.
                    contactBean = data.getParcelableExtra("ContactBean");
                    numberOpType = PhoneNumberM1ContactsActivity.NumberOpType.getByValue(data.getIntExtra("OpValue",0));
                    ext = contactBean.ext;
                    setShortNumView();
                    tvValue_rlPhone.setText(contactBean.phone);
                    updateContact();
                    break;
            }
        }

        // The superclass still receives every result, cancelled ones included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void UploadPic(String path) {
        // On success the local file is shown at once, the returned HeadPicBean is stored as JSON
        // in photovalue, and the profile is sent when a non-empty icon URL can be derived. Any
        // exception in these steps is printed and the screen keeps the local image.
        FamilyHttpManager.uploadUserPhoto(new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                setHeadView(0, path);
                try {
                    HeadPicBean mHdpBean= (HeadPicBean) objects[0];
                    Gson gson = new Gson();
                    photovalue = gson.toJson(mHdpBean);

                    imageurl = FamilyUtils.getUserIconFromBean(mHdpBean);

                    if(null != imageurl && !"".equals(imageurl)){
                        updateProfile();
                    }
                    setHeadView(1, path);
                }catch (Exception e){
                    setHeadView(1, path);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object... objects) {
                setHeadView(1, path);
            }
        });
    }

    private void setHeadView(int doType, String filename) {
        if (doType == 0 && (filename != null && !filename.startsWith("file://"))) {
            ImageLoader.loadCircler(this, mivHeader, "file://" + filename);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the "family" tracking scope opened in onCreate.
        TracLog.opOut("family");
    }

    private boolean shoudShowShortNumTips(){
        // Example: a stored count of 0, 1 or 2 shows the tips; 3 or more skips them.
        if(lv.getShortNumTipsShowTimes() <=2){
            return true;
        }else{
            return false;
        }
    }

    private void showShortNumTips() {
        // Only the confirm button is wired. It increments the stored counter and then opens the
        // add editor, so each confirmation brings the tips closer to being skipped.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_shortnum_desc, null);
        window.setContentView(view);
        TextView del = (TextView) view.findViewById(R.id.mtvClear);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                int showTimes = lv.getShortNumTipsShowTimes();
                lv.setShortNumTipsShowTimes(showTimes+1);
                jumpPhoneNumber(PhoneNumberM1ContactsActivity.NumberOpType.add.getValue(),0);
            }
        });
    }

    /**所有手机号绑定框属性，方便遍历处理*/
    class ShortNumBean{
        /**
         * Container that is shown or hidden for this row, and the text showing its short number.
         */
        RelativeLayout rl_shortnum;//手机号框
        TextView et_shortnum;//手机号内容

        /**
         * Resets every row in the enclosing activity's beanList, not just this one, so calling it
         * on any single bean clears both rows.
         */
        public void init(){
            for (ShortNumBean bean : beanList) {
                bean.rl_shortnum.setVisibility(View.GONE);
                bean.et_shortnum.setText("");
            }
        }
    }
}
