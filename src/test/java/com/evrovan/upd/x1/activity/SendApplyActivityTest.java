package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.upd.x1.bean.AppLoginBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendApplyActivityTest {

    private static void login(String familyId) {
        AppLoginBean bean = new Gson().fromJson("{\"family_id\":\"" + familyId + "\"}", AppLoginBean.class);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("com.evrovan.x1.tcp.action.LOGIN").putExtra("applogin", bean));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A LOGIN with family "0" keeps waiting; one with a real family moves on to the family screen. */
    @Test
    public void loginWithAFamilyMovesOn() {
        Host.start();
        SendApplyActivity activity = Robolectric.buildActivity(SendApplyActivity.class,
                new Intent().putExtra("baby_name", "Lily")).setup().get();
        login("0");
        assertNull(shadowOf(activity).getNextStartedActivity());
        login("7");
        assertEquals(BindEndFamilyViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
