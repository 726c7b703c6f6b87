package com.evrovan.upd.x1.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Stream;


import backend.StandInServer;

/**
 * The start: runs the app under Robolectric as a phone runs it. The Application from the manifest
 * (app/AppContext), then the launcher (or the screen named by start.screen, with start.extras), then
 * each screen it opens; after the start and after each step it prints the screen shown (its
 * activity, each visible view's class, id, place and size, its visible texts with their view ids, and
 * any dialog on it) and saves a PNG of it.
 * <p>
 * System properties (mvn -Pstart test -D...):
 * start.screen  an activity class (default: the launcher); start.extras  key=value,key=value
 * start.steps   steps separated by ';': click:ID, type:ID=TEXT, back, wait:MS (default wait:4000)
 * start.data    a data folder: the stand-in server (stubs/backend) answers from it on this machine,
 *               and the app is set to reach it as its own developer setting does (server type
 *               CUSTOMIZE, host start.host, default 127.0.0.1)
 * start.out     where the PNGs go (default target/start)
 * passport.userid, passport.token: the user and token the sign-in stand-in hands the app.
 * <p>
 * Besides what Host does as the app starts, it starts the activities the app starts (pausing and
 * stopping the one below, resuming it on back) and lets the main looper and the app's threads run
 * while it waits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String PACKAGE = Host.PACKAGE;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private File out;
    private int shot;

    @Test
    public void start() throws Exception {
        out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        Process server = null;
        String data = System.getProperty("start.data");
        String host = System.getProperty("start.host", "127.0.0.1");
        if (data != null) {
            // the backend runs beside the phone, in a process of its own on this machine
            File build = new File(System.getProperty("build.dir", "target"));
            File dir = new File(build, "start-data");
            copy(new File(data), dir);
            server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", new File(build, "classes").getPath(), StandInServer.class.getName(),
                    dir.getPath(), new File(build, "backend/server.p12").getPath(), host)
                    .inheritIO().start();
            for (int i = 0; i < 100 && !listening(host); i++) {
                Thread.sleep(100);
            }
            Host.useServer(host);
        }
        Application app = Host.start();
        try {
            String screen = System.getProperty("start.screen");
            open(screen == null ? app.getPackageManager().getLaunchIntentForPackage(PACKAGE)
                    : intent(screen, System.getProperty("start.extras", "")));
            waitFor(2000);
            show("start");
            for (String step : System.getProperty("start.steps", "wait:4000").split(";")) {
                step = step.trim();
                if (!step.isEmpty()) {
                    run(step);
                    show(step);
                }
            }
        } finally {
            if (server != null) {
                server.destroy();
            }
        }
    }

    private void run(String step) throws Exception {
        Activity top = top();
        if (step.startsWith("wait:")) {
            waitFor(Long.parseLong(step.substring(5)));
        } else if (step.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            waitFor(500);
        } else if (step.startsWith("click:")) {
            find(step.substring(6)).performClick();
            waitFor(1000);
        } else if (step.startsWith("open:")) {
            String[] screen = step.substring(5).split(",", 2);
            open(intent(screen[0], screen.length > 1 ? screen[1] : ""));
            waitFor(1000);
        } else if (step.startsWith("type:")) {
            int eq = step.indexOf('=');
            ((EditText) find(step.substring(5, eq))).setText(step.substring(eq + 1));
            waitFor(200);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The screen (an activity class of the app) with the text extras "key=value,key=value". */
    private static Intent intent(String screen, String extras) {
        Intent intent = new Intent().setComponent(new ComponentName(PACKAGE, screen));
        for (String extra : extras.split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        return intent;
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", PACKAGE);
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null) {
            view = top().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + top().getClass().getName());
        }
        return view;
    }

    /** Lets time pass: the main looper runs what falls due, the app's own threads run meanwhile. */
    private void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            follow();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts what the app started and drops what it finished, as the system's activity stack does. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(PACKAGE)) {
                System.out.println("[start] leaves the app: " + next);
                continue;
            }
            open(next);
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        } else if (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** The dialog showing on the top screen, if any (one left by a screen below is not in front). */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == top() ? dialog : null;
    }

    private static boolean listening(String host) {
        try (java.net.Socket socket = new java.net.Socket(host, StandInServer.HTTP_PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Prints the screen shown and saves it as a PNG. */
    private void show(String after) throws IOException {
        Activity activity = top();
        StringBuilder text = new StringBuilder();
        text.append("== after ").append(after).append(": ").append(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), text, "  ");
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), text);
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), text, "    ");
            save(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog", text);
        }
        System.out.print(text);
    }

    private static void texts(View view, StringBuilder text, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        text.append(indent).append('#').append(view.getClass().getSimpleName())
                .append(view.getId() > 0 ? " " + name(view.getId()) : "")
                .append(" @").append(at[0]).append(',').append(at[1])
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? name(view.getId()) : "(no id)";
            text.append(indent).append(id).append(": ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), text, indent);
            }
        }
    }

    private static String name(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id);
        }
    }

    private void save(View view, String name, StringBuilder text) throws IOException {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(out, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        text.append("  saved ").append(file).append('\n');
    }

    private static void copy(File from, File to) throws IOException {
        try (Stream<java.nio.file.Path> paths = Files.walk(from.toPath())) {
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator) {
                java.nio.file.Path target = to.toPath().resolve(from.toPath().relativize(path));
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
