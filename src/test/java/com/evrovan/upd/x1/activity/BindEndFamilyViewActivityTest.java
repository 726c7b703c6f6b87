package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.dataManager.BaseHttpManager;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The end of binding: the family the server now has, then home. */
@RunWith(RobolectricTestRunner.class)
public class BindEndFamilyViewActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheBoundFamilyThenLeadsHome() throws Exception {
        Host.answer(data.getRoot(), "user/info/get.do", ("{\"code\":200,\"data\":{\"permission\":\"1\",\"profile_completed\":1,\"timo_binded\":1,"
                + "\"phone\":\"13800000000\",\"profile\":{\"user_id\":\"10001\",\"name\":\"Dad\",\"gender\":\"1\"},"
                + "\"families\":[{\"id\":\"20001\",\"members\":["
                + "{\"user_id\":\"10001\",\"name\":\"Dad\",\"gender\":\"1\",\"role_type\":2,\"role_name\":\"Father\"},"
                + "{\"user_id\":\"30001\",\"name\":\"Xiaoming\",\"gender\":\"1\",\"role_type\":1,\"binded\":\"1\"}]}]}}")
                );
        Process server = Host.startServer(data.getRoot());
        try {
            Host.useServer("127.0.0.1");
            Host.start();
            BaseHttpManager.lv = LocalVariable.getInstance();
            Constants.aui = new AllUserInfo();
            LocalVariable.getInstance().setToken("example-token");

            BindEndFamilyViewActivity activity = Robolectric.buildActivity(BindEndFamilyViewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BindEndFamilyViewActivity.class)).setup().get();
            View end = activity.findViewById(R.id.endbtn);
            for (int i = 0; i < 50 && !end.isEnabled(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue(end.isEnabled());
            assertTrue(shows(activity.findViewById(R.id.babylistlayout), "Xiaoming"));

            Finger.tap(end);
            assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        } finally {
            server.destroy();
            server.waitFor();
            Constants.aui = new AllUserInfo();
        }
    }
}
