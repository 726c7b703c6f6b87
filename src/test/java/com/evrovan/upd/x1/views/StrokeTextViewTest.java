package com.evrovan.upd.x1.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    /** A fixed-size view is not measured again on setText; when it next draws, its outline draws the new text, not the old. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFixedSizeViewsOutlineDrawsTheNewText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        StrokeTextView view = new StrokeTextView(activity);
        view.setText("Old");
        root.addView(view, new FrameLayout.LayoutParams(200, 60));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        view.setText("New"); // fixed size: no new measure
        assertEquals(false, view.isLayoutRequested());
        final StringBuilder outline = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                if (paint.getStyle() == Paint.Style.STROKE) outline.append(text, start, end);
                super.drawText(text, start, end, x, y, paint);
            }
        });

        assertEquals("New", outline.toString());
    }
}
