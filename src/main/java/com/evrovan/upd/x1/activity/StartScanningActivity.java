/*
 * Entry screen for binding a device. It offers camera scanning, joining by invitation code and two
 * help links. Its layout and back behaviour depend on LocalVariable's set-to-bind flag: when the
 * flag is set, the join and alternative-binding views are hidden and back simply finishes the
 * screen; otherwise back calls exit. A logout entry appears in the title bar only while no local
 * family id is stored, and it opens the page address the server returns. All clicks route through
 * the single onClick switch on view id.
 */
package com.evrovan.upd.x1.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HomeMoreHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.TracLog;

public class StartScanningActivity extends BaseActivity implements
		View.OnClickListener {

	private LocalVariable lv = LocalVariable.getInstance();
	private Button btn_join;
	private LinearLayout join;
	private LinearLayout buffer;
	private TextView noBoot;
	private TextView noSpecTextView;

	private TextView tv_or;

	private TextView tv_bindFamily;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startscanning);
		setTitleLeftIv(R.drawable.btn_left, this);
		
		setTitleTv(getString(R.string.tv_bindTimo));
		join = (LinearLayout) findViewById(R.id.join);
		buffer = (LinearLayout) findViewById(R.id.buffer);
		
		tv_or = (TextView) findViewById(R.id.or);
		tv_bindFamily = (TextView) findViewById(R.id.bindf);
		// With set-to-bind true, the join and buffer blocks are GONE and take no space. The "or"
		// and bind-family texts are INVISIBLE, so they still hold their place in the layout.
		if (lv.getSetToBind()) {
			join.setVisibility(View.GONE);
			buffer.setVisibility(View.GONE);
			tv_bindFamily.setVisibility(View.INVISIBLE);
			tv_or.setVisibility(View.INVISIBLE);
		} else {
			join.setVisibility(View.VISIBLE);
			buffer.setVisibility(View.VISIBLE);
		}
		
		// The title-bar logout entry is added only when no family id is stored locally.
		if (TextUtils.isEmpty(LocalVariable.getInstance().getLocalFamilyId())) {
			setTitleRightTv(R.string.writeoff,new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HomeMoreHttpManager.sogouLogout(new HttpListener() {

						@Override
						public void onSuccess(Object... t) {
							// The first callback argument is taken as the page address. An empty
							// or null address opens nothing, and onFailure ignores errors
							// entirely.
							String url = (String)t[0];
							if (!TextUtils.isEmpty(url)) {
								try {
									Intent intent = new Intent(StartScanningActivity.this, HowDownAppActivity.class);
									intent.putExtra("title","注销");
									intent.putExtra("url",url);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}		
						}
						
						@Override
						public void onFailure(Object... t) {
						}
					});
				}
			});
		}
		noBoot = (TextView) findViewById(R.id.ques);
		noBoot.setOnClickListener(this);
		noSpecTextView = (TextView) findViewById(R.id.insnohere);
		noSpecTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title-bar back icon follows the same rule as the hardware back key, through goBack.
		case R.id.activity_base_title_left_iv:

			goBack();
			break;
			case R.id.scantimo:
				// The scanner opens only after camera permission is granted. Both asking again and
				// refusal just show the same notice dialog.
				checkPermission(Manifest.permission.CAMERA, new PermissionUtils.PermissionListener() {
					@Override
					public void accept() {
						Intent intent = new Intent(StartScanningActivity.this, ScanActivity.class);
						startActivity(intent);
					}
					
					@Override
					public void ask(String p1) {
						CommonDialog.showKnowDialog(StartScanningActivity.this,"扫描需要使用相机权限,请进行授权");					}
					
					@Override
					public void refuse(String p1) {
						CommonDialog.showKnowDialog(StartScanningActivity.this,"扫描需要使用相机权限,请进行授权");
					}
				});
				break;
		case R.id.btn_join:
			Intent intent = new Intent(this, InputInvitationCodeActivity.class);
			startActivity(intent);
			break;

		case R.id.insnohere:
		case R.id.ques:
            TracLog.opClick("question", "qrcode");
            // intent was declared in the btn_join case; all cases share one switch scope, so it is
            // reassigned here. Both the insnohere and ques texts log the click and open the same
            // help page.
            intent = new Intent(this, HowDownAppActivity.class);
            intent.putExtra("url", "http://faq.example/web/faqnew/question_1_0_5.html");
            intent.putExtra("title", getString(R.string.tv_question_list));
            startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default handling does not run in addition to
		// goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void goBack() {
		// With set-to-bind true only this screen closes; otherwise exit(this) from BaseActivity is
		// used.
		if (LocalVariable.getInstance().getSetToBind()) {
			finish();
		} else {
			exit(this);
		}
	}
}
