package com.evrovan.upd.x1.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;


import backend.StandInServer;

/**
 * The start: runs the app under Robolectric as a phone runs it. The Application from the manifest
 * (app/AppContext), then the launcher (or the screen named by start.screen, with start.extras), then
 * each screen it opens; after the start and after each step it prints the screen shown (its
 * activity, each visible view's class, id, place and size, its visible texts with their view ids, and
 * any dialog or pop-up on it) and saves a PNG of it.
 * <p>
 * System properties (mvn -Pstart test -D...):
 * start.screen  an activity class (default: the launcher); start.extras  key=value,key=value
 * start.steps   steps separated by ';': click:ID (a finger's tap, Finger), click:ID*N (N quick taps),
 *               click:"TEXT" (the view showing the text), press:ID or press:"TEXT" (a long press),
 *               scroll:ID or scroll:"TEXT" (swipes the list up until a row with it is made, and it onto
 *               the screen), type:ID=TEXT, enter:ID (the
 *               keyboard's action key on the field), back, wait:MS (default wait:4000), open:CLASS,key=value,...
 *               (an extra key=uri:file:PATH or key=uri:content:... is a Uri)
 * start.data    a data folder: the stand-in server (stubs/backend) answers from it on this machine,
 *               and the app is set to reach it as its own developer setting does (server type
 *               CUSTOMIZE, host start.host, default 127.0.0.1)
 * start.out     where the PNGs go (default target/start)
 * passport.userid, passport.token: the user and token the sign-in stand-in hands the app.
 * <p>
 * Besides what Host does as the app starts, it starts the activities the app starts (pausing and
 * stopping the one below, resuming it on back), brings a running screen an intent reaches (its launch
 * mode, CLEAR_TOP) forward with the intent (onNewIntent; made anew for CLEAR_TOP alone), hands a
 * screen's result to the screen that started it for a result, answers a permission request as a user who allows it (printing what was asked),
 * prints the toasts shown in a step, and lets the main looper and the app's threads run while it waits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String PACKAGE = Host.PACKAGE;

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** A screen on the stack: its controller, and the start that opened it and who made it. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult start;
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult start, Activity caller) {
            this.controller = controller;
            this.start = start;
            this.caller = caller;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private File out;
    private int shot;
    private int toasts;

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
            if (dir.exists()) {
                try (Stream<java.nio.file.Path> old = Files.walk(dir.toPath())) { // a new run begins with the data alone
                    old.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                }
            }
            copy(new File(data), dir);
            System.setProperty("phone.data", dir.getPath()); // the phone's camera sees DATA/camera.png (QRCodeView)
            server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", new File(build, "classes").getPath(), StandInServer.class.getName(),
                    dir.getPath(), new File(build, "backend/server.p12").getPath(), host)
                    .inheritIO().start();
            for (int i = 0; i < 100 && !listening(host); i++) {
                Thread.sleep(100);
            }
            Host.useServer(host);
            Host.watchesDial(dir);
        }
        Application app = Host.start();
        ShadowChoreographer.setPaused(true); // frames come one a vsync as the clock goes on (waitFor), as on a phone
        try {
            String screen = System.getProperty("start.screen");
            open(screen == null ? app.getPackageManager().getLaunchIntentForPackage(PACKAGE)
                    : intent(screen, System.getProperty("start.extras", "")), null, null);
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
            List<View> windows = Finger.windows(top);
            View front = windows.isEmpty() ? null : windows.get(windows.size() - 1);
            if (dialog != null) {
                dialog.onBackPressed();
            } else if (front != null && front != top.getWindow().getDecorView()) {
                // a pop-up in front takes the key
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            waitFor(500);
        } else if (step.startsWith("click:")) {
            String[] times = step.substring(6).split("\\*(?=\\d+$)", 2);
            View view = target(times[0]);
            for (int i = times.length > 1 ? Integer.parseInt(times[1]) : 1; i > 0; i--) {
                Finger.tap(view);
            }
            waitFor(1000);
        } else if (step.startsWith("press:")) {
            Finger.press(target(step.substring(6)));
            waitFor(1000);
        } else if (step.startsWith("scroll:")) {
            Finger.scrollTo(swipeTo(step.substring(7)));
            waitFor(200);
        } else if (step.startsWith("swipe:")) {
            // a finger's swipe up over the view, or over the wheel (a time picker's) that shows it
            View view = target(step.substring(6));
            for (View p = view; p.getParent() instanceof View; p = (View) p.getParent()) {
                view = p instanceof NumberPicker ? p : view;
            }
            Finger.swipe(view);
            waitFor(500);
        } else if (step.startsWith("open:")) {
            String[] screen = step.substring(5).split(",", 2);
            open(intent(screen[0], screen.length > 1 ? screen[1] : ""), null, null);
            waitFor(1000);
        } else if (step.startsWith("type:")) {
            int eq = step.indexOf('=');
            // a field made of several views (a text box with its clear button) is typed into at its text box
            textBox(find(step.substring(5, eq))).setText(step.substring(eq + 1));
            waitFor(200);
        } else if (step.startsWith("enter:")) {
            // the keyboard's action key: the field's IME action, as its input connection gives it to the keyboard
            TextView field = (TextView) find(step.substring(6));
            EditorInfo info = new EditorInfo();
            field.onCreateInputConnection(info);
            field.onEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
            waitFor(1000);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * The screen (an activity class of the app) with the extras "key=value,key=value": text, or a Uri
     * where the value is uri:file:PATH (a relative PATH from the working folder) or uri:content:...
     */
    private static Intent intent(String screen, String extras) {
        Intent intent = new Intent().setComponent(new ComponentName(PACKAGE, screen));
        for (String extra : extras.split(",")) {
            int eq = extra.indexOf('=');
            String value = eq > 0 ? extra.substring(eq + 1) : null;
            if (value != null && value.startsWith("uri:file:")) {
                intent.putExtra(extra.substring(0, eq), Uri.fromFile(new File(value.substring(9)).getAbsoluteFile()));
            } else if (value != null && value.startsWith("uri:")) {
                intent.putExtra(extra.substring(0, eq), Uri.parse(value.substring(4)));
            } else if (value != null) {
                intent.putExtra(extra.substring(0, eq), value);
            }
        }
        return intent;
    }

    /** The view if it is a text box, else the first text box inside it (null where none). */
    private static EditText textBox(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText box = textBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /** The view an ID names, or, for "TEXT", the shown view with that text, in the frontmost window that has it. */
    private View target(String spec) {
        if (!quoted(spec)) {
            return find(spec);
        }
        View view = shown(spec);
        if (view != null) {
            return view;
        }
        throw new IllegalStateException("no view shows " + spec + " on " + top().getClass().getName());
    }

    private static boolean quoted(String spec) {
        return spec.length() > 1 && spec.startsWith("\"") && spec.endsWith("\"");
    }

    /**
     * The view an ID or "TEXT" names, found as a user finds a row below the fold: while no view shows it, the list
     * (or page) in front is swiped up, a swipe at a time, until a row with it is made (a list makes only the rows it
     * shows), or the list ends (then it is looked for as click: does, which fails with no such view).
     */
    private View swipeTo(String spec) throws InterruptedException {
        View view = shown(spec);
        View list;
        for (int i = 0; i < 100 && view == null && (list = scrolling()) != null; i++) {
            Finger.swipe(list);
            waitFor(300);
            view = shown(spec);
        }
        return view != null ? view : target(spec);
    }

    /** The shown view an ID or "TEXT" names in the frontmost window that has one; null where none. */
    private View shown(String spec) {
        boolean text = quoted(spec);
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(spec, "id", PACKAGE);
        List<View> windows = Finger.windows(top());
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = text ? Finger.showing(windows.get(i), spec.substring(1, spec.length() - 1))
                    : windows.get(i).findViewByPredicate(v -> v.getId() == id && v.isShown());
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The biggest view on the screen, in the frontmost window with one, whose content can go up (a list, a page). */
    private View scrolling() {
        List<View> windows = Finger.windows(top());
        for (int i = windows.size() - 1; i >= 0; i--) {
            View list = scrolling(windows.get(i), null);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static View scrolling(View view, View biggest) {
        Rect on = new Rect();
        Rect best = new Rect();
        if (view.isShown() && view.canScrollVertically(1) && view.getGlobalVisibleRect(on) && (biggest == null
                || !biggest.getGlobalVisibleRect(best) || on.width() * on.height() > best.width() * best.height())) {
            biggest = view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            biggest = scrolling(((ViewGroup) view).getChildAt(i), biggest);
        }
        return biggest;
    }

    /** The shown view with the id in the frontmost window that shows one, else the first with it (which is refused). */
    private View find(String idName) {
        View view = shown(idName);
        if (view != null) {
            return view;
        }
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", PACKAGE);
        List<View> windows = Finger.windows(top());
        for (int i = windows.size() - 1; i >= 0; i--) {
            view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("no view " + idName + " on " + top().getClass().getName());
    }

    /**
     * Lets time pass: the main looper runs what falls due, with a frame each vsync (a layout that asks for another
     * gets it in the next frame, not at once), the app's own threads run meanwhile.
     */
    private void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            follow(); // a screen the app opened is laid out in the frames after it, as a phone draws it in its next frame
            frames();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        follow(); // and one that the app opened in the last frames
        frames();
    }

    private static void frames() {
        for (int frame = 0; frame < 6; frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
        }
    }

    /**
     * Starts what the app started (in the order it did), answers its permission requests, and drops
     * what it finished, handing a result to the screen below where that screen started it for one,
     * as the system's activity stack does.
     */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = Shadows.shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Shadows.shadowOf(app).getNextStartedActivity(); // the same start, in the plain list
            started.add(0, next); // the lists give the latest first
        }
        for (ShadowActivity.IntentForResult start : started) {
            Intent intent = start.intent;
            if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow(start);
            } else if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(PACKAGE)) {
                System.out.println("[start] leaves the app: " + intent);
            } else {
                open(intent, start, top());
            }
        }
        while (stack.size() > 1 && top().isFinishing()) {
            Screen done = stack.pop();
            done.controller.pause();
            Screen below = stack.peek();
            below.controller.restart();
            if (done.start != null && done.start.requestCode >= 0 && done.caller == below.controller.get()) {
                Shadows.shadowOf(below.controller.get()).receiveResult(done.start.intent,
                        Shadows.shadowOf(done.controller.get()).getResultCode(),
                        Shadows.shadowOf(done.controller.get()).getResultIntent());
            }
            below.controller.resume();
            done.controller.stop().destroy();
        }
    }

    /** A permission request, answered as a user who allows all it asks: granted, and the result handed back. */
    private void allow(ShadowActivity.IntentForResult request) {
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        names = names == null ? new String[0] : names;
        System.out.println("[start] the app asks for " + String.join(", ", names) + ": allowed");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] granted = new int[names.length]; // PackageManager.PERMISSION_GRANTED, 0
        Intent answer = new Intent(REQUEST_PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
        ActivityController<? extends Activity> caller = stack.peek().controller;
        caller.pause(); // the system's permission dialog shows over the screen
        Shadows.shadowOf(caller.get()).receiveResult(request.intent, Activity.RESULT_OK, answer);
        caller.resume();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, ShadowActivity.IntentForResult start, Activity caller) {
        ActivityInfo info = info(intent);
        Screen running = running(intent, info);
        boolean shown = true; // the top screen is resumed, the ones below it stopped
        if (running != null) {
            // as the system does: the screens above the running one close, and it gets the intent (onNewIntent), or,
            // where neither its launch mode nor the intent's flags ask for that (CLEAR_TOP alone), closes too and is made anew
            while (stack.peek() != running) {
                close(stack.pop(), shown);
                shown = false;
            }
            if (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                if (shown) {
                    running.controller.pause().newIntent(intent);
                } else {
                    running.controller.newIntent(intent).restart();
                }
                running.controller.resume();
                return;
            }
            close(stack.pop(), shown);
            shown = false;
        }
        if (!stack.isEmpty() && shown && !top().isFinishing()) {
            stack.peek().controller.pause().stop();
        } else if (!stack.isEmpty() && shown) {
            stack.pop().controller.pause().stop().destroy();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), start, caller));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen's entry in the manifest (one the manifest lacks, as a stand-in's, is a plain one). */
    private static ActivityInfo info(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new ActivityInfo();
        }
    }

    /**
     * The screen on the stack that takes the intent, as the system finds it: for a single-task screen (its launch
     * mode) or an intent with CLEAR_TOP the screen of that class on the stack, for a single-top one (its launch mode
     * or the intent's SINGLE_TOP) the top screen if it is of that class; null where none.
     */
    private Screen running(Intent intent, ActivityInfo info) {
        boolean anywhere = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean top = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (Screen screen : stack) { // from the top
            Activity activity = screen.controller.get();
            if (activity.getClass().getName().equals(intent.getComponent().getClassName()) && !activity.isFinishing()) {
                return anywhere || top && screen == stack.peek() ? screen : null;
            }
            if (!anywhere) {
                return null;
            }
        }
        return null;
    }

    /** Closes a screen taken off the stack: the shown one is paused and stopped first. */
    private static void close(Screen screen, boolean shown) {
        (shown ? screen.controller.pause().stop() : screen.controller).destroy();
    }

    private Activity top() {
        return stack.peek().controller.get();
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
        for (View window : Finger.windows(activity)) {
            if (window != activity.getWindow().getDecorView()) {
                // a dialog's window (its decor) or a pop-up's
                String kind = window.getClass().getSimpleName().equals("DecorView") ? "dialog" : "pop-up";
                text.append("  ").append(kind).append(":\n");
                texts(window, text, "    ");
                save(window, activity.getClass().getSimpleName() + "-" + kind, text);
            }
        }
        List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Toast toast = shown.get(toasts);
            String said = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (said == null && toast.getView() != null) {
                StringBuilder words = new StringBuilder();
                texts(toast.getView(), words);
                said = words.toString().trim();
            }
            text.append("  toast: ").append(said).append('\n');
        }
        System.out.print(text);
    }

    private static void texts(View view, StringBuilder text, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        text.append(indent).append(Finger.describe(view)).append('\n');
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

    /** The texts shown under a view, one after another. */
    private static void texts(View view, StringBuilder words) {
        if (view instanceof TextView) {
            words.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), words);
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
