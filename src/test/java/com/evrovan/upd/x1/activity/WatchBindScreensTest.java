package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.views.TextViewWithClean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The screens of binding a watch: from the prompt to join a family to the bound family. */
@RunWith(RobolectricTestRunner.class)
public class WatchBindScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void startApp() {
        try {
            Host.useServer("127.0.0.1"); // what the screens send stays on this machine
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Host.start();
        Constants.aui = new AllUserInfo();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intentFor(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void joinFamilyYesLeadsToTheBindGuideAndNoToScanning() {
        JoinFamilyActivity activity = open(JoinFamilyActivity.class, intentFor(JoinFamilyActivity.class));
        Finger.tap(activity.findViewById(R.id.yes));
        assertEquals(StartBindTimoActivity.class.getName(), next(activity));
        Finger.tap(activity.findViewById(R.id.no));
        assertEquals(StartScanningActivity.class.getName(), next(activity));
    }

    @Test
    public void bindGuideOpenTimoLeadsToScanning() {
        StartBindTimoActivity activity = open(StartBindTimoActivity.class, intentFor(StartBindTimoActivity.class));
        Finger.tap(activity.findViewById(R.id.opentimo));
        assertEquals(StartScanningActivity.class.getName(), next(activity));
    }

    @Test
    public void scanningOffersJoiningAndItsQuestionsPage() {
        StartScanningActivity activity = open(StartScanningActivity.class, intentFor(StartScanningActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.join).getVisibility());
        Finger.tap(activity.findViewById(R.id.ques));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HowDownAppActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://faq.example/web/faqnew/question_1_0_5.html", help.getStringExtra("url"));
    }

    @Test
    public void bindFailShowsTheErrorOfItsNumberAndItsHelpPage() {
        Activity activity = open(BindFailActivity.class, intentFor(BindFailActivity.class).putExtra("errnum", 4));
        String[] titles = activity.getResources().getStringArray(R.array.binderrtitle);
        assertEquals(titles[4], text(activity, R.id.bindtitle));
        assertEquals(activity.getString(R.string.tv_rebind), text(activity, R.id.surebtn));
        assertEquals(activity.getString(R.string.bindfailquess), text(activity, R.id.ques));

        Finger.tap(activity.findViewById(R.id.ques));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HowDownAppActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://help.example/web/faqnew/question_1_0_5.html", help.getStringExtra("url"));
    }

    @Test
    public void bindFailOfAnInvalidCodeShowsTheServerMessageBelowItsTitle() {
        Activity activity = open(BindFailActivity.class, intentFor(BindFailActivity.class)
                .putExtra("errnum", 12).putExtra("errmsg", "code expired"));
        assertEquals("二维码无效", text(activity, R.id.bindtitle));
        assertEquals("code expired", text(activity, R.id.binddesc));
        assertTrue(activity.findViewById(R.id.bindtitle).getBottom() <= activity.findViewById(R.id.binddesc).getTop());
    }

    @Test
    public void qrCodeDrawsTheCodeAndShowsTheSerial() {
        Activity activity = open(QrCodeActivity.class, intentFor(QrCodeActivity.class)
                .putExtra("timocode", "http://bind.example/q?c=1").putExtra("deviceid", "SN42"));
        assertTrue(text(activity, R.id.deviceid).endsWith(" SN42"));
        ImageView qr = activity.findViewById(R.id.qrcodeview);
        assertEquals(300, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void bindPromptCountsDownTheSecondsForTheWatch() throws InterruptedException {
        Activity activity = open(BindPromptActivity.class, intentFor(BindPromptActivity.class));
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(activity, R.id.tv_timeend);
        assertTrue(shown, shown.startsWith("请在  5") && !shown.startsWith("请在  60"));
    }

    @Test
    public void bindPhoneRefusesANumberThatIsNoMobileNumber() {
        Activity activity = open(BindPhoneActivity.class, intentFor(BindPhoneActivity.class));
        ((TextViewWithClean) activity.findViewById(R.id.page_input_phone_number_et)).getEditText().setText("12345");
        ((TextViewWithClean) activity.findViewById(R.id.page_input_verifycode_et)).getEditText().setText("123456");
        Finger.tap(activity.findViewById(R.id.page_input_phone_number_btn));
        TextView error = activity.findViewById(R.id.page_input_phone_number_error_tv);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.error_phone), error.getText().toString());
    }

    @Test
    public void qqBindPromptLeadsToQqBinding() {
        Activity activity = open(QQBindDialogActivity.class, intentFor(QQBindDialogActivity.class));
        assertEquals(activity.getString(R.string.qqbindfaildesc), text(activity, R.id.content));
        Finger.tap(activity.findViewById(R.id.okbtn));
        assertEquals(QQBindActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectBabiesNewBabyLeadsToTheBabyData() {
        Activity activity = open(SelectBabysActivity.class, intentFor(SelectBabysActivity.class).putExtra("product_version", 3));
        GridView grid = activity.findViewById(R.id.grid);
        Finger.tapItem(grid, grid.getAdapter().getCount() - 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetBabyDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("product_version", 0));
    }

    @Test
    public void bindPromptTakesTheWatchConfirmation() {
        Activity activity = open(BindPromptActivity.class, intentFor(BindPromptActivity.class));
        BindTimoConfirmBean confirm = new BindTimoConfirmBean();
        ReflectionHelpers.setField(confirm, "udid", "U42");
        activity.sendBroadcast(new Intent("com.evrovan.x1.tcp.action.BIND").putExtra("bindconfirm", confirm)
                .setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("U42", Constants.btcb.getUdid());
        Constants.btcb = new BindTimoConfirmBean();
    }

    @Test
    public void relationChoiceMarksTheParentPicked() {
        Activity activity = open(RelationShipActivity.class, intentFor(RelationShipActivity.class)
                .putExtra("baby_name", "Kiki").putExtra("code", "C1"));
        Finger.tap(activity.findViewById(R.id.mom));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mumbtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dadbtn).getVisibility());
        assertTrue(activity.findViewById(R.id.applybtn).isEnabled());
    }

    /** The custom role's OK takes no tap while the name is empty (the dialog stays); with a name typed it makes that the role. */
    @Test
    public void relationCustomRoleOkWaitsForAName() {
        Activity activity = open(RelationShipActivity.class, intentFor(RelationShipActivity.class).putExtra("code", "C1"));
        Finger.tap(activity.findViewById(R.id.other));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.btn_ok);
        String refused = assertThrows("OK took a tap with no name", IllegalStateException.class, () -> Finger.tap(ok)).getMessage();
        assertTrue(refused, refused.contains("nothing there handles a tap"));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.relationname)).setText("Aunt");
        Finger.tap(ok);
        assertEquals("Aunt", ((TextView) activity.findViewById(R.id.rolename)).getText().toString());
    }

    /** The apply to join the family reaches the server (URLs' endpoints carry the address init() set). */
    @Test
    public void relationApplyIsSentWithTheRolePicked() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(RelationShipActivity.class, intentFor(RelationShipActivity.class).putExtra("code", "C1"));
            Finger.tap(activity.findViewById(R.id.dad));
            Finger.tap(activity.findViewById(R.id.applybtn));
            String sent = Host.sent(data.getRoot(), "/timo/bind/apply.do");
            assertTrue(sent, sent.contains("code=C1") && sent.contains("role_name=爸爸"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The number and the code typed in the fields (which show what they ask for) are sent to bind. */
    @Test
    public void bindPhoneSendsTheNumberAndCodeTyped() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(BindPhoneActivity.class, intentFor(BindPhoneActivity.class));
            TextViewWithClean phone = activity.findViewById(R.id.page_input_phone_number_et);
            TextViewWithClean code = activity.findViewById(R.id.page_input_verifycode_et);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入手机号码", phone.getEditText().getHint().toString());
            assertTrue(code.getEditText().getWidth() > 100);
            phone.getEditText().setText("13800138000");
            code.getEditText().setText("123456");
            Finger.tap(activity.findViewById(R.id.page_input_phone_number_btn));
            String sent = Host.sent(data.getRoot(), "/phone/bind/confirm.do");
            assertTrue(sent, sent.contains("phone=13800138000") && sent.contains("code=123456"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void babyPhoneBindingAsksForTheCode() {
        Activity activity = open(BindPhoneBabyActivity.class, intentFor(BindPhoneBabyActivity.class).putExtra("user_id", "9"));
        ((TextViewWithClean) activity.findViewById(R.id.page_input_phone_number_et)).getEditText().setText("13800138000");
        ((TextViewWithClean) activity.findViewById(R.id.page_input_verifycode_et)).getEditText().setText(" "); // enables the button
        Finger.tap(activity.findViewById(R.id.page_input_phone_number_btn));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInPhoneRefusesANumberThatIsNoMobileNumber() {
        Activity activity = open(InputPhoneNumberActivity.class, intentFor(InputPhoneNumberActivity.class));
        ((TextViewWithClean) activity.findViewById(R.id.page_input_phone_number_et)).getEditText().setText("           "); // 11 long: the button takes it
        Finger.tap(activity.findViewById(R.id.page_input_phone_number_btn));
        assertEquals("请输入正确的手机号", text(activity, R.id.page_input_phone_number_error_tv));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** A valid number's submit returns at once with the loading shown, and the server's answer (a new number) then opens the code page. */
    @Test
    public void signInPhoneAsksTheServerWithoutHoldingTheScreen() throws Exception {
        Host.answer(data.getRoot(), "register/mobile/exist.do", "{\"code\":200,\"data\":{\"existed\":0}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Activity activity = open(InputPhoneNumberActivity.class, intentFor(InputPhoneNumberActivity.class));
            ((TextViewWithClean) activity.findViewById(R.id.page_input_phone_number_et)).getEditText().setText("13800138000");
            Finger.tap(activity.findViewById(R.id.page_input_phone_number_btn));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_container).getVisibility());
            assertEquals(null, shadowOf(activity).peekNextStartedActivity());
            for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(InputVerifyCodeActivity.class.getName(), next(activity));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void qqWebLoginHandsBackTheCodeOfTheRedirect() {
        Activity activity = open(QQWebLoginActivity.class, intentFor(QQWebLoginActivity.class)
                .putExtra("title", "QQ").putExtra("url", "http://127.0.0.1/qqlogin"));
        WebView web = webViewIn(activity.getWindow().getDecorView());
        assertEquals("http://127.0.0.1/qqlogin", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "timo://qqbind?code=ABC");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ABC", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void scanWithoutAResultSaysSoAndCloses() {
        ScanActivity activity = open(ScanActivity.class, intentFor(ScanActivity.class));
        activity.onScanQRCodeSuccess("");
        assertEquals("没有扫描出结果", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The camera sees a watch's QR picture: its code (after the last '?') is sent to bind. */
    @Test
    public void scanOfAQrPictureSendsItsCodeToBind() throws Exception {
        Files.copy(new File("stubs/backend/scan/camera.png").toPath(), new File(data.getRoot(), "camera.png").toPath());
        System.setProperty("phone.data", data.getRoot().getPath());
        Process server = Host.startServer(data.getRoot());
        try {
            open(ScanActivity.class, intentFor(ScanActivity.class));
            String sent = Host.sent(data.getRoot(), "/timo/bind/request.do");
            assertTrue(sent, sent.contains("code=K7Q2X9"));
        } finally {
            System.clearProperty("phone.data");
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void scanningJoinAsksTheInvitationCode() {
        StartScanningActivity activity = open(StartScanningActivity.class, intentFor(StartScanningActivity.class));
        Finger.tap(activity.findViewById(R.id.btn_join));
        assertEquals(InputInvitationCodeActivity.class.getName(), next(activity));
    }

    @Test
    public void scanBackClosesTheScanner() {
        ScanActivity activity = open(ScanActivity.class, intentFor(ScanActivity.class));
        Finger.tap(activity.findViewById(R.id.left_btn));
        assertTrue(activity.isFinishing());
    }

    /** The title bar's back arrow closes the scanner. */
    @Test
    public void scanTitleBackArrowClosesTheScanner() {
        ScanActivity activity = open(ScanActivity.class, intentFor(ScanActivity.class));
        Finger.tap(activity.findViewById(R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
    }
}
