package com.evrovan.upd.x1.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The build end to end: a class of the app, a string from res/ through its R id, Android under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StrokeTextViewTest {

    @Test
    public void showsTheStringResourceAndMeasuresLikeAPlainTextView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StrokeTextView view = new StrokeTextView(activity);
        view.setText(R.string.app_name);
        activity.setContentView(view);

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);

        assertEquals(0x7f0f0052, R.string.app_name);
        assertEquals(activity.getString(R.string.app_name), view.getText().toString());
        assertEquals(true, view.getMeasuredWidth() > 0);
    }
}
