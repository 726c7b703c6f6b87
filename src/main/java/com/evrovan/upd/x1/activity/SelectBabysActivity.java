/*
 * Shows the members passed in as "unbindbabys" in a grid and lets the user pick one or add a new
 * one. The last grid cell, and the new-member layout, open SetBabyDataActivity to create a member.
 * Other cells either open SetBabyDataActivity with the chosen member when the product version is
 * above T1, or post a bind confirmation for T1 and move to BindEndFamilyViewActivity on success. A
 * `canClick` flag blocks repeat taps until onResume or the bind request reopens it.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.SelectBabyAdapter;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectBabysActivity extends BaseActivity implements
        View.OnClickListener {

    private GridView gridView;
    private SelectBabyAdapter adapter;
    private ImageLoader imageLoader;
    private ArrayList<UserInfo.Member> unbindbabys;

    private final String TAG = SelectBabysActivity.class.getSimpleName();
    /**
     * Closed after a member is chosen; reopened in onResume and by every outcome of the T1 bind
     * request.
     */
    private boolean canClick = true;
    /**
     * Starts at 1, but is overwritten with 0 when the intent lacks "product_version".
     */
    private int product_version = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unbind_baby);

        initData();
        initView();
        setupView();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        unbindbabys = new ArrayList<>();
        Intent entent = super.getIntent();
        if (entent != null) {
            product_version = entent.getIntExtra("product_version", 0);
            LogUtil.e(TAG, "product_version =====" + product_version);
            // Replaces the empty list; if the extra is absent this becomes null, and the adapter
            // receives that value.
            unbindbabys = (ArrayList<UserInfo.Member>) entent.getSerializableExtra("unbindbabys");
        }
        adapter = new SelectBabyAdapter(this, unbindbabys);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        gridView = (GridView) findViewById(R.id.grid);
    }

    @SuppressLint("InflateParams")
    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.tv_select_baby));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView,
                                    int position, long id) {

                // The last position is handled as the add-member cell; every other position
                // indexes `unbindbabys` directly.
                if (position == adapter.getCount() - 1) {
                    Intent registerIntent = new Intent();
                    registerIntent.putExtra("product_version", product_version);
                    registerIntent.setClass(SelectBabysActivity.this,
                            SetBabyDataActivity.class);
                    SelectBabysActivity.this.startActivity(registerIntent);
                } else {
                    UserInfo.Member member = unbindbabys.get(position);

                    if (canClick) {
                        // Versions above T1 edit the member's data first; T1 binds the member
                        // straight away.
                        if (product_version > Constants.ProductionVersionType.T1.getValue()) {
                            Intent registerIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("member", member);
                            registerIntent.putExtras(bundle);
                            registerIntent.putExtra("product_version", product_version);
                            registerIntent.setClass(SelectBabysActivity.this,
                                    SetBabyDataActivity.class);
                            SelectBabysActivity.this.startActivity(registerIntent);
                        } else {
                            // 如果是T1点击上报绑定
                            bindconfirmForT1(convertView, member);
                        }

                        canClick = false;
                    }
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        canClick = true;
    }

    /**
     * Parses the photo string as JSON and prefers the 200x200 entry, then 100x100. With neither
     * key an empty url is passed to the loader, and malformed JSON is only logged.
     */
    public void loadIcon(String photoUrl, final ImageView imageView) {
        try {
            JSONObject photJson = new JSONObject(photoUrl);
            String url = "";
            if (photJson.has("200x200")) {
                url = photJson.getString("200x200");
            } else if (photJson.has("100x100")) {
                url = photJson.getString("100x100");
            }
            imageLoader.displayImage(url, imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            // Opens the same new-member screen as the last grid cell, without the `canClick` gate.
            case R.id.newmemberlayout:
                Intent registerIntent = new Intent();
                registerIntent.putExtra("product_version", product_version);
                registerIntent.setClass(SelectBabysActivity.this,
                        SetBabyDataActivity.class);
                SelectBabysActivity.this.startActivity(registerIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on Back for any key action, not only key-down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the bind request from the member's fields. Photo, role name and phone are added only
     * when non-empty. A phone known to Constants.btcb overwrites `member.phone` on the passed
     * object before it is sent.
     */
    private void bindconfirmForT1(View view, UserInfo.Member member) {
        String baby_name = member.name;
        String baby_birthday = member.birthday;
        String role_name = member.role_name;
        String baby_gender = member.gender;
        String selected_user_id = member.user_id;
        String baby_photo = member.photo;
        HashMap<String, String> params = new HashMap<>();
        params.put("app_version", "" + Utils.getVersionCode(this));
        params.put("baby_birthday", baby_birthday);
        params.put("baby_gender", baby_gender);
        params.put("baby_name", baby_name);
        params.put("selected_user_id", selected_user_id);
        if (!Utils.isEmpty(baby_photo)) {
            params.put("baby_photo", baby_photo);
        }
        if (!Utils.isEmpty(role_name)) {
            params.put("role_name", role_name);
        }

        if (!Utils.isEmpty(Constants.btcb.getPhone())) {
            member.phone = Constants.btcb.getPhone();
        }

        if (!Utils.isEmpty(member.phone)) {
            params.put("baby_phone", member.phone);
        }

        // Adds the current time in milliseconds and the stored token, which falls back to an empty
        // string.
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", getLocalString("token", ""));
        params.put("udid", Constants.btcb.getUdid());

        HttpPresenter.getInstance().bindConfirm(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                // Code 200 opens the bind-end screen with the token and closes this one; any other
                // code shows the server message and reopens the gate.
                if (httpData.getCode() == 200) {
                    Intent registerIntent = new Intent();
                    registerIntent.putExtra("token", getLocalString("token", ""));
                    registerIntent.setClass(SelectBabysActivity.this, BindEndFamilyViewActivity.class);
                    startActivity(registerIntent);
                    finish();
                } else {
                    ToastUtil.showShort(httpData.getMessage());
                    canClick = true;
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                canClick = true;
            }

            // Completion also reopens the gate, so success, error and completion all allow another
            // tap.
            @Override
            public void onComplete() {
                canClick = true;
            }
        });
    }
}
