package com.evrovan.teemo.log.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.teemo.log.LogServiceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 日志分享
 */
public class LogShareUtil {
    /**
     * Only one spinner is tracked at a time. showLoading and hideLoading both run as UI-thread
     * tasks, so they run in the order they were posted and a hide follows the matching show.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Sends the file with ACTION_SEND to a fixed component in the package checked below. Missing
     * activity, file or app go to shareFailListener. A missing FileProvider only toasts; a failure
     * building the content URI is printed and reported to shareFailListener.
     */
    private static void shareFileToWxSession(final Activity activity, final File file, IShareFailListener shareFailListener) {
        if (activity == null) {
            if (shareFailListener != null) {
                shareFailListener.onFail("参数错误");
            }
            return;
        }
        // The checks run in order (activity, file, app installed), and the first one that fails is
        // the reason reported.
        if (file == null || !file.exists()) {
            if (shareFailListener != null) {
                shareFailListener.onFail("文件不存在");
            }
            return;
        }
        // 判断微信是否安装
        boolean hasInstalled = isAppInstalled(activity, "com.tencent.mm");
        if (!hasInstalled) {
            if (shareFailListener != null) {
                shareFailListener.onFail("微信未安装");
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri data = null;

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                String providerName = null;
                // GET_PROVIDERS fills packageInfo.providers. The authority comes from the first
                // declared provider whose class name matches the support FileProvider.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo providerInfos[] = packageInfo.providers;
                for (ProviderInfo providerInfo : providerInfos) {
                    if (providerInfo.name.equalsIgnoreCase("android.support.v4.content.FileProvider")) {
                        providerName = providerInfo.authority;
                        break;
                    }
                }
                if (TextUtils.isEmpty(providerName)) {
                    showToast(activity, "AndroidManifest.xml文件中需要配置FileProvider");
                    return;
                }

                // getUriForFile is reached by reflection. If the support FileProvider class is
                // absent at runtime, the exception lands in the catch below and is reported as a
                // share failure.
                Class<?> clazz = Class.forName("android.support.v4.content.FileProvider");
                Method method = clazz.getMethod("getUriForFile", Context.class, String.class, File.class);
                Object obj = clazz.newInstance();
                data = (Uri) method.invoke(obj, activity, providerName, file);
            } catch (Exception e) {
                e.printStackTrace();
                if (shareFailListener != null) {
                    shareFailListener.onFail("分享失败");
                }
                return;
            }
            // Grants the receiving app read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }

        ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(cn);
        intent.putExtra(Intent.EXTRA_STREAM, data);
        intent.setType("*/*");
        intent = Intent.createChooser(intent, "发送");
        activity.startActivity(intent);
    }

    /**
     * Same flow as shareFileToWxSession, with the second app's package and its JumpActivity entry
     * point. The failures and the FileProvider toast are handled the same way.
     */
    private static void shareFileToQQ(final Activity activity, final File file, IShareFailListener shareFailListener) {
        if (activity == null) {
            if (shareFailListener != null) {
                shareFailListener.onFail("参数错误");
            }
            return;
        }
        if (file == null || !file.exists()) {
            if (shareFailListener != null) {
                shareFailListener.onFail("文件不存在");
            }
            return;
        }
        // 判断QQ是否安装
        boolean hasInstalled = isAppInstalled(activity, "com.tencent.mobileqq");
        if (!hasInstalled) {
            if (shareFailListener != null) {
                shareFailListener.onFail("QQ未安装");
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri data = null;

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                String providerName = null;
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo providerInfos[] = packageInfo.providers;
                for (ProviderInfo providerInfo : providerInfos) {
                    if (providerInfo.name.equalsIgnoreCase("android.support.v4.content.FileProvider")) {
                        providerName = providerInfo.authority;
                        break;
                    }
                }
                if (TextUtils.isEmpty(providerName)) {
                    showToast(activity, "AndroidManifest.xml文件中需要配置FileProvider");
                    return;
                }

                Class<?> clazz = Class.forName("android.support.v4.content.FileProvider");
                Method method = clazz.getMethod("getUriForFile", Context.class, String.class, File.class);
                Object obj = clazz.newInstance();
                data = (Uri) method.invoke(obj, activity, providerName, file);
            } catch (Exception e) {
                e.printStackTrace();
                if (shareFailListener != null) {
                    shareFailListener.onFail("分享失败");
                }
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        ComponentName cn = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(cn);
        intent.putExtra(Intent.EXTRA_STREAM, data);
        intent.setType("*/*");
        intent = Intent.createChooser(intent, "发送");
        activity.startActivity(intent);
    }

    /**
     * 判断应用是否已经安装
     *
     * @param context    上下文
     * @param packageName 应用的包名
     * @return 是否已经安装
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        // An empty package name counts as not installed, without querying PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // Scans every package that PackageManager returns and compares names case-insensitively.
        // An empty or null list gives false.
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        if (pInfo != null && pInfo.size() > 0) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pkName = pInfo.get(i).packageName;
                if (pkName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns quietly for a null or finishing activity, because every later step posts work to its
     * UI thread.
     */
    public static void shareLog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Posted to the UI thread before the worker starts, so the spinner is queued ahead of the
        // hideLoading call below.
        showLoading(activity, "正在压缩日志...");
        // The package name is read once here and used inside the worker to build the archive
        // prefix.
        final String packageName = activity.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because producing the archive is the slow step. A null or
                // missing file hides the spinner and shows a toast.
                File file = LogServiceManager.getInstance().shareLog();
                if (file == null || !file.exists()) {
                    hideLoading(activity);
                    showToast(activity, "没有log信息");
                    return;
                }

                // 删除之前分享留下的压缩包
                String filePrefix = packageName.substring(packageName.lastIndexOf(".") + 1);
                File dir = file.getParentFile();
                File[] files = dir.listFiles();
                // Deletes archives left by earlier shares: any file in the same directory starting
                // with the prefix and ending in "tar.gz".
                for (File f : files) {
                    if (f.getName().startsWith(filePrefix) && f.getName().endsWith("tar.gz")) {
                        f.delete();
                    }
                }
                // Gives names like "app_log_" plus a yyyyMMddHHmmss stamp plus ".tar.gz".
                // shareFile is that name in the archive's directory, and the archive is renamed to
                // it.
                String name = filePrefix + "_log_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".tar.gz";
                final File shareFile = new File(file.getParentFile(), name);
                file.renameTo(shareFile);

                hideLoading(activity);
                // The dialog is built and shown on the UI thread, because it creates views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogShareDialog dialog = new LogShareDialog(activity) {
                            @Override
                            public void onShareItemClick(int position) {
                                // Positions 0 and 1 follow the label order from
                                // LogShareAdapter.init(). Any other position does nothing.
                                if (position == 0) {
                                    shareFileToWxSession(activity, shareFile, new IShareFailListener() {
                                        @Override
                                        public void onFail(String reason) {
                                            showToast(activity, reason);
                                        }
                                    });
                                } else if (position == 1) {
                                    shareFileToQQ(activity, shareFile, new IShareFailListener() {
                                        @Override
                                        public void onFail(String reason) {
                                            showToast(activity, reason);
                                        }
                                    });
                                }
                            }
                        };
                        dialog.show();
                    }
                });
            }
        }).start();
    }

    private static void showLoading(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may finish before this task runs.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    private static void hideLoading(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    return;
                }

                // Dismissing can throw IllegalArgumentException when the window is already
                // detached, so that case is caught. The field is cleared either way.
                if (mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                mProgressDialog = null;
            }
        });
    }

    private static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty messages are dropped, and toasts are skipped for finishing activities.
                if (TextUtils.isEmpty(message)) {
                    return;
                }

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private interface IShareFailListener {
        void onFail(String reason);
    }
}
