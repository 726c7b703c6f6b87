package com.evrovan.upd.x1.fragment.timo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.activity.health_sport.sport.step.StepCountActivity;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The watch tab's health card of a watch with sport and health (its 26th and 27th feature flags). */
@RunWith(RobolectricTestRunner.class)
public class TimoHealthCardTest {
    private static final String PROFILE = "{\"code\":200,\"data\":{\"current_step\":1234,\"agree\":%d,"
            + "\"heartRate\":{\"stamp\":1765870000000,\"data\":78},\"pressure\":{\"stamp\":1765870000000,\"data\":45}}}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The card shows the watch's heart rate and pressure; once the sharing agreement shown with it is
     * agreed, the step tile opens the step screen. */
    @Test
    public void showsHeartRateAndPressureAndAfterTheAgreementTheSteps() throws Exception {
        Host.answer(data.getRoot(), "timo/status.do", "{\"code\":200,\"data\":{\"timos\":[{\"user_id\":\"30001\",\"name\":\"Xiaoming\","
                + "\"product_version\":12,\"device_auth\":[\"96\"],\"status_stamp\":1765870000000}]}}");
        Host.answer(data.getRoot(), "health/profile.do", String.format(PROFILE, 0));
        Host.answer(data.getRoot(), "health/agreement/update.do", String.format(PROFILE, 1));
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            System.loadLibrary("map"); // the home's map engine, which the app loads before home
            FamilyManager.currentUserId = null; // a new process: no watch chosen yet (a test before may have set one)
            Family.signIn(); // the signed-in family with watch 30001 (the test relied on one an earlier test left)
            Constants.aui.members.get(0).gender = "1";
            Constants.aui.deviceBeans.get(0).deviceauth = "00000000000000000000000001100000"; // sport and health, as status.do's ["96"]
            LocalVariable.getInstance().setToken("tok");
            LocalVariable.getInstance().saveStrSP("Permission", "1");
            LocalVariable.getInstance().saveShowGuide2(true);
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TextView heart = activity.findViewById(R.id.tv_heart_count);
            for (int i = 0; i < 80 && !"78".contentEquals(heart.getText()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("78", heart.getText().toString());
            assertEquals("45", ((TextView) activity.findViewById(R.id.tv_pressure_value)).getText().toString());

            Dialog agreement = ShadowDialog.getLatestDialog();
            Finger.tap(agreement.findViewById(R.id.mbtnAgree));
            for (int i = 0; i < 50 && !LocalVariable.getInstance().getMotionPolicyConfirm("30001"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Finger.tap(activity.findViewById(R.id.layout_sport_1));
            assertEquals(StepCountActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
