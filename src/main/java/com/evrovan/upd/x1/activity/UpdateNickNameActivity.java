/*
 * Edits one name string and, based on the integer "type" extra in the starting Intent, either
 * saves it through a family, profile or group-chat HTTP call or hands it straight back to the
 * caller. onCreate reads the extras into fields, binds the views, then attaches a text watcher
 * that undoes emoji input and enables saving only for 1 to 10 characters. On save, onClick reads
 * the trimmed text into nickname and dispatches by type. The success paths return the name with
 * result code 20 and finish; type 8 instead calls the overridable no-argument setResult().
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.chat.ChatGroupCustomActivity;
import com.evrovan.upd.x1.activity.chat.ChatGroupDetailActivity;
import com.evrovan.upd.x1.bean.EyesProtectParam;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.EditTextUtil;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.TextViewWithClean;

/**
 * Description: 修改昵称
 */
public class UpdateNickNameActivity extends BaseActivity implements View.OnClickListener {

    protected Button btn_save;
    /**
     * 昵称
     */
    protected EditText tv_name;
    protected ImageView iv_clear;
    protected TextView tv_point;
    /**
     * Holds the name that is sent or returned. It is filled from the "nickname" extra, or from
     * "name" for types 3 and 5. On save it is overwritten by the trimmed field text, except for
     * type 8, and the clear icon empties it.
     */
    private String nickname;
    private String rolename;
    private String photovalue;
    private String family_id;
    protected String birthday;
    protected String gender;
    protected String user_id;

    protected Intent intent;
    /**
     * 更新的类型 1 更新宝贝 2 更新父母 3 更新家庭  4通讯录  5 群名称 6 关系
     */
    protected int type = 1;

    private String photo;
    /**
     * cursorPos, inputAfterText and resetText are shared by beforeTextChanged and onTextChanged so
     * that emoji input can be undone; resetText makes the callbacks caused by that undo skip their
     * own handling.
     */
    private int cursorPos;
    private String inputAfterText;
    private boolean resetText;
    private TextViewWithClean nnedit;

    /**
     * Starts as the incoming nickname, is set on a successful profile save and cleared on failure;
     * the back icon returns it for type 2.
     */
    private String upSucNickname = "";

    protected EyesProtectParam eyesProtectParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatenickname);
        // initData must run before setupView, which prefills the field from nickname.
        initData();
        initView();
        setupView();
    }


    protected void initData() {
        intent = getIntent();
        if (intent != null) {
            nickname = intent.getStringExtra("nickname");
            upSucNickname = nickname;
            photovalue = intent.getStringExtra("photovalue");
            rolename = intent.getStringExtra("role_name");
            type = intent.getIntExtra("type", 1);
            if (type == 1 || type == 7 || type == 8) {
                birthday = intent.getStringExtra("birthday");
                gender = intent.getStringExtra("gender");
                user_id = intent.getStringExtra("user_id");
                eyesProtectParam = (EyesProtectParam) intent.getSerializableExtra("eyesProtectParam");
            } else if (type == 3 || type == 5) {
                family_id = intent.getStringExtra("family_id");
                // For types 3 and 5 the "name" extra replaces nickname, so "nickname" then only
                // seeds upSucNickname.
                nickname = intent.getStringExtra("name");
                photo = intent.getStringExtra("photo");
            }

        }
    }

    private void initView() {
        nnedit = (TextViewWithClean) findViewById(R.id.nickname);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_name = (EditText) findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        iv_clear = (ImageView) findViewById(R.id.iv_name_clear);
        btn_save = (Button) findViewById(R.id.btn_save);
    }

    protected void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.tv_modify_nickname));


        // The text is set before the watcher is attached, so the prefilled name is not
        // length-checked; save is enabled whenever it is non-empty.
        if (!Utils.isEmpty(nickname)) {
            tv_name.setText(nickname);
            iv_clear.setVisibility(View.VISIBLE);
            tv_name.setSelection(nickname.length());
            btn_save.setEnabled(true);
        } else {
            iv_clear.setVisibility(View.INVISIBLE);
            btn_save.setEnabled(false);
        }

        tv_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Takes the inserted run of count characters starting at the cursor captured
                // before the change. For example, a two-character emoji typed after "abc" gives
                // subSequence(3, 5). If that run contains an emoji, the field is restored to the
                // snapshot. Any exception, such as an out-of-range index, is ignored.
                if (!resetText) {
                    try {
                        if (count >= 2) {//表情符号的字符长度最小为2
                            CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                            if (ImageUtil.containsEmoji(input.toString())) {
                                // Set before setText, because setText re-enters this watcher:
                                // beforeTextChanged then skips its snapshot, and the nested
                                // onTextChanged only clears the flag.
                                resetText = true;
                                tv_name.setText(inputAfterText);
                                CharSequence text = tv_name.getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    // Puts the cursor at the end of the restored text.
                                    Selection.setSelection(spanText, text.length());
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!resetText) {
                    cursorPos = tv_name.getSelectionEnd();
                    // 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                    // inputAfterText也就改变了，那么表情过滤就失败了
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty or over-long text disables save; for example, 11 characters disables
                // save but keeps the clear icon. tv_point is hidden in both branches.
                if (s.length() > 10 || s.length() == 0) {
                    tv_point.setVisibility(View.INVISIBLE);
                    btn_save.setEnabled(false);
                    if (s.length() == 0) {
                        iv_clear.setVisibility(View.INVISIBLE);
                    } else {
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_point.setVisibility(View.INVISIBLE);
                    iv_clear.setVisibility(View.VISIBLE);
                    btn_save.setEnabled(true);
                }
            }

        });

        EditTextUtil.setAllowZhEnNumFilter(tv_name);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN goes to the Utils helper, so each tap is handled once; the super call
        // always runs, so touches still reach the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前有焦点的View
            View v = getCurrentFocus();
            Utils.hideorviewSoftinput(v, ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 更新宝贝  父母的资料
     */
    private void updateProfile() {
        // Serves types 1, 2 and 8. An empty nickname shows a toast and returns before any request
        // is made.
        final UserInfo.Member um = new UserInfo.Member();
        if (Utils.isEmpty(nickname)) {
            ToastUtil.showShort(R.string.prompt);
            return;
        }

        um.name = nickname;
        um.photo = photovalue;
        um.role_name = rolename;
        // Birthday, gender and user_id are sent only for the baby-profile types 1 and 8.
        if (type == 1 || type == 8) {
            um.birthday = birthday;
            um.gender = gender;
            um.user_id = user_id;
        }
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... args) {
                // For type 8, success only calls the no-argument hook, which is empty here, so the
                // activity neither finishes nor returns a result unless a subclass does so.
                if (type == 8) {
                    setResult();
                    return;
                }
                // Records the saved name, refreshes user and device info, returns the name under
                // "nicknameset" with code 20 and closes.
                upSucNickname = nickname;
                HttpUtils.getUserInfo(UpdateNickNameActivity.this);
                HttpUtils.getDeviceInfo(null);
                Intent intent = new Intent(UpdateNickNameActivity.this, ParentsInfoActivity.class);
                intent.putExtra("nicknameset", nickname);
                UpdateNickNameActivity.this.setResult(20, intent);
                UpdateNickNameActivity.this.finish();
            }

            @Override
            public void onFailure(Object... args) {
                // After a failed save, the back icon for type 2 returns an empty name.
                upSucNickname = "";
            }

        };
        // Types 1 and 8 pass eyesProtectParam along with the member; type 2 uses the plain profile
        // update.
        if (type == 1 || type == 8) {
            FamilyHttpManager.updateBabyProfile(um, eyesProtectParam, listener);
        } else if (type == 2) {
            FamilyHttpManager.updateProfile(um, listener);
        }

    }

    /**
     * 编辑家庭资料  家庭基本信息
     */
    private void updateFamilyProfile() {
        // Serves type 3 and sends family_id, the new name and the photo extra. On failure nothing
        // happens and the screen stays open.
        if (Utils.isEmpty(nickname)) {
            ToastUtil.showShort(R.string.prompt);
            return;
        }

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... args) {
                Intent intent = new Intent(UpdateNickNameActivity.this, ChatGroupDetailActivity.class);
                intent.putExtra("name", nickname);
                UpdateNickNameActivity.this.setResult(20, intent);
                UpdateNickNameActivity.this.finish();
            }

            @Override
            public void onFailure(Object... args) {
            }
        };
        FamilyHttpManager.updateFamilyProfile(UpdateNickNameActivity.this, family_id, nickname, photo, listener);

    }

    /**
     * A no-argument overload, separate from Activity.setResult(int, Intent); it is called only
     * after a successful type 8 save.
     */
    protected void setResult() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv: {
                // Only type 2 sets a result on back; the other types finish without setting one
                // here.
                if (type == 2) {
                    Intent intent = new Intent(UpdateNickNameActivity.this, ParentsInfoActivity.class);
                    intent.putExtra("nicknameset", upSucNickname);
                    UpdateNickNameActivity.this.setResult(20, intent);


                }
                finish();
                break;
            }
            case R.id.btn_save: {//保存
                // Type 8 keeps the nickname it was started with, so edits made in the field are
                // not sent.
                if (type != 8) {
                    nickname = tv_name.getEditableText().toString().trim();
                }
                if (type == 1 || type == 2|| type == 8) {
                    updateProfile();
                } else if (type == 3) {
                    updateFamilyProfile();
                } else if (type == 4) {// 通讯录
                    Intent intent = new Intent(UpdateNickNameActivity.this, BabyDataActivityOld.class);
                    intent.putExtra("name", nickname);
                    UpdateNickNameActivity.this.setResult(20, intent);
                    UpdateNickNameActivity.this.finish();
                } else if (type == 5) {
                    updateGroupChatName();
                } else if (type == 6) {
                    Intent intent = new Intent(UpdateNickNameActivity.this, SetBabyDataActivity.class);
                    intent.putExtra("name", nickname);
                    UpdateNickNameActivity.this.setResult(20, intent);
                    UpdateNickNameActivity.this.finish();
                }
                break;
            }
            // Clearing the text fires the watcher, which then hides the clear icon and disables
            // save.
            case R.id.iv_name_clear: {
                nickname = "";
                tv_name.setText("");
                tv_point.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * 更改群组名字
     */
    private void updateGroupChatName() {
        // Serves type 5 and sends the name and family_id with the fixed argument 2. On success it
        // returns "name" with code 20; on failure the screen stays open.
        if (Utils.isEmpty(nickname)) {
            ToastUtil.showShort(R.string.prompt);
            return;
        }

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... args) {
                Intent intent = new Intent(UpdateNickNameActivity.this, ChatGroupCustomActivity.class);
                intent.putExtra("name", nickname);
                UpdateNickNameActivity.this.setResult(20, intent);
                UpdateNickNameActivity.this.finish();
            }

            @Override
            public void onFailure(Object... args) {
            }
        };
        ChatHttpManager.setGroupChatControl(null, nickname, family_id, 2,listener);

    }

}
