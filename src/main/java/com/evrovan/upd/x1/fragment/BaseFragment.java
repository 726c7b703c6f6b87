/*
 * Common base for the app's fragments. onCreate fills shared fields: the LocalVariable singleton,
 * the host activity as context, a private preferences file with one editor, screen metrics and the
 * PermissionUtils instance. onViewCreated records the root view, and onActivityCreated stores the
 * host as caller when it is a BaseActivity. Subclasses then use the typed getLocal/setLocal
 * helpers and checkPermission, which rely on fields set in onCreate, so they must not run before
 * it. The three listener hooks are plain fields that other code sets and reads.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.PermissionUtils;

public class BaseFragment extends Fragment {
    /**
     * Stays null when the host activity is not a BaseActivity.
     */
    protected BaseActivity caller;
    public LocalVariable lv;

    public Context mContext;
    public Activity mActivity;
    public View view;
    private SharedPreferences sharedata;
    private SharedPreferences.Editor editdata;
    public DisplayMetrics dm;
    /**
     * Static, so every fragment shares one pair, which is overwritten with the latest display size
     * each time any fragment is created.
     */
    public static int screenHeight, screenWidth;
    public PermissionUtils permissionUtils;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lv = LocalVariable.getInstance();
        mContext = getActivity();
        mActivity = getActivity();
        // Reader and editor open the same private file. The single editor is reused by every
        // setLocal call.
        sharedata = mContext.getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE);
        editdata = mContext.getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE).edit();
        dm = new DisplayMetrics();
        // Fills dm with the default display's size in pixels, from which screenWidth and
        // screenHeight are copied.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        permissionUtils = PermissionUtils.getInstance(mContext);
    }

    /**
     * view is the page's root view: the pages that do not set it themselves in onCreateView read it.
     */
    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Keeps view pointing at the current root, including after the view is recreated.
        if (view != root) {
            view = root;
        }
    }

    // the root view, which must exist (the support library's Fragment does not have this method)
    public final View requireView() {
        // Throws instead of returning null, so callers can use the result directly.
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        }
        return root;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof BaseActivity) {
            caller = (BaseActivity) getActivity();
        }
    }

    /**
     * 设置回退键
     */
    public void onBackPressed() {
    }

    /**
     * 按键响应
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false tells the caller the key was not handled. Subclasses override this to
        // consume keys.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Status bar flags are applied on every resume, before super.onResume.
        setSystemUIVisibility();
        super.onResume();
    }

    /**
     * 设置状态栏颜色
     */
    protected void setSystemUIVisibility() {
        // The light status bar flag exists from API 23 (M), so older devices skip it. Because the
        // flags are set rather than combined, any other system UI flags on the decor view are
        // cleared.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 获取SharedPreferences数据 *
     */
    protected String getLocalString(String key, String defValue) {
        return sharedata.getString(key, defValue);
    }

    protected int getLocalInt(String key, int defValue) {
        return sharedata.getInt(key, defValue);
    }

    protected boolean getLocalBoolean(String key, boolean defValue) {
        return sharedata.getBoolean(key, defValue);
    }

    protected float getLocalFloat(String key, float defValue) {
        return sharedata.getFloat(key, defValue);
    }

    /**
     * 保存SharedPreferences数据 *
     */
    protected boolean setLocalString(String key, String value) {
        // Each setter writes through the shared editor and calls commit, which writes
        // synchronously and returns whether the write succeeded.
        editdata.putString(key, value);
        return editdata.commit();
    }

    protected boolean setLocalInt(String key, int value) {
        editdata.putInt(key, value);
        return editdata.commit();
    }

    protected boolean setLocalBoolean(String key, boolean value) {
        editdata.putBoolean(key, value);
        return editdata.commit();
    }

    protected boolean setLocalFloat(String key, float value) {
        editdata.putFloat(key, value);
        return editdata.commit();
    }

    public void checkPermission(String permission, PermissionUtils.PermissionListener listener) {
        // When the permission is missing, the request goes through the host activity and the
        // listener receives the outcome. When it is already granted, accept is called at once, and
        // a null listener is simply skipped.
        if (!permissionUtils.hasPermission(permission)) {
            permissionUtils.requestPermissions(mActivity, listener, permission);
        } else if (listener != null) {
            listener.accept();
        }
    }



    public interface RedPointListener {
        void onRedPoint(String favourId, boolean show, int deviceId);
    }

    public interface MapExtensionListener {
        void onMultipleTimo(boolean open, int id, int type);

        void onSingleTimo(boolean open, int id, int type);
    }

    public interface WindowBindListener {
        void onWindowBind(boolean bind);
    }

    /**
     * Public and null until set, so callers must check before invoking them.
     */
    public RedPointListener redPointListener;
    public MapExtensionListener mapExtensionListener;
    public WindowBindListener windowBindListener;


    public RedPointListener getRedPointListener() {
        return redPointListener;
    }

    public void setRedPointListener(RedPointListener redPointListener) {
        this.redPointListener = redPointListener;
    }

    public MapExtensionListener getMapExtensionListener() {
        return mapExtensionListener;
    }

    public void setMapExtensionListener(MapExtensionListener mapExtensionListener) {
        this.mapExtensionListener = mapExtensionListener;
    }

    public WindowBindListener getWindowBindListener() {
        return windowBindListener;
    }

    public void setWindowBindListener(WindowBindListener windowBindListener) {
        this.windowBindListener = windowBindListener;
    }


}
