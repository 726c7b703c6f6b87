/*
 * Stand-in for the passport SDK's sign-in screen (the passport sign-in service is not rebuilt).
 * It signs in with the user id and passport token that the person running the app gives: the
 * intent extras "userid" and "token" (of this screen, or of the activity that calls login), else
 * the system properties passport.userid and passport.token. The listener gets {"userid", "sgid"}
 * (sgid: the passport token) as after a passport sign-in; the screen stays until the app finishes
 * it, or closes at once with onFail when no id or token was given.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginV2Activity extends Activity {
    public static final String EXTRA_USER_ID = "userid";
    public static final String EXTRA_TOKEN = "token";

    private static IResponseUIListener sListener;

    public static void login(Context context, IResponseUIListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, LoginV2Activity.class);
        if (context instanceof Activity) {
            Intent from = ((Activity) context).getIntent();
            if (from != null) {
                intent.putExtra(EXTRA_USER_ID, from.getStringExtra(EXTRA_USER_ID));
                intent.putExtra(EXTRA_TOKEN, from.getStringExtra(EXTRA_TOKEN));
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IResponseUIListener listener = sListener;
        sListener = null;
        String userId = given(EXTRA_USER_ID, "passport.userid");
        String sgid = given(EXTRA_TOKEN, "passport.token");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sgid)) {
            if (listener != null) {
                listener.onFail(-1, "no user id and token given");
            }
            finish();
            return;
        }
        if (listener != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("userid", userId);
                json.put("sgid", sgid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onSuccess(json);
        }
    }

    private String given(String extra, String property) {
        String value = getIntent().getStringExtra(extra);
        return TextUtils.isEmpty(value) ? System.getProperty(property) : value;
    }
}
