/*
 * Lets the user pick a ring role for a contact and returns the choice to the caller as a
 * "RingBean" extra with RESULT_OK. Rings cached in LocalVariable are shown at once. refreshRing
 * then loads the list from the server, caches it again and rebuilds the adapter. A filtered ring
 * list fills the ListView, and a non-selectable footer shows the contact's current ring, looked up
 * in the full list. Tapping a list row, pressing back, or getting a ring back from
 * PhoneOtherRoleActivity or PhoneRoleRingActivity all end in back(). back() returns the adapter's
 * choice, or else the ring a child activity returned.
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.adapter.PhoneRoleAdapter;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRoleActivity extends BaseActivity implements View.OnClickListener {

    //request codes
    private final int REQUESTCODE_RECORD = 4097;
    /**
     * Results for both request codes, recording (4097) and other role (200), are handled the same
     * way in onActivityResult.
     */
    private final int REQUESTCODE_OTHER_ROLE = 200;

    //data
    private LocalVariable lv;
    /**
     * Passed to ContactDao.hasRole so that role names already used by this device's other contacts
     * can be refused.
     */
    private String timoId;
    /**
     * Comes from the intent and may be null; onActivityResult creates one if needed and overwrites
     * its ring, role_name and amr_url with the returned ring.
     */
    private ContactBean contactBean;
    /**
     * Full ring list, used by setFooterView to find the contact's ring at any level. ringList
     * holds only the entries that Utils.getRings1or2 keeps for argument 1 and backs the ListView.
     */
    private List<RingBean> allringList;
    private List<RingBean> ringList;
    /**
     * Ring returned by a child activity; getchoiceRole falls back to it when the adapter holds no
     * choice.
     */
    private RingBean selfRing;
    private PhoneRoleAdapter roleAdapter;
    /**
     * True only when the last setFooterView call found its id in allringList; showDialog prefills
     * the contact's own name only when it is false.
     */
    private boolean choiceRole = false;
    /**
     * Records whether the dialog was prefilled with the contact's own role name, which lets that
     * name pass the duplicate check.
     */
    private boolean role_str = false;

    //UI
    private ListView listView;
    private View footerView;
    private TextView otherRole;
    private RelativeLayout other_custom_role_layout;
    private ImageView iv_selected;
    private ImageView role_icon;
    private LinearLayout voice_volume;

    //http
    private AsyncHttpClient httpClient;
    private Gson gson;

    //image load
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_role);
        // initView must come first because initData hands voice_volume to the adapter. setupView
        // comes last because it needs ringList, roleAdapter and contactBean.
        initView();
        initData();
        setupView();
    }

    private void initData() {
        httpClient = new AsyncHttpClient();
        lv=LocalVariable.getInstance();
        gson =new Gson();
        imageLoader=ImageLoader.getInstance();
        defaultOptions=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_header_icon).showImageOnLoading(R.drawable.default_header_icon)
                .showImageOnFail(R.drawable.default_header_icon).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(50)).bitmapConfig(Bitmap.Config.RGB_565).build();

        contactBean = (ContactBean)getIntent().getParcelableExtra("ContactBean");
        timoId=getIntent().getStringExtra("timoId");
        allringList=lv.getRings();
        // Built from the cached rings so the list appears before refreshRing answers; it is
        // null-tolerant only as far as setListView's null check.
        ringList=Utils.getRings1or2(lv.getRings(), 1);
        roleAdapter = new PhoneRoleAdapter(this, ringList,voice_volume);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        listView=(ListView)findViewById(R.id.lv_role);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_role, null);
        otherRole=(TextView)footerView.findViewById(R.id.tv_role);
        other_custom_role_layout=(RelativeLayout)footerView.findViewById(R.id.other_custom_role_layout);
        // The custom-role row and the volume bar both start hidden.
        other_custom_role_layout.setVisibility(View.GONE);
        iv_selected=(ImageView)footerView.findViewById(R.id.iv_selected);
        role_icon = (ImageView)footerView.findViewById(R.id.iv_role);
        voice_volume = (LinearLayout)findViewById(R.id.voice_volume);
        voice_volume.setVisibility(View.GONE);
    }

    private void setupView() {
        setTitleTv(R.string.phone_role);
        setTitleLeftIv(R.drawable.btn_left, this);

        // The footer is added before setListView sets the adapter. Passing false as isSelectable
        // keeps footer taps out of the item listener, so a clicked position always indexes
        // ringList.
        listView.addFooterView(footerView,null,false);
        setListView();
        // A ring of 0 means the contact has none, so the footer keeps its layout defaults.
        if (contactBean!=null) {
            if (contactBean.ring!=0) {
                setFooterView(contactBean.ring);
            }
        }
        refreshRing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the other-role row, which onClick disables to stop a second
        // PhoneOtherRoleActivity from starting while one is open.
        setClickable(true);
    }

    private void setClickable(boolean isClickable) {
        findViewById(R.id.other_role_layout).setClickable(isClickable);
    }

    /**
     * 根据铃声id刷新底部角色的显示
     */
    private void setFooterView(long id) {
        // Scans the full list for the first entry whose id matches. A level 1 match shows the "no"
        // icon and leaves the footer text and photo as they were. A level 2 match shows the "yes"
        // icon with that ring's photo and role_name. A match at another level sets choiceRole and
        // shows the icon but keeps scanning. Example: id 7 found as a level 2 entry shows its
        // photo and name, and choiceRole ends true.
        choiceRole = false;
        if (allringList == null || allringList.size() <= 0) {
            // With no list the footer is left untouched and choiceRole stays false.
            return;
        }
        for (int i = 0; i < allringList.size(); i++) {
            if (id == allringList.get(i).id) {
                choiceRole = true;
                iv_selected.setVisibility(View.VISIBLE);
                if (allringList.get(i).level == 1) {
                    iv_selected.setImageResource(R.drawable.choice_icon_no);
                    break;
                } else if (allringList.get(i).level == 2) {
                    iv_selected.setImageResource(R.drawable.choice_icon_yes);
                    imageLoader.displayImage(allringList.get(i).photo, role_icon, defaultOptions);
                    otherRole.setText(allringList.get(i).role_name);
                    break;
                }
            }
        }
        if (!choiceRole) {
            iv_selected.setVisibility(View.INVISIBLE);
            otherRole.setText("");
        }
    }


    private void refreshRing() {
        RequestParams rp = new RequestParams();
        rp.put("device", "android");
        // Needs a token already held by LocalVariable.
        rp.put("token", lv.getToken());
        httpClient.get(URLs.TIMOCONTACT_RING_LIST, rp, new JsonPackHttpResPonseHandler(this, URLs.TIMOCONTACT_RING_LIST, true) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        // The list is replaced only when the reply has code 200 and a "data"
                        // object; otherwise the cached list stays on screen.
                        if (jsonObject.getInt("code") == 200) {
                            if (jsonObject.has("data")) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                LogUtil.e("role", "role info===" + json.toString());
                                // The raw rings JSON is cached so the next launch of this screen
                                // starts from it.
                                lv.setRings(json.getString("rings"));
                                Type type = new TypeToken<List<RingBean>>() {
                                        }.getType();
                                allringList = gson.fromJson(json.getString("rings"), type);
                                ringList = Utils.getRings1or2(allringList, 1);
                                // A new adapter drops any pick made in the old one; setListView
                                // then preselects the contact's ring again and the footer is
                                // refreshed.
                                roleAdapter = new PhoneRoleAdapter(PhoneRoleActivity.this, ringList,voice_volume);
                                setListView();
                                if (contactBean!=null) {
                                    if (contactBean.ring!=0) {
                                        setFooterView(contactBean.ring);
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the list shown before the request
                    // remains.
                    e.printStackTrace();
                }
            }
        });
    }

    private void setListView() {
        if (ringList == null) {
            // With no list, neither the adapter nor the item listener is set, so rows cannot be
            // picked.
            return;
        }
        if (contactBean!=null){
            for(int i=0;i<ringList.size();i++){
                if (ringList.get(i).id==contactBean.ring){
                    // Preselects the row holding the contact's current ring; the loop stops at the
                    // first id match.
                    roleAdapter.setChoiceNum(i,false);
                    break;
                }
            }
        }
        listView.setAdapter(roleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ringList!=null) {
                    if (ringList.get(position) != null) {
                        String roleName = ringList.get(position).role_name;
                        long ring = ringList.get(position).id;
                        // A role name that another contact of this device already uses is refused,
                        // unless it is this contact's own ring. The toast is shown and the screen
                        // stays open.
                        if (ContactDao.getInstance().hasRole(roleName, timoId)) {
                            if (!ifSelectedRole(ring)) {
                                Toast.makeText(PhoneRoleActivity.this, R.string.phone_role_used_prompt, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        setFooterView(ring);
                    }
                }
                // The tapped row becomes the adapter's choice, and back() returns it immediately.
                roleAdapter.setChoiceNum(position,true);
                back();
            }
        });
    }

    private boolean ifSelectedRole(long ring){
        // True only when the tapped ring is the one the contact already has, so re-picking one's
        // own role is allowed.
        return contactBean != null && ring == contactBean.ring;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.other_role_layout:
                // Disabled until onResume, or the dialog's cancel button, enables the row again.
                setClickable(false);
                setOtherRole();
                break;
        }
    }

    private void setOtherRole() {
        Intent intent = new Intent();
        intent.setClass(this, PhoneOtherRoleActivity.class);
        intent.putExtra("timoId", timoId);
        intent.putExtra("ContactBean",contactBean);
        startActivityForResult(intent, REQUESTCODE_OTHER_ROLE);
    }

    private void setSelfRing(boolean isDelete) {
        if (roleAdapter == null) {
            return;
        }
        // Clearing the list selection makes getchoiceRole return selfRing instead.
        roleAdapter.setChoiceNum(-1,false);
    }

    /**
     * 弹出添加自定义铃声输入框提示
     */
    @SuppressLint("InflateParams")
    private void showDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
        final TextViewWithClean nnedit = (TextViewWithClean) view.findViewById(R.id.namet);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("自定义角色名称");
        // The field is prefilled only when the footer found no matching ring and the contact has a
        // non-empty role name.
        if (!choiceRole && contactBean != null && !Utils.isEmpty(contactBean.role_name)) {
            role_str = true;
            nnedit.setText(contactBean.role_name);
        }else{
            role_str =false;
        }
        final TextView error_tv = (TextView) view.findViewById(R.id.error_tv);
        nnedit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                error_tv.setVisibility(View.GONE);
            }
        });
        TextView tv_confirm = (TextView) view.findViewById(R.id.activity_base_right_tv);
        tv_confirm.setText("确定");
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String role_name = nnedit.getEditText().getEditableText().toString();
                // An empty name just closes the dialog without recording anything.
                if (Utils.isEmpty(role_name)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nnedit.getWindowToken(), 0);
                    dlg.cancel();
                } else {

                    if (ContactDao.getInstance().hasRole(role_name, timoId)) {
                        // A name that is already taken is accepted only if it is the contact's own
                        // prefilled name; any other taken name shows the error and keeps the
                        // dialog open.
                        if (role_str && role_name.equals(contactBean.role_name)) {
                            editRing(role_name);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(nnedit.getWindowToken(), 0);
                            dlg.cancel();
                        } else {
                            error_tv.setText("该角色已被占用");
                            error_tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        editRing(role_name);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nnedit.getWindowToken(), 0);
                        dlg.cancel();
                    }
                }
            }
        });
        TextView tv_cancel = (TextView) view.findViewById(R.id.activity_base_left_tv);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nnedit.getWindowToken(), 0);
                // Only cancel re-enables the row here; after confirm, onResume does that when the
                // recording screen returns.
                setClickable(true);
                dlg.cancel();
            }
        });
        dlg.setView(view, 0, 0, 0, 0);
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {                    //该方法在dialog.show()后被回调
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs from the show listener so the keyboard opens once the dialog window exists.
                imm.showSoftInput(nnedit.getEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dlg.show();
    }

    private void editRing(String role_name) {
        Intent intent = new Intent();
        intent.setClass(this, PhoneRoleRingActivity.class);
        intent.putExtra("RoleName", role_name);
        startActivityForResult(intent, REQUESTCODE_RECORD);

    }

    private void back() {
        // roleAdapter is set in initData and replaced only with a new instance, so it is never
        // null here.
        roleAdapter.destory();

        Intent intent = new Intent();
        // May be null when nothing was picked and no child activity returned a ring.
        intent.putExtra("RingBean",getchoiceRole());
        setResult(RESULT_OK,intent);
        finish();
    }

    private RingBean getchoiceRole() {
        RingBean ringBean = null;
        if (roleAdapter != null) {
            ringBean = roleAdapter.getChoiceRole();
        }
        // The adapter's choice wins; selfRing is used only when the adapter has none.
        if (ringBean == null) {
            return selfRing;
        }
        return ringBean;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key also goes through back(), so the caller always gets RESULT_OK, with
            // whatever choice exists.
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child activity changes nothing; the row is re-enabled by onResume.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_RECORD || requestCode == REQUESTCODE_OTHER_ROLE) {
                selfRing = data.getParcelableExtra("RingBean");
                if (selfRing != null) {
                    if (contactBean==null){
                        contactBean = new ContactBean();
                    }
                    // Copying the returned ring into contactBean keeps setFooterView and later
                    // ifSelectedRole checks in step with it.
                    contactBean.ring = selfRing.id;
                    contactBean.role_name=selfRing.role_name;
                    contactBean.amr_url=selfRing.amr_url;
                    setFooterView(selfRing.id);
                    // Clearing the list choice before back() makes the returned ring the result.
                    setSelfRing(false);
                    back();

                }
            }
        }
    }


}
