/*
 * Shows why a device bind failed, chosen by the integer errnum extra. From that number it sets the
 * title, message, button text and which help widgets appear, and it also picks the FAQ page the
 * help link opens. onCreate resolves the texts from two string arrays and the intent, then
 * initView applies them along with per-code visibility. The main button and the back key share
 * goBack, which returns to StartScanningActivity when the LocalVariable setToBind flag is set and
 * otherwise just closes.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;

/**
 *         绑定失败
 */
public class BindFailActivity extends BaseActivity implements View.OnClickListener{

    private int errnum;
    private String errtitle;
    private String btndesc;
    private String errmsg;
    private Button sureBtn;
    private TextView tv_rescancode;

    private TextView bindtitle;
    private TextView binddesc;
    private TextView bindfailques;

    /**
     * Loaded from resources in every onCreate; as public static fields, the last loaded arrays
     * stay reachable from other classes.
     */
    public static String[] bindErrorTitle,bindErrorMsg;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.bindfail);
        TracLog.sendPing("waitbind", "auto", "waitbindtimeout");
        setTitleLeftIv(R.drawable.btn_left, this);

        setTitleTv(getString(R.string.tv_scan_result));

        // Fallback texts used when errnum is past the end of the title array and no code-12
        // message applies.
        errtitle = getString(R.string.tv_bind_failed);
        errmsg = getString(R.string.tv_bind_failed);
        bindErrorTitle = getResources().getStringArray(R.array.binderrtitle);
        bindErrorMsg = getResources().getStringArray(R.array.binderrmsg);

        Intent it = super.getIntent();
        // A missing extra gives 0, which selects the first array entry.
        errnum=it.getIntExtra("errnum",0);
        // Both arrays are indexed by errnum, so the message array must be at least as long as the
        // title array. Code 12 reaches the next branch only when the title array has 12 or fewer
        // entries; it then uses a fixed title and the errmsg extra, if that extra is not blank.
        if(errnum < bindErrorTitle.length) {
            errtitle = bindErrorTitle[errnum];
            errmsg = bindErrorMsg[errnum];
        }else if(errnum==12){
            String errmsg2=it.getStringExtra("errmsg");
            if(!StringUtils.isBlank(errmsg2)){
                errtitle="二维码无效";
                errmsg=errmsg2;
            }
        }

        // Codes 4, 5 and 6 label the button for rebinding; every other code labels it for
        // rescanning.
        if(errnum==5 || errnum==4){  //重新绑定
            btndesc=getString(R.string.tv_rebind);
        }else if(errnum==6){
            btndesc=getString(R.string.tv_rebind);

        }else{
            btndesc=getString(R.string.tv_rescan);
        }
        initView();
    }

    private void initView(){

        sureBtn = (Button) findViewById(R.id.surebtn);
        sureBtn.setOnClickListener(this);
        tv_rescancode = (TextView) findViewById(R.id.tv_rescancode);
        bindtitle=(TextView) findViewById(R.id.bindtitle);
        bindtitle.setText(errtitle);
        binddesc=(TextView) findViewById(R.id.binddesc);
        binddesc.setText(errmsg);
        sureBtn.setText(btndesc);
        bindfailques=(TextView)findViewById(R.id.ques);
        bindfailques.setOnClickListener(this);

        // Code 3 hides the button, the rescan text and the help link, leaving only the title and
        // message.
        if(errnum==3){

            sureBtn.setVisibility(View.INVISIBLE);
            tv_rescancode.setVisibility(View.INVISIBLE);
            bindfailques.setVisibility(View.INVISIBLE);

        }else if(errnum==6) {

            bindfailques.setVisibility(View.INVISIBLE);
        }else if(errnum==7){

            // Code 7 hides the button and rescan text, and turns the help link into a
            // contact-support text.
            sureBtn.setVisibility(View.INVISIBLE);
            tv_rescancode.setVisibility(View.INVISIBLE);
            bindfailques.setText(R.string.contactCustomer);

        }else{
            // Code 10 shows a join-family title with no help link; other codes show both button
            // and link, with custom link text for codes 4 and 0.
            if(errnum==10){
                setTitleTv(getString(R.string.tv_join_family));
                bindfailques.setVisibility(View.INVISIBLE);
            }else {
                if(errnum==4) {
                    bindfailques.setText(R.string.bindfailquess);
                }else if(errnum==0){
                    bindfailques.setText(R.string.codeno);
                }
                sureBtn.setVisibility(View.VISIBLE);
                bindfailques.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_base_title_left_iv) {
            finish();
        } else if (id == R.id.surebtn) {
            goBack();
        }else if (id == R.id.ques) {
            TracLog.opClick("question", "qrcode");
            //常见问题列表

            Intent it=new Intent(this, HowDownAppActivity.class);
            it.putExtra("title",getString(R.string.tv_question_list));

            // The FAQ page follows the same codes: 0 and 4 get their own pages, and every other
            // code gets the general one.
            if(errnum==0){
                it.putExtra("url", "http://help.example/web/faqnew/question_2_0_0.html");
            }else if(errnum==7){
                it.putExtra("url", "http://help.example/web/faqnew/question.html");
            }else if(errnum==4){
                it.putExtra("url", "http://help.example/web/faqnew/question_1_0_5.html");
            }else {
                it.putExtra("url", "http://help.example/web/faqnew/question.html");
            }
            startActivity(it);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does the same as the main button, and the key is consumed.
            goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack(){
        // When the flag is set, the scan start screen opens before this one closes; otherwise
        // closing returns to whatever screen is underneath.
        if(LocalVariable.getInstance().getSetToBind()){ //跳到开始绑定页
            startActivity(new Intent(this, StartScanningActivity.class));
            finish();
        }else{
            finish();
        }
    }

}
