package com.evrovan.upd.x1.receiver;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.activity.DialogActivity;
import com.evrovan.upd.x1.bean.BasePageDataBean;
import com.evrovan.upd.x1.bean.TcpCommonBean;
import com.evrovan.upd.x1.bean.TcpWifiOprationBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /** A forced logout clears the session and opens the dialog that tells why. */
    @Test
    public void tcpLogoutClearsSessionAndShowsDialog() {
        Application app = Host.start();
        // a signed-in user has agreed to the policy, so the app has set up the call SDK (AppContext.initSDK)
        com.evrovan.upd.x1.jvideocall.JCManager.INSTANCE.get().initialize(app);
        LocalVariable lv = LocalVariable.getInstance();
        lv.setToken("tok");
        lv.saveStrSP("userid", "u1");
        lv.saveStrSP("udid", "device-1");

        new TcpReceiver().onReceive(app, new Intent("com.evrovan.x1.tcp.action.LOGOUT").putExtra("msg", "signed in elsewhere"));

        assertEquals("", lv.getToken());
        assertEquals("", lv.getStrSP("userid"));
        assertEquals("signed in elsewhere", lv.getStrSP("forcelogoutmsg"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("forcelogout", false));
        assertEquals("signed in elsewhere", shown.getStringExtra("msg"));
    }

    /** Only TCP error 91 marks the watch as bound elsewhere. */
    @Test
    public void tcpCommonError91MarksWatchBound() {
        Application app = Host.start();
        Constants.tmbinded = false;
        new TcpReceiver().onReceive(app, new Intent("com.evrovan.x1.tcp.action.COMMON_ERROR").putExtra("DATA", "{\"error_code\":90}"));
        assertFalse(Constants.tmbinded);
        new TcpReceiver().onReceive(app, new Intent("com.evrovan.x1.tcp.action.COMMON_ERROR").putExtra("DATA", "{\"error_code\":91}"));
        assertTrue(Constants.tmbinded);
        Constants.tmbinded = false;
    }

    /** Only the download saved for the configured version marks the package as downloaded. */
    @Test
    public void downloadOfTheConfiguredVersionIsRecorded() {
        Application app = Host.start();
        LocalVariable lv = LocalVariable.getInstance();
        lv.saveStrSP("user_config_info", "{\"android_version_latest\":{\"versionCode\":\"300\"}}");
        lv.saveLongSP("300_DownId", 12L);

        new DownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 11L));
        assertFalse(lv.getDownApk("300"));

        new DownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 12L));
        assertTrue(lv.getDownApk("300"));
        assertEquals(4, lv.getAutoUpdate("300"));
    }

    /** A common TCP message reaches the listener with its typed data; the refresh action calls refresh. */
    @Test
    public void tcpCommonMessageReachesListener() {
        Application app = Host.start();
        final List<Object> got = new ArrayList<>();
        TcpCommonReceiver receiver = TcpCommonReceiver.create(new TcpCommonReceiver.TcpCommonReceiverListener() {
            @Override
            public <T extends BasePageDataBean> void callback(T t, TcpCommonBean.Message message) {
                got.add(t);
            }

            @Override
            public void refresh() {
                got.add("refresh");
            }
        });
        IntentFilter filter = new IntentFilter("com.evrovan.x1.tcp.action.common");
        filter.addAction("com.evrovan.x1.tcp.action.refresh.APP");
        app.registerReceiver(receiver, filter);

        TcpCommonBean<TcpWifiOprationBean> bean = new Gson().fromJson(
                "{\"sub_type\":10,\"data\":{\"ssid\":\"home\",\"op_type\":1}}",
                new TypeToken<TcpCommonBean<TcpWifiOprationBean>>() { }.getType());
        app.sendBroadcast(new Intent("com.evrovan.x1.tcp.action.common").putExtra("common_bean", bean));
        app.sendBroadcast(new Intent("com.evrovan.x1.tcp.action.refresh.APP"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, got.size());
        assertNotNull(got.get(0));
        assertEquals("home", ((TcpWifiOprationBean) got.get(0)).getSsid());
        assertSame("refresh", got.get(1));
    }
}
