/*
 * Builds an input row of an optional leading icon, a single-line text field and a clear button,
 * laid out horizontally in that order. The view's tag string configures the field: its first
 * underscore-separated part becomes the hint and its second can switch to password or phone input.
 * A text watcher shows the clear button while the field has text and toggles an optional external
 * prompt view, and tapping the button empties the field.
 */
package com.evrovan.upd.x1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.utils.Utils;

public class TextViewWithClean extends LinearLayout {

	private ImageView mHeaderView; // 图片
	private EditText mEditText; // 输入框
	private ImageView mCleanView; // 删除
	private LayoutParams mEditTextParams;
	private LayoutParams mCleanViewParams;
	private Context mContext;
	private boolean showCleanView = true;
	private TextView tv_point;// 根据情况是否需要显示输入框内提示语

	public TextViewWithClean(Context context) {
		super(context);
		init(context, null);
	}

	public TextViewWithClean(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TextViewWithClean(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context, attrs);
	}

	public void setBackground() {
		setBackgroundColor(getResources().getColor(R.color.transparent));
	}

	@SuppressLint("ResourceAsColor")
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		setOrientation(HORIZONTAL);

		setPadding(0, 0, 0, 0);

		// Reading the styleable with null attrs, as the one-argument constructor passes, yields
		// defaults, so the background is then the drawable.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewWithClean);

		// first attribute of the styleable: transparent background
		boolean isTransparent = a.getBoolean(0, false);

		if (isTransparent) {
			setBackgroundColor(getResources().getColor(R.color.transparent));
		} else {
			setBackgroundResource(R.drawable.activity_regist_bg_et);
		}

		// Children must exist before listeners are attached, since initListeners dereferences both
		// the clear button and the text field.
		initViews(attrs);
		initListeners();

		a.recycle();
	}

	public EditText getEditText() {
		return mEditText;
	}

	public ImageView getImageView() {
		return mCleanView;
	}

	private void initViews(AttributeSet attrs) {
		initHeaderView();
		initEditText(attrs);
		initCleanView();
	}

	private void initHeaderView() {
		mHeaderView = new ImageView(mContext);
		LayoutParams headerViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		headerViewParams.gravity = Gravity.CENTER_VERTICAL;
		mHeaderView.setPadding(Utils.dip2px(mContext, 10), 0,
				Utils.dip2px(mContext, 0), 0);
		mHeaderView.setVisibility(View.INVISIBLE);
		addView(mHeaderView, headerViewParams);
	}

	@SuppressLint("NewApi")
	private void initEditText(AttributeSet attrs) {
		mEditText = new EditTextPasteListener(mContext);

		// Width 0 with weight 1 below makes the field take all width left over by the icon and the
		// clear button.
		mEditTextParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);

		mEditText.setBackgroundDrawable(null);
		mEditText.setSingleLine(true);
		mEditText.setEllipsize(TextUtils.TruncateAt.END);
		mEditText.setTextColor(Color.parseColor("#7B7B7B"));
		mEditText.setTextSize(15);
		mEditText.setPadding(Utils.dip2px(mContext, 9),
				Utils.dip2px(mContext, 5), 0, Utils.dip2px(mContext, 5));
		mEditText.setGravity(Gravity.CENTER_VERTICAL);
		mEditText.setHintTextColor(Color.parseColor("#b2b2b2"));

		mEditTextParams.weight = 1;
		mEditTextParams.gravity = Gravity.CENTER;
		addView(mEditText, mEditTextParams);
		 // The tag comes from the XML attributes applied by the superclass constructor; a tag such
		 // as "Password_psw" gives hint "Password" and password input, while one with no
		 // underscore only sets the hint.
		 if(null==getTag())return;
		String[] tags = getTag().toString().split("_");
		  if(null==tags){
			  return;
		  }
		if (tags.length > 0) {
			mEditText.setHint(tags[0]);
		}

		if (tags.length > 1) {
			if ("psw".equals(tags[1])) {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT
			               | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else if("phone".equals(tags[1])){
				mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
				// Only the phone variant copies its marker onto the field's own tag.
				mEditText.setTag(tags[1]);
			}
		}

	}

	public void setText(String text) {
		// Making the field focusable and selecting at the end leaves the cursor after the new
		// text, e.g. after the fifth character for "hello".
		mEditText.setText(text);
		mEditText.setFocusable(true);
		mEditText.setSelection(mEditText.getText().length());
	}

	public void addTextChangedListener(TextWatcher watcher) {
		if (mEditText == null) {
			return;
		}
		mEditText.addTextChangedListener(watcher);
	}

	public String getEditString() {
		if (mEditText == null) {
			return null;
		}
		return mEditText.getText().toString();
	}

	private void initCleanView() {
		mCleanView = new ImageView(mContext);
		mCleanViewParams = new LayoutParams(
				DensityUtil.dip2px(40), LayoutParams.MATCH_PARENT);
		mCleanView.setImageResource(R.drawable.btn_clear);
		mCleanView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mCleanViewParams.gravity = Gravity.CENTER_VERTICAL;
		mCleanView.setPadding(Utils.dip2px(mContext, 5),
				Utils.dip2px(mContext, 5), Utils.dip2px(mContext, 15),
				Utils.dip2px(mContext, 5));
		// Starts hidden but keeps its 40 dp slot, so the field's width does not jump when the
		// button appears.
		mCleanView.setVisibility(View.INVISIBLE);
		addView(mCleanView, mCleanViewParams);
		
	}

	public void setHeaderViewImageResource(int resId) {
		mHeaderView.setVisibility(View.VISIBLE);
		// setPadding takes raw pixels, so this 15 is not scaled by density, unlike the
		// dip-converted paddings elsewhere.
		this.setPadding(15, 0, 0, 0);
		mHeaderView.setImageResource(resId);
	}

	private void initListeners() {
		mCleanView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With the button disabled it is set GONE, giving its slot back to the field, and
				// the prompt is hidden whatever the text.
				if (!showCleanView) {
					if (tv_point != null) {
						tv_point.setVisibility(View.INVISIBLE);
					}
					mCleanView.setVisibility(View.GONE);
					return;
				}
				// Empty text hides the button but keeps its space and brings back the external
				// prompt, so the prompt acts as a placeholder.
				if (s.length() > 0) {
					if (tv_point != null) {
						tv_point.setVisibility(View.INVISIBLE);
					}
					mCleanView.setVisibility(View.VISIBLE);
				} else {
					if (tv_point != null) {
						tv_point.setVisibility(View.VISIBLE);
					}
					mCleanView.setVisibility(View.INVISIBLE);
				}

			}
		});

	}

	/**
	 * Takes effect only on the next text change, since visibility is updated solely in
	 * afterTextChanged.
	 */
	public void setShowCleanView(boolean showCleanView) {
		this.showCleanView = showCleanView;

	}

	/**
	 * The prompt view is owned elsewhere; this class only toggles its visibility, and null is
	 * allowed.
	 */
	public void setShowPoint(TextView tv_point2) {
		tv_point = tv_point2;
	}
}
