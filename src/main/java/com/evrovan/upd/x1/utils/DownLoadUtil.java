package com.evrovan.upd.x1.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bean.LoadImgBean;
import com.evrovan.upd.x1.dialog.CommonDialog;

import java.io.File;

/**
 * The app update: asks the user, downloads the package with the system DownloadManager (its id
 * kept under "versionCode_DownId", which TcpReceiver and DownloadReceiver match on completion),
 * and offers to install it. Also fetches the splash picture.
 */
public class DownLoadUtil {

    private static final String TAG = "DownLoadUtil";
    private static final String loadImgName = "loading_img.jpg";

    public interface OnCancelListener {
        /**
         * @param isSet true when the caller may go on (the user declined or the download started).
         */
        void onCancelSet(boolean isSet);
    }

    private static Context mContext;
    private static OnCancelListener mListener;

    public static void initData(Context context, OnCancelListener listener) {
        mContext = context;
        mListener = listener;
    }

    private static void notifyCancel(boolean isSet) {
        if (mListener != null) {
            mListener.onCancelSet(isSet);
        }
    }

    private static File getApkFile(Context context, String versionCode) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "x1_" + versionCode + ".apk");
    }

    /**
     * Offers the newest version from the stored config. A forced update has no way round it: the
     * listener then only hears false.
     */
    public static void showVersionUpdate(final boolean force) {
        final ConfigInfoBean cib = SaveOrReadUtil.readConfigData();
        if (cib == null || Utils.isEmpty(cib.androidV.url)) {
            notifyCancel(true);
            return;
        }
        if (LocalVariable.getInstance().getDownApk(cib.androidV.versionCode)
                && getApkFile(mContext, cib.androidV.versionCode).exists()) {
            showApkInstallDialog(cib, force);
            return;
        }
        String title = "发现新版本" + (cib.androidV.version == null ? "" : cib.androidV.version);
        CommonDialog.showTwoTitleDialog(mContext, title, cib.androidV.feature, new CommonDialog.CallBack() {
            @Override
            public void ok() {
                startAutoDownLoad(cib.androidV.url, cib.androidV.versionCode, false);
                ToastUtil.showShort("正在下载新版本");
                notifyCancel(!force);
            }

            @Override
            public void cancel() {
                notifyCancel(!force);
            }
        });
    }

    /**
     * Starts the download of the package unless one for this version is already pending or
     * running; silent downloads go over Wi-Fi only and show no notification while running.
     */
    public static void startAutoDownLoad(String url, String versionCode, boolean silent) {
        LocalVariable lv = LocalVariable.getInstance();
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long oldId = lv.getLongSP(versionCode + "_DownId");
        if (oldId != 0) {
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(oldId));
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                                || status == DownloadManager.STATUS_PAUSED) {
                            return;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        File apk = getApkFile(mContext, versionCode);
        if (apk.exists()) {
            apk.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(apk));
        request.setMimeType("application/vnd.android.package-archive");
        if (silent) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        lv.setDownApk(versionCode, false);
        lv.saveLongSP(versionCode + "_DownId", dm.enqueue(request));
    }

    /**
     * Asks to install the downloaded package; without a screen to ask on, the system installer is
     * opened directly (it asks the user itself).
     */
    public static void showApkInstallDialog(final ConfigInfoBean cib) {
        showApkInstallDialog(cib, false);
    }

    private static void showApkInstallDialog(final ConfigInfoBean cib, final boolean force) {
        if (mContext == null) {
            return;
        }
        final File apk = getApkFile(mContext, cib.androidV.versionCode);
        if (!apk.exists()) {
            LogUtil.e(TAG, "apk missing: " + apk);
            return;
        }
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            install(apk);
            return;
        }
        CommonDialog.showTwoTitleDialog(mContext, "新版本已下载完成", "是否立即安装？", new CommonDialog.CallBack() {
            @Override
            public void ok() {
                install(apk);
            }

            @Override
            public void cancel() {
                notifyCancel(!force);
            }
        });
    }

    private static void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ImageUtil.getUriForFile(mContext, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    /**
     * Fetches the splash picture in the background to the file IndexActivity shows:
     * Constants.SAVELOADINGPICPATH + end_time + "_loading_img.jpg".
     */
    public static void downLoadImg(final LoadImgBean bean) {
        if (Utils.isEmpty(bean.getUrl())) {
            return;
        }
        final String path = Constants.SAVELOADINGPICPATH + bean.getEnd_time() + "_" + loadImgName;
        if (new File(path).exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Files.getFileFromServer(bean.getUrl(), path);
            }
        }).start();
    }
}
