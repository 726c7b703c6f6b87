package com.evrovan.upd.x1.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * A finger on the phone's screen, for the start (StartApp) and the tests alike: a tap is a touch
 * down and up at the centre of the part of a view that shows on the screen, dispatched to the window
 * the view shows in, as Android's input system does; the click it makes runs as the finger lifts.
 * A view a finger cannot reach (on no window, not shown, 0 wide or high, off the screen, under
 * another window, or under another view that takes the touch) is not tapped: tap throws, saying
 * which view and why. A press holds the touch past the long-press time; scrollTo swipes a view onto
 * the screen; swipe moves a list's or a page's content up.
 */
public final class Finger {
    private Finger() {
    }

    /** Taps the view where it shows on the screen. */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** Presses the view and holds it past the long-press time, then lifts the finger. */
    public static void press(View view) {
        touch(view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Swipes the scrolling view that holds the view (a ScrollView, a list) until the view is on the screen. */
    public static void scrollTo(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Swipes a scrolling view's content up by half the part of it on the screen, as a finger does: a touch down low
     * in it, moved up over a few frames, held still a moment (so the content does not fling on) and lifted.
     */
    public static void swipe(View view) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        View root = view.getRootView();
        Rect visible = new Rect();
        if (!onScreen(view, visible)) {
            throw new IllegalStateException("cannot swipe " + describe(view) + ": it is off the screen");
        }
        int x = visible.centerX();
        int from = visible.top + visible.height() * 3 / 4;
        int to = visible.top + visible.height() / 4;
        long down = SystemClock.uptimeMillis();
        dispatch(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            main.idleFor(Duration.ofMillis(16));
            dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
        }
        main.idleFor(Duration.ofMillis(300));
        dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
        dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        main.idle();
    }

    /** Sets visible to the part of the view on the screen, in its window's coordinates; false where none is. */
    private static boolean onScreen(View view, Rect visible) {
        int[] window = new int[2];
        view.getRootView().getLocationOnScreen(window);
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return view.getGlobalVisibleRect(visible)
                && visible.intersect(-window[0], -window[1], screen.widthPixels - window[0], screen.heightPixels - window[1]);
    }

    private static void touch(View view, long hold) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        View root = view.getRootView();
        if (root.isLayoutRequested()) {
            main.idleFor(Duration.ofMillis(16)); // the next frame lays the window out
        }
        if (!view.isAttachedToWindow()) {
            throw refused(view, "is on no window");
        }
        if (!view.isShown()) {
            throw refused(view, "is not shown (it or a parent is GONE or INVISIBLE)");
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw refused(view, "is " + view.getWidth() + "x" + view.getHeight() + ": nothing to tap");
        }
        Rect visible = new Rect();
        if (!onScreen(view, visible)) {
            DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            throw refused(view, "is off the screen (" + screen.widthPixels + "x" + screen.heightPixels + ")");
        }
        int[] window = new int[2];
        root.getLocationOnScreen(window);
        int x = visible.centerX();
        int y = visible.centerY();
        View over = windowOver(root, x + window[0], y + window[1]);
        if (over != null) {
            throw refused(view, "is under another window: " + describe(over));
        }
        long down = SystemClock.uptimeMillis();
        dispatch(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        View taker = taker(root);
        if (taker == null || !(related(taker, view) || related(view, taker))) {
            dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
            throw refused(view, taker == null ? "takes no touch at " + x + "," + y + " (nothing there handles a tap)"
                    : "is covered at " + x + "," + y + " by " + describe(taker));
        }
        for (long held = 0; held < hold; held += 16) {
            main.idleFor(Duration.ofMillis(16)); // time passes a frame at a time, so the press's checks run while it is held
        }
        dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        main.idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Taps the row of a list or grid at the adapter position (headers count), as it shows. */
    public static void tapItem(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new IllegalStateException("row " + position + " of " + describe(list) + " is not shown (rows "
                    + list.getFirstVisiblePosition() + ".." + list.getLastVisiblePosition() + " are)");
        }
        tap(row);
    }

    /** Taps the first view under root, shown, that shows the text (a row, a dialog's button, a view with no id). */
    public static void tap(View root, String text) {
        View view = showing(root, text);
        if (view == null) {
            throw new IllegalStateException("no view shows \"" + text + "\" on " + describe(root));
        }
        tap(view);
    }

    /** The first view under root, shown, that shows the text; null if none. */
    public static TextView showing(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = showing(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first view under root, shown, that shows the text, waiting for it while the main looper
     * runs (up to 50 rounds of 100 ms, as an answer of the stand-in server takes its time); null if
     * none shows by then.
     */
    public static TextView showingSoon(View root, String text) throws InterruptedException {
        for (int i = 0; i < 50 && showing(root, text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return showing(root, text);
    }

    /** A view as the start prints it: "#Class id @x,y WxH" (x,y on the screen; no id where it has none). */
    public static String describe(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return "#" + view.getClass().getSimpleName() + (view.getId() > 0 ? " " + name(view) : "")
                + " @" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(view.getId());
        }
    }

    private static IllegalStateException refused(View view, String why) {
        return new IllegalStateException("cannot tap " + describe(view) + ": it " + why);
    }

    private static void dispatch(View root, MotionEvent event) {
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view that took the touch down: the end of the chain of touch targets from the root. */
    private static View taker(View root) {
        View taker = null;
        for (View at = root; at instanceof ViewGroup; ) {
            Object target = ReflectionHelpers.getField(at, "mFirstTouchTarget");
            if (target == null) {
                break;
            }
            at = ReflectionHelpers.getField(target, "child");
            taker = at;
        }
        return taker;
    }

    private static boolean related(View ancestor, View view) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (at == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * A window shown over the one of root that takes a touch at the point on the screen: one added
     * after it (a dialog of the same screen is over the screen even if it was added first), touch
     * modal or holding the point.
     */
    private static View windowOver(View root, int x, int y) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
        int index = views.indexOf(root);
        boolean base = index >= 0 && params.get(index).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        for (int i = 0; i < views.size(); i++) {
            View other = views.get(i);
            WindowManager.LayoutParams p = params.get(i);
            boolean sameScreen = activity(other) == activity(root);
            boolean otherBase = p.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            boolean above = i > index ? !(sameScreen && otherBase && !base) : base && sameScreen && !otherBase;
            if (other == root || !above || other.getVisibility() != View.VISIBLE
                    || (p.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                continue;
            }
            boolean modal = (p.flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            int[] at = new int[2];
            other.getLocationOnScreen(at);
            if (modal || new Rect(at[0], at[1], at[0] + other.getWidth(), at[1] + other.getHeight()).contains(x, y)) {
                return other;
            }
        }
        return null;
    }

    /**
     * The windows a screen shows, bottom to top: its own, then its dialogs and pop-ups in the order
     * they opened (their root views; hidden ones left out).
     */
    public static List<View> windows(Activity screen) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
        List<View> shown = new java.util.ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            View root = views.get(i);
            if (activity(root) == screen && root.getVisibility() == View.VISIBLE) {
                shown.add(params.get(i).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : shown.size(), root);
            }
        }
        return shown;
    }

    /** The screen a window belongs to: a screen's own window's decor holds its window, whose context is the screen. */
    private static Activity activity(View root) {
        Context context = root.getContext();
        if (root.getClass().getName().equals("com.android.internal.policy.DecorView")) {
            context = ReflectionHelpers.<android.view.Window>getField(root, "mWindow").getContext();
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
