/*
 * Shows a notice dialog whose message is a tip supplied by the caller. A caller gets an instance
 * bound to an Activity through newInstance and then calls execute. execute passes the tip to
 * CommonDialog with no title and a button label read from string resources. Neither dialog
 * callback does anything, so the dialog only informs the user.
 */
package com.evrovan.upd.x1.manager;

import android.app.Activity;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.StringUtils;

public class FirmwareLowDialogManager {

    private Activity act;

    private FirmwareLowDialogManager(Activity act){
        this.act = act;
    }



    public enum Type{
        wifi,
        game,
        contact_filter_closed,
        sms_upload_switch,
        auto_answer_call,
        shortcut_phrase,
        scene_not_support,
        scene_holiday_off,
        cloud_image,
        friend_radar_switch,
        teemoHeadLine,
        filter_strange_message,
        pet_switch,
        qq_switch,
        dial_pad_switch,
        daily_practice_remind_switch,
        app_store_passwd_switch
    }

    public static FirmwareLowDialogManager newInstance(Activity act){
        return new FirmwareLowDialogManager(act);
    }


    public void execute(String tip){
        showDialogForWifiGameCall(tip);
    }

    /**
     * The StringBuffer only copies the tip, so the shown message equals the tip. Because both
     * callbacks are empty, closing the dialog triggers nothing further.
     */
    private void showDialogForWifiGameCall(String tip) {
        StringBuffer sb = new StringBuffer();
        sb.append(tip);
        CommonDialog.showDialog(act, null, sb.toString(), StringUtils.getString(R.string.tv_upgrade_watch_firmware), new CommonDialog.CallBack() {

            @Override
            public void ok() {

            }

            @Override
            public void cancel() {
            }
        });
    }



}
