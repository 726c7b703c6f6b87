/*
 * A LinearLayout that inflates a text field with a floating label, optional clear,
 * password-visibility and user buttons, an underline and an error or note row, and configures it
 * from custom XML attributes. The constructor reads the attributes, initViews then inflates and
 * wires the child views, and setupView applies the settings to them. Focus changes animate the
 * hint label onto the title position and back, and a Handler retries every 100 ms until the hint
 * has been laid out. Text changes clear any error and show or hide the clear button and the button
 * container. The two animators and the pending retry message are shared state that destory and
 * setEditContent cancel.
 */
package com.evrovan.passportsdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.Utils4UI;

import java.util.Arrays;

/**
 * A custom input view: left title, center input area, right button
 *
 */
public class MultiTypeEditTextV2 extends LinearLayout implements TextWatcher {

    /**
     * 0 selects a phone keyboard, 1 plain text and 2 a masked password with a visibility toggle.
     * Any other value, including the default -1, leaves the EditText's own input type unchanged.
     */
    private int inputType;
    private String hintString;
    private int stateMode;//0: show the button only after typing text, 1: show the button directly
    /**
     * -1 (the default) means no length filter is installed.
     */
    private int maxLength;
    private int textColor;
    private int hintColor;
    private float textSize;
    /**
     * Defaults to -1 and is applied only when positive.
     */
    private int backgroundRes;
    /**
     * Defaults to true; when false the clear button is GONE and none of its visibility updates
     * run.
     */
    private boolean clearAble;

    /**
     * Message 100 is the deferred label animation. Any queued copy is removed first so at most one
     * retry is pending. If hintText still has zero width (not laid out yet) it re-posts itself
     * after 100 ms; otherwise it runs the animation that matches the EditText's focus at that
     * moment, not at the time the message was sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100) {
                handler.removeMessages(100);
                if(hintText.getWidth() <= 0) {
                    handler.sendEmptyMessageDelayed(100, 100);
                } else {
                    if(editText.isFocused()) {
                        moveHintToTitle();
                    } else {
                        moveTitleToHint();
                    }
                }
            }

        }
    };

    /**
     * Kept so that a running animation can be cancelled by moveTitleToHint, destory or
     * setEditContent; hintAnimator is the hint-to-title move and titleAnimator the reverse.
     */
    private ValueAnimator hintAnimator;
    private ValueAnimator titleAnimator;

    private int errorColor;
    private int lineNormalColor;
    private boolean userBtnAble;
    private String noteText;
    private int noteColor;

    private EditText editText;
    private LinearLayout btnContainer;
    private TextView titleText;
    private TextView hintText;
    private ImageView clearButton;
    private ImageView pwdToggleButton;
    private TextView userBtnText;
    private View userView;
    private View userLoadingView;
    private View lineView;
    private View errorView;
    private TextView errorText;
    private View errorIcon;

    /**
     * False means the password is masked; the toggle flips it along with the icon and
     * transformation method.
     */
    private boolean pwdVisible = false;
    private int showPwdIconRes;
    private int hidePwdIconRes;

    /**
     * External listener, forwarded from the EditText's own focus listener because that listener
     * slot is used for the label animation.
     */
    private View.OnFocusChangeListener focusChangeListener;

    public MultiTypeEditTextV2(Context context) {
        this(context, null);
    }

    public MultiTypeEditTextV2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTypeEditTextV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setAddStatesFromChildren(true) makes this layout's drawable state follow its children,
        // so a state-list background can react when the inner EditText gains focus.
        this.setWillNotDraw(false);
        setAddStatesFromChildren(true);

        TypedArray t;
        // Looks the styleable array up by name; when it can't be found (null or empty) the
        // attribute ids are resolved one by one instead.
        int[] styleableIntArray = ResourceUtil.getStyleableIntArray(context, "MultiTypeEditText");
        int typeIndex;
        int hintIndex;
        int stateModeIndex;
        int maxLengthIndex;
        int textSizeIndex;
        int textColorIndex;
        int hintColorIndex;
        int bgIndex;
        int clearAbleIndex;
        int errorColorIndex;
        int lineColorIndex;
        int userBtnIndex;
        int noteIndex;
        int noteColorIndex;
        if(styleableIntArray == null || styleableIntArray.length <= 0) {
            String typeStr = "MultiTypeEditText_passportType";
            String hintTextStr = "MultiTypeEditText_passportTextHint";
            String stateModeStr = "MultiTypeEditText_passportStateMode";
            String maxLengthStr = "MultiTypeEditText_passportMaxLength";
            String textSizeStr = "MultiTypeEditText_passportTextSize";
            String textColorStr = "MultiTypeEditText_passportTextColor";
            String hintColorStr = "MultiTypeEditText_passportTextHintColor";
            String textBgStr = "MultiTypeEditText_passportTextBg";
            String clearAbleStr = "MultiTypeEditText_passportClearAble";
            String errorColorStr = "MultiTypeEditText_passportLineErrorColor";
            String lineColorStr = "MultiTypeEditText_passportLineNormalColor";
            String userBtnAbleStr = "MultiTypeEditText_passportUserBtnAble";
            String noteStr = "MultiTypeEditText_passportNote";
            String noteColorStr = "MultiTypeEditText_passportNoteColor";

            // The substring drops the prefix plus its underscore ("MultiTypeEditText".length() + 1
            // = 18 characters), so "MultiTypeEditText_passportType" becomes the attribute name
            // "passportType".
            int type = ResourceUtil.getAttrId(context, typeStr.substring("MultiTypeEditText".length() + 1));
            int hintTextId = ResourceUtil.getAttrId(context, hintTextStr.substring("MultiTypeEditText".length() + 1));
            int stateModeId = ResourceUtil.getAttrId(context, stateModeStr.substring("MultiTypeEditText".length() + 1));
            int maxLengthId = ResourceUtil.getAttrId(context, maxLengthStr.substring("MultiTypeEditText".length() + 1));
            int textSizeId = ResourceUtil.getAttrId(context, textSizeStr.substring("MultiTypeEditText".length() + 1));
            int textColorId = ResourceUtil.getAttrId(context, textColorStr.substring("MultiTypeEditText".length() + 1));
            int hintColorId = ResourceUtil.getAttrId(context, hintColorStr.substring("MultiTypeEditText".length() + 1));
            int bgId = ResourceUtil.getAttrId(context, textBgStr.substring("MultiTypeEditText".length() + 1));
            int clearAbleId = ResourceUtil.getAttrId(context, clearAbleStr.substring("MultiTypeEditText".length() + 1));
            int errorColorId = ResourceUtil.getAttrId(context, errorColorStr.substring("MultiTypeEditText".length() + 1));
            int lineColorId = ResourceUtil.getAttrId(context, lineColorStr.substring("MultiTypeEditText".length() + 1));
            int userBtnAbleId = ResourceUtil.getAttrId(context, userBtnAbleStr.substring("MultiTypeEditText".length() + 1));
            int noteId = ResourceUtil.getAttrId(context, noteStr.substring("MultiTypeEditText".length() + 1));
            int noteColorId = ResourceUtil.getAttrId(context, noteColorStr.substring("MultiTypeEditText".length() + 1));

            int[] ia = {
                    type, hintTextId, stateModeId, maxLengthId,
                    textSizeId, textColorId, hintColorId,
                    bgId, clearAbleId, errorColorId, lineColorId, userBtnAbleId,
                    noteId, noteColorId
            };
            // obtainStyledAttributes expects the attribute ids in ascending order, so the array is
            // sorted and each attribute's index is then found by binary search. Example: ids {30,
            // 10, 20} sort to {10, 20, 30}, and the id 30 is then at index 2.
            Arrays.sort(ia);

            t = context.obtainStyledAttributes(attrs, ia, defStyleAttr, 0);
            typeIndex = Arrays.binarySearch(ia, type);
            hintIndex = Arrays.binarySearch(ia, hintTextId);
            stateModeIndex = Arrays.binarySearch(ia, stateModeId);
            maxLengthIndex = Arrays.binarySearch(ia, maxLengthId);
            textSizeIndex = Arrays.binarySearch(ia, textSizeId);
            textColorIndex = Arrays.binarySearch(ia, textColorId);
            hintColorIndex = Arrays.binarySearch(ia, hintColorId);
            bgIndex = Arrays.binarySearch(ia, bgId);
            clearAbleIndex = Arrays.binarySearch(ia, clearAbleId);
            errorColorIndex = Arrays.binarySearch(ia, errorColorId);
            lineColorIndex = Arrays.binarySearch(ia, lineColorId);
            userBtnIndex = Arrays.binarySearch(ia, userBtnAbleId);
            noteIndex = Arrays.binarySearch(ia, noteId);
            noteColorIndex = Arrays.binarySearch(ia, noteColorId);
        } else {
            // Here the indices are the styleable index constants looked up by name, which match
            // positions in styleableIntArray.
            typeIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportType");
            hintIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportTextHint");
            stateModeIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportStateMode");
            maxLengthIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportMaxLength");
            textSizeIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportTextSize");
            textColorIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportTextColor");
            hintColorIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportTextHintColor");
            bgIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportTextBg");
            clearAbleIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportClearAble");
            errorColorIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportLineErrorColor");
            lineColorIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportLineNormalColor");
            userBtnIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportUserBtnAble");
            noteIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportNote");
            noteColorIndex = ResourceUtil.getStyleableInt(context, "MultiTypeEditText_passportNoteColor");
            t = context.obtainStyledAttributes(attrs, styleableIntArray, defStyleAttr, 0);
        }
        // Defaults: type -1 (no input type set), stateMode 0, maxLength -1 (no filter), and text
        // size 18 sp converted to pixels, because getDimension returns pixels and the size is
        // later applied with COMPLEX_UNIT_PX.
        inputType = t.getInt(typeIndex, -1);
        hintString = t.getString(hintIndex);
        stateMode = t.getInt(stateModeIndex, 0);
        maxLength = t.getInt(maxLengthIndex, -1);
        textColor = t.getColor(textColorIndex, ColorUtils.COLOR_V2_BLACK);
        hintColor = t.getColor(hintColorIndex, ColorUtils.COLOR_V2_GRAY_7B);
        textSize = t.getDimension(textSizeIndex, Utils4UI.sp2px(context, 18.0f));
        backgroundRes = t.getResourceId(bgIndex, -1);
        clearAble = t.getBoolean(clearAbleIndex, true);
        errorColor = t.getColor(errorColorIndex, ColorUtils.COLOR_V2_MAIN_ERROR);
        lineNormalColor = t.getColor(lineColorIndex, 0xFFEEEEEE);
        userBtnAble = t.getBoolean(userBtnIndex, false);
        noteText = t.getString(noteIndex);
        noteColor = t.getColor(noteColorIndex, ColorUtils.COLOR_V2_MAIN_NOTE);
        // The TypedArray is recycled as soon as every value has been copied into fields.
        t.recycle();
        // initViews must run first because setupView configures the child views that it looks up.
        initViews(context);
        setupView();
    }

    /**
     * Inflates the content layout by resource name, keeps references to its children, sets the
     * initial underline and error state, and installs the focus listener that drives the label
     * animation.
     */
    private void initViews(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the view is added below with match-parent width and
        // wrap-content height.
        View contentView = inflate.inflate(ResourceUtil.getLayoutId(context, "passport_view_v2_multi_type_edittext"), null, false);
        editText = (EditText)contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_ed_content"));
        btnContainer = (LinearLayout)contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_btn_content"));
        titleText = (TextView)contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_title"));
        hintText = (TextView)contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_ed_hint"));
        clearButton = (ImageView)contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_bt_clear"));
        pwdToggleButton = (ImageView)contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_bt_pwd_see"));
        userBtnText = (TextView)contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_user_btn"));
        userView = contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_user"));
        userLoadingView = contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_user_loading"));
        lineView = contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_edit_line"));
        errorView = contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_error"));
        errorText = (TextView)contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_error_txt"));
        errorIcon = contentView.findViewById(ResourceUtil.getId(context, "passport_view_multi_error_icon"));
        lineView.setBackgroundColor(lineNormalColor);
        // INVISIBLE rather than GONE keeps the error row's space reserved, so showing an error or
        // note does not shift the layout.
        errorView.setVisibility(INVISIBLE);

        addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hidePwdIconRes = ResourceUtil.getDrawableId(context, "passport_icon_v2_hint_psw");
        showPwdIconRes = ResourceUtil.getDrawableId(context, "passport_icon_v2_show_psw");

        // The caller's listener runs first, then the clear button and the floating label are
        // updated for the new focus state.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(focusChangeListener != null) {
                    focusChangeListener.onFocusChange(view, hasFocus);
                }
                // A newer focus change supersedes any queued retry; the handler re-reads the focus
                // when it fires anyway.
                handler.removeMessages(100);

                if(hasFocus) {
                    // On gaining focus the clear button appears only if there is already text.
                    if(clearAble) {
                        clearButton.setVisibility(editText.getText().length() > 0 ? VISIBLE : INVISIBLE);
                    }
                    // Without a hint string there is no floating label, so there is nothing to
                    // animate.
                    if(TextUtils.isEmpty(hintString)) {
                        return;
                    }
                    // Width is 0 before the first layout pass, when screen positions are not yet
                    // meaningful, so the animation is deferred through the handler.
                    if(hintText.getWidth() <= 0) {
                        handler.sendEmptyMessageDelayed(100, 100);
                    } else {
                        moveHintToTitle();
                    }
                } else {
                    if(clearAble) {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                    if(TextUtils.isEmpty(hintString)) {
                        return;
                    }
                    if(hintText.getWidth() <= 0) {
                        handler.sendEmptyMessageDelayed(100, 100);
                    } else {
                        moveTitleToHint();
                    }
                }
            }
        });
    }

    /**
     * Cancels both animators and any pending retry. Clearing hintString makes later focus changes
     * and setEditContent return before touching the labels.
     */
    public void destory() {
        try {
            if(hintAnimator != null) {
                hintAnimator.cancel();
                hintAnimator = null;
            }
            if(titleAnimator != null) {
                titleAnimator.cancel();
                titleAnimator = null;
            }
            handler.removeMessages(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hintString = null;
    }

    /**
     * With text present the hint is simply hidden. With an empty field the hint's screen centre
     * and size are measured against the title's, and over 200 ms the hint is translated and scaled
     * onto the title. When the animation ends the hint is hidden, its transforms are reset and the
     * title is shown in its place.
     */
    private void moveHintToTitle() {
        if(editText.getText().length() > 0) {
            hintText.setVisibility(View.INVISIBLE);
        } else {
            final int[] location = new int[2];

            hintText.getLocationOnScreen(location);
            final float width = hintText.getWidth();
            final float height = hintText.getHeight();
            final float centerX = location[0] + width / 2.0f;
            final float centerY = location[1] + height / 2.0f;

            titleText.getLocationOnScreen(location);
            final float twidth = titleText.getWidth();
            final float theight = titleText.getHeight();
            final float tcenterX = location[0] + twidth / 2.0f;
            final float tcenterY = location[1] + theight / 2.0f;

            // Checked before any scale is computed, since twidth / width and theight / height
            // would divide by zero.
            if((width <= 0) || (height <= 0)) {
                return;
            }

            ValueAnimator translateAni = ValueAnimator.ofFloat(0, 1.0f);
            translateAni.setDuration(200);
            translateAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float)animation.getAnimatedValue();
                    hintText.setTranslationX((tcenterX - centerX) * fraction);
                    hintText.setTranslationY((tcenterY - centerY) * fraction);
                    // Scale goes linearly from 1 to the size ratio. Example: a 200 px wide hint
                    // and a 100 px wide title give scaleX 1 at fraction 0, 0.75 at 0.5 and 0.5 at
                    // 1.
                    hintText.setScaleX((twidth / width - 1.0f) * fraction + 1.0f);
                    hintText.setScaleY((theight / height - 1.0f) * fraction + 1.0f);
                }
            });
            translateAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hintText.setVisibility(View.INVISIBLE);
                    hintText.setTranslationX(0);
                    hintText.setTranslationY(0);
                    hintText.setScaleX(1.0f);
                    hintText.setScaleY(1.0f);
                    titleText.setVisibility(View.VISIBLE);
                }
            });
            translateAni.start();

            // Stored so that a focus loss during the move can cancel it.
            hintAnimator = translateAni;
        }
    }

    /**
     * Reverse of moveHintToTitle. When the field has text, the title stays shown and nothing
     * animates. Otherwise the title is moved and scaled onto the hint's centre and size, then
     * hidden with its transforms reset, and the hint is shown.
     */
    private void moveTitleToHint() {
        if(editText.getText().length() > 0) {
            titleText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
        } else {
            // A visible hint means the view is already in the hint state or a hint-to-title
            // animation is still running, so that animation is cancelled and the hint state kept.
            if(hintText.getVisibility() == View.VISIBLE) {
                //has moved
                if(hintAnimator != null) {
                    hintAnimator.cancel();
                    hintAnimator = null;
                }
                hintText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                return;
            }

            final int[] location = new int[2];
            titleText.getLocationOnScreen(location);

            final float twidth = titleText.getWidth();
            final float theight = titleText.getHeight();

            // Guards the width / twidth and height / theight divisions below when the title has
            // not been laid out.
            if((twidth <= 0) || (theight <= 0)) {
                return;
            }

            final float tcenterX = location[0] + twidth / 2.0f;
            final float tcenterY = location[1] + theight / 2.0f;

            hintText.getLocationOnScreen(location);
            final float width = hintText.getWidth();
            final float height = hintText.getHeight();
            final float centerX = location[0] + width / 2.0f;
            final float centerY = location[1] + height / 2.0f;
            ValueAnimator translateAni = ValueAnimator.ofFloat(0, 1.0f);
            translateAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float)animation.getAnimatedValue();
                    // Offsets run from the title's centre toward the hint's centre, the mirror of
                    // the hint-to-title move.
                    titleText.setTranslationX((centerX - tcenterX) * fraction);
                    titleText.setTranslationY((centerY - tcenterY) * fraction);
                    titleText.setScaleX((width / twidth - 1.0f) * fraction + 1.0f);
                    titleText.setScaleY((height / theight - 1.0f) * fraction + 1.0f);
                }
            });
            translateAni.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    titleText.setVisibility(View.INVISIBLE);
                    titleText.setTranslationX(0);
                    titleText.setTranslationY(0);
                    titleText.setScaleX(1.0f);
                    titleText.setScaleY(1.0f);
                    hintText.setVisibility(View.VISIBLE);
                }
            });
            // Same 200 ms duration as the forward move.
            translateAni.setDuration(200);
            translateAni.start();

            // Kept for cancellation by destory and setEditContent.
            titleAnimator = translateAni;
        }
    }

    /**
     * Applies the attribute values to the children. The hint is drawn by hintText instead of the
     * EditText's own hint, so both labels get hintString and the title starts hidden.
     */
    private void setupView() {
        editText.setHint(null);
        if(!TextUtils.isEmpty(hintString)) {
            titleText.setText(hintString);
            titleText.setVisibility(View.INVISIBLE);
            hintText.setText(hintString);
            hintText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.INVISIBLE);
            hintText.setVisibility(View.INVISIBLE);
        }

        // When clearing is enabled the button is INVISIBLE rather than GONE, which keeps its space
        // so that toggling it with text does not move the input.
        clearButton.setVisibility(clearAble ? INVISIBLE : GONE);
        pwdToggleButton.setVisibility(GONE);
        userView.setVisibility(userBtnAble ? VISIBLE: GONE);
        // Only type 2 shows the password toggle; it starts with the hide icon, which matches
        // pwdVisible being false.
        if(0 == inputType) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if(1 == inputType) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if(2 == inputType) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdToggleButton.setVisibility(VISIBLE);
            pwdToggleButton.setImageResource(hidePwdIconRes);
        }
        // In mode 1 the button container is always visible; in any other mode afterTextChanged
        // shows it only while there is text.
        if(stateMode == 1) {
            btnContainer.setVisibility(VISIBLE);
        } else {
            btnContainer.setVisibility(INVISIBLE);
        }

        // Replaces any existing input filters with a single length cap.
        if(maxLength != -1) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // This object is the watcher, so every edit runs onTextChanged (clearing errors) and
        // afterTextChanged (visibility updates).
        editText.addTextChangedListener(this);
        if(backgroundRes > 0) {
            this.setBackgroundResource(backgroundRes);
        }

        // textSize is already in pixels, hence the PX unit.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text triggers the watcher, which hides the clear button, hides the
                // container in mode 0 and clears any error.
                editText.setText("");
            }
        });
        pwdToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips pwdVisible; the show icon is displayed while the text is readable
                // and the hide icon while it is masked.
                if(pwdVisible) {
                    pwdToggleButton.setImageResource(hidePwdIconRes);
                    pwdVisible = false;
                    setEditTextInputType(false);
                } else {
                    pwdToggleButton.setImageResource(showPwdIconRes);
                    pwdVisible = true;
                    setEditTextInputType(true);
                }
            }
        });

        // A configured note is shown in the error row from the start.
        updateNote();
    }

    /**
     * Reuses the error row to show the note in noteColor with the error icon gone. With no note it
     * leaves the row's visibility as it is, so after hideError the row stays invisible.
     */
    private void updateNote() {
        if(!TextUtils.isEmpty(noteText)) {
            errorText.setText(noteText);
            errorText.setTextColor(noteColor);
            errorIcon.setVisibility(GONE);
            errorView.setVisibility(VISIBLE);
        }
    }

    /**
     * The user button is shown only when userBtnAble is true; callers set its text and click
     * handling through this reference.
     */
    public TextView getUserBtn() {
        return userBtnText;
    }

    public View getUserBtn1Loading() {
        return userLoadingView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Any edit clears a displayed error, which also restores the note if one is set.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        hideError();
    }

    /**
     * Added views live in the container whose visibility follows stateMode, so in mode 0 they
     * appear only while there is text.
     */
    public void addBtnView(View view, LinearLayout.LayoutParams layoutParams) {
        btnContainer.addView(view, layoutParams);
    }

    /**
     * Colours the error row, underline, title and hint with errorColor. This lasts until the next
     * text change or a hideError call.
     */
    public void showError(String text) {
        errorView.setVisibility(VISIBLE);
        errorText.setText(text);
        errorText.setTextColor(errorColor);
        errorIcon.setVisibility(VISIBLE);
        lineView.setBackgroundColor(errorColor);
        titleText.setTextColor(errorColor);
        hintText.setTextColor(errorColor);
    }

    /**
     * Restores the underline to lineNormalColor and both labels to hintColor, then shows the note
     * again if one is set.
     */
    public void hideError() {
        errorView.setVisibility(INVISIBLE);
        lineView.setBackgroundColor(lineNormalColor);
        titleText.setTextColor(hintColor);
        hintText.setTextColor(hintColor);
        updateNote();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only mode 0 ties the button container to whether the field is empty.
        if(stateMode == 0) {
            if(s.length() > 0) {
                btnContainer.setVisibility(VISIBLE);
            } else {
                btnContainer.setVisibility(INVISIBLE);
            }
        }
        if(clearAble) {
            clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Replaces any previously set editor action listener along with the IME options.
     */
    public void addEditActionListener(int imeOptions, TextView.OnEditorActionListener listener) {
        editText.setImeOptions(imeOptions);
        editText.setOnEditorActionListener(listener);
    }

    /**
     * HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod masks it.
     * Afterwards the cursor is placed at the end of the text.
     */
    private void setEditTextInputType(boolean showText) {
        if (showText) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(editText.getText().length());
    }

    public String getEditContent() {
        return editText != null ? editText.getText().toString() : "";
    }

    /**
     * Sets the text and, for non-empty content, cancels both animations and the pending retry,
     * then snaps straight to the title state without animating. Null or empty content only sets
     * the text and leaves the labels as they are.
     */
    public void setEditContent(String content) {
        if(editText != null) {
            editText.setText(content);
            if(content != null && content.length() > 0) {
                try {
                    if(hintAnimator != null) {
                        hintAnimator.cancel();
                        hintAnimator = null;
                    }
                    if(titleAnimator != null) {
                        titleAnimator.cancel();
                        titleAnimator = null;
                    }
                    handler.removeMessages(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no hint string neither label is ever shown, so there is no label state to
                // fix.
                if(TextUtils.isEmpty(hintString)) {
                    return;
                }

                hintText.setVisibility(View.INVISIBLE);
                hintText.setTranslationX(0);
                hintText.setTranslationY(0);
                hintText.setScaleX(1.0f);
                hintText.setScaleY(1.0f);

                titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Setting an OnFocusChangeListener directly on the returned EditText would replace the one
     * that drives the label animation; use setEditFocusChangeListener instead.
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * The listener is stored and called from the internal focus listener before the label and
     * clear-button updates.
     */
    public void setEditFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }
}
