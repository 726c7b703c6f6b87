/*
 * Wraps Android runtime permission checks and requests behind one shared instance whose static
 * context is set by getInstance, so getInstance must run with a usable context before
 * hasPermission or the necessary-permission flow. Group request methods pass a fixed permission
 * set to RxPermissions and turn its single all-granted boolean into a PermissionListener call:
 * accept on success, ask with an empty string otherwise. requestPermissions handles one permission
 * and separates denials that still allow a rationale (ask) from the rest (refuse). Static helpers
 * check whether notifications are enabled and open the settings screen that fits the device's API
 * level.
 */
package com.evrovan.upd.x1.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionUtils {
    /**
     * Created eagerly; every getInstance call returns this same object.
     */
    private static PermissionUtils permissionUtils = new PermissionUtils();
    /**
     * Replaced on each getInstance call, so the context passed last is the one hasPermission and
     * the JCManager initialization in requestNecessaryPermissions use.
     */
    private static Context mContext;
    private static String TAG = "PermissionUtils";

    /**
     * Stores the context before returning the instance, so the context is global state shared by
     * all callers, not per instance.
     */
    public static PermissionUtils getInstance(Context context) {
        mContext = context;
        return permissionUtils;
    }

    /**
     * 所给的权限是否打开
     *
     * @param permission
     * @return
     */
    public boolean hasPermission(String permission) {
        // Both checks must report granted. PermissionChecker also takes app-op state into account,
        // so a permission can pass the ContextCompat check yet still make this return false.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测状态
     *
     * @param activity
     * @param tipMessage
     * @param permission
     * @param listener
     */
    public void checkPermission(final Activity activity, final String tipMessage, final String permission, final PermissionListener listener) {
        // Wraps the caller's listener so only the granted outcome reaches it; both denial kinds
        // show tipMessage in a dialog instead, and the caller's ask and refuse are never invoked.
        PermissionListener myPermissionListener = new PermissionListener() {
            @Override
            public void accept() {
                if (listener != null) {
                    listener.accept();
                }
            }

            @Override
            public void refuse(String permission) {
                CommonDialog.showKnowDialog(activity, tipMessage);
            }

            @Override
            public void ask(String permission) {
                CommonDialog.showKnowDialog(activity, tipMessage);
            }
        };
        // When the permission is already held, accept runs synchronously with no system prompt;
        // otherwise the outcome arrives later through requestPermissions' subscription.
        if (hasPermission(permission)) {
            myPermissionListener.accept();
        } else {
            requestPermissions(activity, myPermissionListener, permission);
        }
    }

    /**
     * 权限是否打开
     *
     * @param activity
     * @param tipMessage
     * @param permission
     */
    public void checkPermission(final Activity activity, final String tipMessage, final String permission) {
        // With a null listener a grant has no visible effect, and only denials give feedback
        // through the dialog.
        checkPermission(activity, tipMessage, permission, null);
    }

    /**
     * 权限列表
     *
     * @param activity
     * @param permissionListener
     */
    @SuppressLint("CheckResult")
    public void requestNecessaryPermissions(Activity activity, final PermissionListener permissionListener) {
        // RxPermissions.request emits one Boolean that is true only when all five permissions are
        // granted, so a partial grant counts as a denial.
        new RxPermissions(activity)
                .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // On a full grant the map cache, video communication, call SDK and
                        // JCManager are initialized, in that order, before the listener is
                        // notified. JCManager receives the static mContext, so it depends on the
                        // context passed last to getInstance.
                        if (aBoolean) {
                            AppContext.getInstance().initSogouMapCache();
                            AppContext.getInstance().initLiveVideoCommunicate();
                            AppContext.getInstance().initCallSDK();
                            JCManager.INSTANCE.get().initialize(mContext);
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                // The denial reports an empty permission name, so the listener
                                // cannot tell which permission was refused or whether a rationale
                                // is still possible.
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 检查必要权限，缺少时发起请求
     *
     * @param activity
     * @param permissionListener
     */
    public void hasNecessaryPermissions(final Activity activity, final PermissionListener permissionListener) {
        // A non-empty result means at least one of the five is missing, which triggers the full
        // request and, on grant, the SDK initializations. When all are already held, accept runs
        // directly and those initializations are not run here.
        if (!isHasNecessaryPermissions().equals("")) {
            requestNecessaryPermissions(activity, permissionListener);
        } else {
            if (permissionListener != null) {
                permissionListener.accept();
            }
        }
    }

    /**
     * 是否有这些权限
     *
     * @return
     */
    public String isHasNecessaryPermissions() {
        // Each failed check overwrites pass, so the result is the last missing permission in check
        // order. Example: with READ_PHONE_STATE and ACCESS_FINE_LOCATION both missing, the result
        // is ACCESS_FINE_LOCATION; only emptiness reliably means anything.
        String pass = "";
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            pass = Manifest.permission.READ_PHONE_STATE;
        }
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pass = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            pass = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            pass = Manifest.permission.ACCESS_COARSE_LOCATION;
        }
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            pass = Manifest.permission.ACCESS_FINE_LOCATION;
        }
        return pass;
    }

    /**
     * 请求外部权限
     *
     * @param activity
     * @param permissionListener
     */
    public void requestExternalPermissions(Activity activity, final PermissionListener permissionListener) {
        // Same all-or-nothing mapping as the other group requests: accept only if both storage
        // permissions are granted, otherwise ask("").
        new RxPermissions(activity)
                .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 录制相关的权限
     *
     * @param activity
     * @param permissionListener
     */
    public void requestRecordPermissions(Activity activity, final PermissionListener permissionListener) {
        // All four must be granted for accept; denying just the microphone, for example, still
        // yields ask("").
        new RxPermissions(activity)
                .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 请求拍照权限
     *
     * @param activity
     * @param permissionListener
     */
    public void requestCameraPermissions(Activity activity, final PermissionListener permissionListener) {
        // Camera together with both storage permissions; the order of the requested names does not
        // change the single combined result.
        new RxPermissions(activity)
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 请求语音录音和拍照权限
     *
     * @param activity
     * @param permissionListener
     */
    public void requestVoideoPermissions(Activity activity, final PermissionListener permissionListener) {
        // Requests only microphone and camera, with no storage access.
        new RxPermissions(activity)
                .request(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 请求call权限
     *
     * @param activity
     * @param permissionListener
     */
    public void requestPhonePermissions(Activity activity, final PermissionListener permissionListener) {
        // Both call permissions must be granted for accept.
        new RxPermissions(activity)
                .request(
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.PROCESS_OUTGOING_CALLS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 请求定位权限
     *
     * @param activity
     * @param permissionListener
     */
    public void requestLocationPermissions(Activity activity, final PermissionListener permissionListener) {
        // Besides location, this also requests storage write, Wi-Fi state and phone state, so
        // denying any one of them turns the whole result into ask("").
        new RxPermissions(activity)
                .request(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 一个基本权限
     *
     * @param activity
     * @param listener
     * @param permission
     */
    public void requestPermissions(final Activity activity, final PermissionListener listener, String permission) {
        // requestEach emits one Permission result for each requested name, so with a single name
        // the listener receives one outcome per request.
        new RxPermissions(activity).requestEach(permission).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    // `permission.name` is granted !
                    LogUtil.e(TAG, permission.name + " is granted.");
                    if (listener != null) {
                        listener.accept();
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Denied permission without ask never again
                    LogUtil.e(TAG, permission.name + " is denied. More info should be provided.");
                    if (listener != null) {
                        // Unlike the group requests, the actual permission name is forwarded to
                        // ask and refuse.
                        listener.ask(permission.name);
                    }
                } else {
                    // Denied permission with ask never again
                    LogUtil.e(TAG, permission.name + " is denied.");
                    if (listener != null) {
                        listener.refuse(permission.name);
                    }
                }
            }
        });
    }

    /**
     * 日历权限
     *
     * @param activity
     * @param permissionListener
     */
    public void requestCalendarPermissions(Activity activity, final PermissionListener permissionListener) {
        // Both calendar permissions must be granted for accept.
        new RxPermissions(activity)
                .request(
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 联系人权限
     *
     * @param activity
     * @param permissionListener
     */
    public void requestContactsPermissions(Activity activity, final PermissionListener permissionListener) {
        // Both contacts permissions must be granted for accept.
        new RxPermissions(activity)
                .request(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            if (permissionListener != null) {
                                permissionListener.accept();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.ask("");
                            }
                        }
                    }
                });
    }

    /**
     * 判断是否开启通知权限
     *
     * @return
     */
    public static final boolean canNotify() {
        // Uses AppContext's context rather than mContext, so it does not depend on an earlier
        // getInstance call.
        return NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled();
    }

    /**
     * 跳转至系统通知设置界面
     *
     * @param activity
     */
    public static void jump2NotifySetting(Activity activity) {
        Intent mIntent = new Intent();
        // Branches are tested from newest API down. API 26 and above open app details, 21 to 25
        // open the app notification settings, and 19 opens app details. API 20 matches none of the
        // first three and falls to the last branch.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 这种方案适用于 API 26, 即8.0（含8.0）以上可以用，跳转至应用详情界面
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            mIntent.setData(Uri.fromParts("package", AppContext.getContext().getPackageName(), null));
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 这种方案适用于 API 大于 21
            mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // The notification settings screen receives the package name and uid as extras under
            // these keys.
            mIntent.putExtra("app_package", AppContext.getContext().getPackageName());
            mIntent.putExtra("app_uid", AppContext.getContext().getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // 这种方案适用于 API 19, 4.4
            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mIntent.setData(Uri.parse("package:" + AppContext.getContext().getPackageName()));
        } else {
            // 4.4以下可以跳转到设置界面，可以引导用户开启开关
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Example: API 20 and API 9 to 18 reach this branch and open app details; API 8 and
            // below use the InstalledAppDetails component with the package name as an extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                mIntent.setData(Uri.fromParts("package", AppContext.getContext().getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                mIntent.putExtra("com.android.settings.ApplicationPkgName", AppContext.getContext().getPackageName());
            }
        }
        // Any Exception from startActivity, for instance when no activity resolves the intent, is
        // logged and not propagated to the caller.
        try {
            activity.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Logu.e(e.getMessage());
        }
    }


    /**
     * Calls getInstance with the application context, which replaces whatever context an earlier
     * caller had set.
     */
    public static boolean hasExternalPermission() {
        return PermissionUtils.getInstance(AppContext.getInstance()).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                &&
                PermissionUtils.getInstance(AppContext.getInstance()).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * No-op implementation so callers can override only the callbacks they need.
     */
    public static class SimplePermissionListener implements PermissionListener {
        @Override
        public void accept() {

        }

        @Override
        public void ask(String permission) {

        }

        @Override
        public void refuse(String permission) {

        }
    }

    /**
     * 检测回调
     */
    public interface PermissionListener {
        /**
         * Called when the requested permissions are granted, or immediately when they are already
         * held.
         */
        void accept();

        /**
         * Only requestPermissions calls this, with the permission name, when a denial no longer
         * allows a rationale.
         */
        void refuse(String permission);

        /**
         * Receives the denied permission name from requestPermissions, or "" from the group
         * requests, which use ask for every denial.
         */
        void ask(String permission);
    }

}
