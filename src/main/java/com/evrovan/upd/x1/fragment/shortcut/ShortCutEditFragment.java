/*
 * Edits one phrase, at index position of a shortCutList that the host assigns to the public fields
 * along with baby_Id before showing the fragment, and uploads the whole list when saved. onResume
 * first copies the current phrase aside and then binds the views and fills the edit box from that
 * same slot. Saving writes the edit box into the list before the upload, so a failed upload puts
 * the copied phrase back in the slot. A success tells the EditedShortCutListener. MyInputFilter
 * caps the text at 16 units, and the error tip view is shared by the filter and the empty-text
 * check.
 */
package com.evrovan.upd.x1.fragment.shortcut;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.passportsdk.util.ToastUtil;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ShortCutActivity;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShortCutHttpManager;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager;
import com.evrovan.upd.x1.utils.EditTextUtil;

import java.util.List;

public class ShortCutEditFragment extends BaseFragment implements View.OnClickListener {
    public String baby_Id;
    public List<String> shortCutList;
    public int position;
    private EditText shortCutEditText;
    private Button saveBtn;
    private TextView errorTipsView;
    private ShortCutHttpManager httpManager;
    private EditedShortCutListener listener;
    // 用于保存编辑前的值
    private String orignalShortCutStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpManager = new ShortCutHttpManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_short_cut_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof BaseActivity){
            // caller stays unset for any other activity, and initView and the upload callbacks use
            // it, so the host must be a BaseActivity and, for saving, a ShortCutActivity.
            caller = (BaseActivity) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The backup must come before initView so it holds the list value, not anything typed into
        // the edit box.
        backUpOrignalShortCutStr();
        initView();
    }

    public void initView() {
        shortCutEditText = (EditText)caller.findViewById(R.id.shortCutEditText);
        saveBtn = (Button)caller.findViewById(R.id.shortCutSave);
        saveBtn.setOnClickListener(this);
        errorTipsView = (TextView)caller.findViewById(R.id.shortCutErrorTips);

        InputFilter inputFilter = new MyInputFilter();
        EditTextUtil.EmojiExcludeFilter emojiExcludeFilter = new EditTextUtil.EmojiExcludeFilter();
        // The length filter runs first and the emoji filter sees its output.
        shortCutEditText.setFilters(new InputFilter[]{inputFilter,emojiExcludeFilter});
        if (shortCutList != null && shortCutList.size() > position) {
            shortCutEditText.setText(shortCutList.get(position));
        }
    }

    public void backUpOrignalShortCutStr() {
        if (shortCutList != null && shortCutList.size() > position) {
            orignalShortCutStr = shortCutList.get(position);
        }
    }

    public void reStoreCurrentShortCut() {
        // Precondition: shortCutList is non-null and position is valid, as the earlier set in
        // updateShortCuts already needed.
        shortCutList.set(position, orignalShortCutStr);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.shortCutSave) {
            saveShortCutAction();
        }
    }

    public void saveShortCutAction() {
        // An empty box is refused locally with tip tv_error_tips_3, and nothing is sent.
        if (shortCutEditText.getText().toString().length() > 0) {
            errorTipsView.setVisibility(View.GONE);
            updateShortCuts();
        } else {
            errorTipsView.setVisibility(View.VISIBLE);
            errorTipsView.setText(getString(R.string.tv_error_tips_3));
        }
    }

    public void updateShortCuts() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(shortCutEditText.getWindowToken(),0);
        // The shared list is changed before the request, so the host's list shows the new text at
        // once. onFailure undoes this.
        shortCutList.set(position, shortCutEditText.getText().toString());
        ((ShortCutActivity)caller).showLoadingView(true);
        // 上传现在的列表
        httpManager.setShortCutList(baby_Id, shortCutList, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                ((ShortCutActivity)caller).showLoadingView(false);
                if (listener != null) {
                    listener.onSaveShortCut(position,  shortCutEditText.getText().toString());
                }
            }

            @Override
            public void onFailure(Object... objects) {
                ((ShortCutActivity)caller).showLoadingView(false);
                reStoreCurrentShortCut();
                // A failure is read only when at least two values arrive, as an int code and a
                // message. A code in CODE_NOT_SUPPORT opens the firmware dialog instead of a
                // toast, and a blank message shows nothing.
                if (null != objects && objects.length > 1) {
                    int errorCode = (int) objects[0];
                    String errorMessage = objects[1].toString();
                    if (Constants.CODE_NOT_SUPPORT.contains(errorCode)) {
                        FirmwareLowDialogManager.newInstance(getActivity()).execute(errorMessage);
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.shotToast(getActivity(), errorMessage);
                    }
                }
            }
        });
    }


    public void setEditShortCutListener(EditedShortCutListener listener) {
        this.listener = listener;
    }

    /**
     * @description: 自定义编辑框过滤器
     */
    public class MyInputFilter implements InputFilter {
        /**
         * Budget in units, where a char below 128 costs 1 and any other char costs 2. So 16 ASCII
         * chars fit, or 8 two-unit chars.
         */
        private int maxLen = 16;

        public MyInputFilter() {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;
            // The existing text is counted, except any range being replaced. Counting
            // stops once the budget is exceeded.
            while (count <= maxLen && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (dindex - 1 >= dstart && dindex - 1 < dend) {
                    continue;
                }
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            // Reached when the kept existing text alone is over budget. The tip is shown and the
            // returned text is a leading slice of dest, not of source.
            if (count > maxLen) {
                errorTipsView.setText("最多输入8个汉字或16个英文字符");
                errorTipsView.setVisibility(View.VISIBLE);
                return dest.subSequence(0, dindex - 1);
            }
            int sindex = 0;
            // Example: dest "abc" costs 3, and eight two-unit chars are typed. Counts go 5, 7, …,
            // 15, then 17 on the seventh char, so the loop stops with sindex 7.
            while (count <= maxLen && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            if (count > maxLen) {
                errorTipsView.setText("最多输入8个汉字或16个英文字符");
                errorTipsView.setVisibility(View.VISIBLE);
                // The loop leaves sindex one past the char that crossed the budget, so stepping
                // back drops it. In the example, 6 chars are kept for a total of 15.
                sindex--;
            } else {
                errorTipsView.setVisibility(View.GONE);
            }
            // Within budget, sindex equals source.length(), so the whole source is kept. Slicing
            // starts at 0 and does not use start or end.
            return source.subSequence(0, sindex);
        }
    }

    public interface EditedShortCutListener {
        /**
         * @param index 编辑快捷短语的索引
         * @param content 编辑后的快捷短语
         */
        public void onSaveShortCut(int index,String content);
    }

}
