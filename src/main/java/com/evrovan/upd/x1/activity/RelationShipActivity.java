/*
 * Lets the user choose their relation to a baby and sends that choice as a request to join. The
 * baby's photo, name and code arrive as intent extras. Tapping the Mom or Dad tile stores the
 * matching role label in roleName and swaps the tile icons. The Other tile opens a dialog whose
 * helper listeners handle custom input. The apply button posts the code, roleName, app version
 * code, a millisecond stamp and the stored token to the apply endpoint, and RelationApplyCallback
 * handles the reply.
 */
package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

public class RelationShipActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = RelationShipActivity.class.getSimpleName();

    /**
     * 宝宝头像
     */
    String babyPhoto;

    /**
     * 宝宝姓名
     */
    String babyName;

    /**
     * 所选角色
     */
    String roleName;

    private enum ParentRole {
        MOM,
        DAD
    }

    /**
     * Static, so every instance of this screen posts through the same client.
     */
    private static AsyncHttpClient requestManager = new AsyncHttpClient();

    /**
     * Stays null when the launching intent has no code extra, and is sent unchanged in the apply
     * request.
     */
    private String code = null;

    /** 按钮布局 */
    private RelativeLayout dadLayout;
    private RelativeLayout momLayout;
    private RelativeLayout otherLayout;

    ImageView momBtn;
    ImageView dadBtn;
    ImageView otherBtn;
    ImageView addBtn;

    TextView customRelTv;
    TextView roleNameTv;

    Button applyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relationship);

        Intent intent = super.getIntent();
        // Any extra missing from the intent leaves its field null.
        if (intent != null) {
            babyPhoto = intent.getStringExtra("baby_photo");
            babyName = intent.getStringExtra("baby_name");
            code = intent.getStringExtra("code");
        }

        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("进入家庭");

        initViews();
    }

    /**
     * 初始化UI组件及监听器
     */
    private void initViews() {
        dadLayout = (RelativeLayout)findViewById(R.id.dad);
        dadLayout.setOnClickListener(this);

        momLayout = (RelativeLayout)findViewById(R.id.mom);
        momLayout.setOnClickListener(this);

        otherLayout = (RelativeLayout)findViewById(R.id.other);
        otherLayout.setOnClickListener(this);

        momBtn = (ImageView)findViewById(R.id.mumbtn);
        dadBtn = (ImageView)findViewById(R.id.dadbtn);
        otherBtn = (ImageView)findViewById(R.id.otherbtn);
        addBtn = (ImageView)findViewById(R.id.addbtn);

        customRelTv = (TextView)findViewById(R.id.customrel);

        applyBtn = (Button)findViewById(R.id.applybtn);
        applyBtn.setOnClickListener(this);

        roleNameTv = (TextView)findViewById(R.id.rolename);
    }

    /**
     * 按钮单击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // setTitleLeftIv was given this screen as its listener, so the title's back icon
            // arrives here.
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.dad:
                updateRoleSelection(ParentRole.DAD);
                break;
            case R.id.mom:
                updateRoleSelection(ParentRole.MOM);
                break;
            case R.id.other:
                showCustomRelationDialog(this);
                break;
            case R.id.applybtn:
                submitRelation();
                break;
            default:
                break;
        }
    }

    /**
     * roleName is sent as it stands, so it is still null if no role has been chosen. The stamp is
     * the current time in milliseconds as a decimal string.
     */
    private void submitRelation() {
        LocalVariable userManager = LocalVariable.getInstance();
        RequestParams params = new RequestParams();
        // String concatenation turns the integer version code into a string parameter.
        params.put("app_version", "" + Utils.getVersionCode(this));
        params.put("code", code);
        params.put("role_name", roleName);
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", userManager.getToken());
        requestManager.post(this, URLs.SEND_APPLY_REQUEST, params, new RelationApplyCallback(this, this, URLs.SEND_APPLY_REQUEST, true));
    }

    /** 单击按钮时，为按钮中的图片设置选中状态 */
    private void updateRoleSelection(ParentRole role) {
        // Every Mom or Dad choice enables apply and puts the custom tile back to its default label
        // with the add icon, hiding any custom role name. A Mom or Dad choice therefore replaces
        // an earlier custom one.
        applyBtn.setEnabled(true);
        customRelTv.setText("自定义角色");
        otherBtn.setVisibility(View.GONE);
        addBtn.setVisibility(View.VISIBLE);
        roleNameTv.setVisibility(View.GONE);

        // For example, choosing DAD sets roleName to the Dad label, hides the Mom icon and shows
        // the Dad icon. The enum has only these two values, so exactly one branch runs.
        if (role.equals(ParentRole.MOM)) {
            roleName = "妈妈";
            momBtn.setVisibility(View.VISIBLE);
            dadBtn.setVisibility(View.GONE);
        } else if (role.equals(ParentRole.DAD)) {
            roleName = "爸爸";
            momBtn.setVisibility(View.GONE);
            dadBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showCustomRelationDialog(Context context) {
        // The transparent window background leaves only the inflated layout visible.
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.customrelation_dialog, null);

        TextView okButton = (TextView)view.findViewById(R.id.btn_ok);
        EditText nameEdit = (EditText)view.findViewById(R.id.relationname);
        nameEdit.requestFocus();// 获得焦点
        nameEdit.setFocusable(true);
        // The watcher is handed the OK button so it can act on the button as the name text
        // changes.
        nameEdit.addTextChangedListener(new NameTextWatcher(this, okButton));
        dialog.setOnShowListener(new DialogShowListener(this, nameEdit));
        dialog.show();
        // The content view is installed only after show(). The cancel button below is found
        // through the window, which works only once this view is in place.
        window.setContentView(view);

        // OK starts unclickable. The text watcher attached above was given this same button. The
        // listener goes first, because setting one makes the view clickable.
        okButton.setOnClickListener(new ConfirmClickListener(this, nameEdit, dialog));
        okButton.setClickable(false);

        TextView cancelButton = (TextView)window.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this, dialog));
    }
}
