package com.evrovan.upd.x1;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.utils.LocalVariable;

/**
 * Root of the app's screens: keeps the shared LocalVariable and the screen size, registers the
 * screen with AppManager and shows a loading indicator. BaseActivity, the screens with the title
 * bar, reads and writes the app's preferences.
 */
public class TimoActivity extends AppCompatActivity {

    public static LocalVariable lv;
    /**
     * Static, so the last screen created sets the size for all.
     */
    public static int screenWidth;
    public static int screenHeight;
    public DisplayMetrics dm;

    private View mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lv = LocalVariable.getInstance();
        AppManager.getAppManager().addActivity(this);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setStatusBarParams();
    }

    /**
     * Called once, after the first layout pass of this screen's views (when they have their sizes).
     */
    public interface OnGlobalLayoutListener extends ViewTreeObserver.OnGlobalLayoutListener {
    }

    public void baseAddOnGlobalLayoutListener(final OnGlobalLayoutListener listener) {
        final View root = getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onGlobalLayout();
            }
        });
    }

    /**
     * The status bar: dark icons on the light bar (API 23 and up).
     */
    protected void setStatusBarParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    public synchronized void showLoading() {
        if (mLoading == null) {
            mLoading = new ProgressBar(this);
            mLoading.setClickable(true);
        }
        if (mLoading.getParent() == null) {
            ((ViewGroup) findViewById(android.R.id.content)).addView(mLoading,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public synchronized void hideLoading() {
        if (mLoading != null && mLoading.getParent() != null) {
            ((ViewGroup) mLoading.getParent()).removeView(mLoading);
        }
    }
}
