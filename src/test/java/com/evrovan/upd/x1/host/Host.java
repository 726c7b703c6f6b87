package com.evrovan.upd.x1.host;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.bumptech.glide.request.target.ViewTarget;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.TeemoServerType;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.tencent.map.geolocation.TencentLocationManager;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.dataManager.BaseHttpManager;
import com.facebook.soloader.SoLoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import backend.StandInServer;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * What Android's system does as the app starts and Robolectric leaves to its host (the application
 * is created lazily, robolectric.properties): HTTPS uses Android's own host name check (the JDK's
 * default refuses every name). A bindService call reaches the app's own service
 * (robolectric.bindRealServices, pom.xml). The phone is on Wi-Fi, and its media player plays any data
 * source the app gives it (a file, a URL of the stand-in server) as a sound of MEDIA_DURATION ms.
 * Its storage is mounted and has the free space of this machine's disk (StatFs). Its camera takes the
 * run's picture (PhoneCamera), its media store lists its photos (PhoneMediaStore), both from the run's
 * data folder (system property phone.data). The screen on top has window focus (WindowFocus), the clock
 * reads this machine's date, and the contacts provider keeps the app's contacts (PhoneContacts).
 * Tests of the app and the start (StartApp) begin with start(); taps go through Finger. With
 * watchesDial(DATA) a watch that the app tells over TCP that its call SDK is ready dials the app.
 */
public final class Host {
    static final String PACKAGE = "com.evrovan.upd.x1";
    /** How long every sound the media player is given lasts. */
    public static final int MEDIA_DURATION = 10000;

    private static String serverHost;
    /** This sandbox's copy of the app's native library is loaded (each sandbox has its own Host). */
    private static boolean nativeLoaded;
    /** The crash handler a process starts with; the app sets its own over it as it starts. */
    private static final Thread.UncaughtExceptionHandler PLATFORM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    private Host() {
    }

    /**
     * Creates the app (AppContext.onCreate), as a phone starts it. Each start is a new process: the
     * static state that a process would not keep (the crash handler the app chains its own to,
     * Glide's view tag, set once by AppContext; LocalVariable, which holds the previous start's
     * preferences, and the HTTP managers' copy of it) is reset.
     */
    public static Application start() {
        if (serverHost == null) {
            try {
                useServer("127.0.0.1"); // what the app sends stays on this machine
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        serverHost = null;
        if (!nativeLoaded) {
            // utils/NativeUtils's library in this sandbox too (one of another graphics mode): the JVM binds a
            // library's file to the first class loader that loads it, so each sandbox loads its own copy
            try {
                File copy = File.createTempFile("teemoutil", ".so");
                copy.deleteOnExit();
                Files.copy(new File(System.getProperty("java.library.path"), "libteemoutil.so").toPath(), copy.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            nativeLoaded = true;
        }
        Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock reads this machine's date
        Constants.aui = new AllUserInfo();
        // the network state is the process's (static), set before the app starts
        new ShadowConnectivityManager().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0));
        ReflectionHelpers.setStaticField(TencentLocationManager.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File disk = new File("/");
        ShadowStatFs.registerStats(disk, blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        // the system trusts the server's certificate (as a phone trusts the real server's), for the clients
        // that use the system's trust (AsyncHttpClient) and not the app's pinned ip.cer
        File build = new File(System.getProperty("java.library.path")).getParentFile();
        System.setProperty("javax.net.ssl.trustStore", new File(build, "backend/server.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        SoLoader.setInTestMode(); // Fresco's native loader reads the app's native library folder, which Robolectric leaves unset
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LocalVariable.class, "instance", ReflectionHelpers.callConstructor(LocalVariable.class));
        BaseHttpManager.lv = LocalVariable.getInstance(); // the HTTP managers' copy, taken as their class loads
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        app.registerActivityLifecycleCallbacks(new WindowFocus());
        return app;
    }

    /** The developer setting the app keeps in utils/URLSP (server type CUSTOMIZE and its host), as a
     * previous run left it; before start() (which otherwise sets 127.0.0.1). */
    public static void useServer(String host) throws IOException {
        serverHost = host;
        File prefs = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").toFile(),
                "shared_prefs");
        prefs.mkdirs();
        try (FileWriter writer = new FileWriter(new File(prefs, PACKAGE + ".url.xml"))) {
            writer.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                    + "    <int name=\"server_type\" value=\"" + TeemoServerType.CUSTOMIZE.getValue() + "\" />\n"
                    + "    <string name=\"url_customize\">" + host + "</string>\n</map>\n");
        }
    }

    private static int blocks(long bytes) {
        return (int) Math.min(bytes / ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
    }

    /** Opens a page the way EasyPageManager does: BasePageFragActivity with the page's name and arguments. */
    public static BasePageFragActivity openPage(String name, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePageFragActivity.class)
                .putExtra("BUNDLE_KEY_NAME", name).putExtra("BUNDLE_KEY_ARGS", args);
        BasePageFragActivity activity = Robolectric.buildActivity(BasePageFragActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts the backend stand-in (stubs/backend) answering from data, on 127.0.0.1 beside the phone:
     * in a process of its own (its TLS does not run inside the sandbox), with the build's classes and
     * key (backend/server.p12), its output in data/server.out. Returns once its HTTP port listens;
     * the caller destroys the process. Throws with that output if it does not start (its ports taken).
     */
    public static Process startServer(File data) throws IOException, InterruptedException {
        File build = new File(System.getProperty("java.library.path")).getParentFile();
        File out = new File(data, "server.out");
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", new File(build, "classes").getPath(), StandInServer.class.getName(),
                data.getPath(), new File(build, "backend/server.p12").getPath(), "127.0.0.1")
                .redirectErrorStream(true).redirectOutput(out).start();
        for (int i = 0; i < 100 && server.isAlive(); i++) {
            // its own start line (printed once its ports are bound), not another server's port
            if (out.length() > 0 && new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8)
                    .contains("stand-in server on")) {
                try (Socket socket = new Socket("127.0.0.1", StandInServer.HTTP_PORT)) {
                    return server;
                } catch (IOException e) {
                    // not yet
                }
            }
            Thread.sleep(100);
        }
        server.destroy();
        server.waitFor();
        throw new IOException("the stand-in server did not start: "
                + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    /** Puts the stand-in server's answer to path (its file DATA/path). */
    public static void answer(File data, String path, String json) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The line of DATA/requests.log (URL-decoded) for the app's request to path, once the stand-in
     * server has logged it; meanwhile the main looper runs (up to 10 s).
     */
    public static String sent(File data, String path) throws IOException, InterruptedException {
        File log = new File(data, "requests.log");
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String line : log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
                if (line.contains(" " + path + " ")) {
                    return URLDecoder.decode(line, "UTF-8");
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(path + " not sent");
    }

    /**
     * The watches' side of a video call: a watch calls by a TCP apply (a push file of DATA), the app
     * answers "ready" once its call SDK is signed in, and the watch then dials it. Each "ready" the app
     * sends (a line of DATA/requests.log) makes the call SDK stand-in receive a video call from the
     * watch it went to (JCCall.receive), on the main looper.
     */
    public static void watchesDial(final File data) {
        final File log = new File(data, "requests.log");
        Thread watch = new Thread(() -> {
            int seen = 0;
            while (data.exists()) {
                try {
                    List<String> lines = log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
                    for (; seen < lines.size(); seen++) {
                        String line = lines.get(seen);
                        if (line.contains(" tcp <- type 123 ") && line.contains("ready")) {
                            JSONObject packet = new JSONObject(new JSONObject(line.substring(line.indexOf('{'))).getString("data"));
                            if ("ready".equals(packet.getString("type"))) {
                                String watchId = packet.getJSONObject("data").getJSONArray("to_ids").getString(0);
                                new Handler(Looper.getMainLooper()).post(() -> JCManager.INSTANCE.get().getCall().receive(watchId, true));
                            }
                        }
                    }
                } catch (Exception e) {
                    // a line the server is still writing: read again
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "watches");
        watch.setDaemon(true);
        watch.start();
    }
}
