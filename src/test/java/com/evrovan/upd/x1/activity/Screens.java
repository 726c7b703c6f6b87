package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.evrovan.upd.x1.host.Finger;

/** What the screen tests do to a screen: open it, read it, tap it, see what it started. */
final class Screens {
    private Screens() {
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent intentFor(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap on a view of the layout, as a finger gives it. */
    static void tap(Activity activity, int id) {
        Finger.tap(activity.findViewById(id));
    }

    /** A tap on a view below the fold, once the screen is scrolled to show it, as a user scrolls. */
    static void tapBelow(Activity activity, int id) {
        View view = activity.findViewById(id);
        Finger.scrollTo(view);
        Finger.tap(view);
    }
}
