/*
 * Handles the system download-complete broadcast for an app update APK. The config is reread from
 * SaveOrReadUtil on each broadcast and kept in cib. When the finished download id equals the id
 * stored under the config's version code plus "_DownId", it marks that version as downloaded and
 * sets its auto-update state to 4. It then records the total byte size reported by DownloadManager
 * and opens the install dialog.
 */
package com.evrovan.upd.x1.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.utils.DownLoadUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Log lines from this receiver are tagged with TcpReceiver's simple name, not
     * DownloadReceiver's.
     */
    private final String TAG = TcpReceiver.class.getSimpleName();
    private Context mContext;
    public ConfigInfoBean cib;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so receiveDownComplete can reach the download system service.
        mContext = context;
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            receiveDownComplete(intent);
        }
    }

    private void receiveDownComplete(Intent intent) {
        cib = SaveOrReadUtil.readConfigData();
        // Defaults to -1 when the extra is absent, and that value is then compared with the stored
        // id.
        long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (cib != null && downloadApkId == LocalVariable.getInstance().getLongSP(cib.androidV.versionCode + "_DownId")) {
            LocalVariable.getInstance().setDownApk(cib.androidV.versionCode, true);
            LocalVariable.getInstance().setAutoUpdate(cib.androidV.versionCode, 4);
            DownloadManager downloadManager = (DownloadManager) mContext
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadApkId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                // The total size is read as an int from the row of the finished download.
                int size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                LogUtil.e(TAG, "download apk size===" + size);
                LocalVariable.getInstance().setApkSize(cib.androidV.versionCode, size);

            }
            // The cursor is closed even when it held no row.
            if (cursor != null) {
                cursor.close();
            }
            DownLoadUtil.showApkInstallDialog(cib);
        }

    }
}
