/*
 * Central receiver for TCP-derived actions and for download completion. onReceive refreshes the
 * context, database and feedback DAO references, then an else-if chain hands the intent to exactly
 * one handler chosen by its action. Most handlers parse the DATA extra as JSON and, when a given
 * key is present, refetch user or device info through HttpUtils. ACKs update chat, session and
 * feedback records, and location updates are stored on a background thread before a local
 * rebroadcast. A forced logout clears stored credentials, logs out of the SDKs and opens
 * DialogActivity, and global state is shared through Constants.
 */
package com.evrovan.upd.x1.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.activity.DialogActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.utils.DownLoadUtil;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;
import com.youzan.androidsdk.YouzanSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpReceiver extends BroadcastReceiver {
    private final String TAG = TcpReceiver.class.getSimpleName();
    /**
     * These three fields are reassigned at the start of every onReceive, before any handler reads
     * them.
     */
    private Context mContext;
    private FeedBackDao feedBackDao;
    private DatabaseOperator database;
    /**
     * Holds the config read by the last download-complete broadcast.
     */
    public ConfigInfoBean cib;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        database = DatabaseOperator.getInstance();
        feedBackDao = FeedBackDao.getInstance(context);
        // Only the first matching branch runs because the checks form an else-if chain, and an
        // unmatched action does nothing.
        String action = intent.getAction();
        if (action.equals("com.evrovan.x1.tcp.action.ACK")) {
            receiveACK(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.COMMON_ERROR")) {
            receiveCommonError(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.SHUTDOWN")) {
            receiveShutDown(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.BIND")) {
            receiveBindAck(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.LOCATION_UPDATE")) {
            receiveLocationUpdate(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.UNBIND")) {
            receiveUnbindAck(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.GROUP")) {
            receiveGroup(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.VOLUME")) {
            receiveVolume(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.BRIGHT")) {
            receiveBright(intent);
        } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            receiveDownComplete(intent);
        } else if (action.equals("com.evrovan.x1.tcp.action.LOGOUT")) {
            String mgs = intent.getStringExtra("msg");
            dealForceLogout(mContext, mgs);
        }
    }


    // 强制登出
    private void dealForceLogout(Context context, String message) {
        // The forced logout stores 402 under "forcelogoutnum" and blanks the token, user id and
        // family id before anything else runs.
        LocalVariable localVariable = LocalVariable.getInstance();
        localVariable.saveIntSP("forcelogoutnum", 402);
        localVariable.saveStrSP("token", "");
        localVariable.saveStrSP("userid", "");
        localVariable.saveStrSP("familyid", "");
        // With repeat -1 the pattern plays once: a 100 ms delay, then 400 ms of vibration.
        long[] pattern = {100, 400};
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
        Intent intent2 = new Intent();
        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // from an activity.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.putExtra("msg", message);
        // The message goes both into the intent and into storage under "forcelogoutmsg".
        localVariable.saveStrSP("forcelogoutmsg", message);
        intent2.putExtra("forcelogout", true);
        intent2.putExtra("remove", false);

        // The shop, video call and JC sessions are ended before the dialog opens.
        YouzanSDK.userLogout(context);
        VideoCallManager.getInstance().logoutSDK();
        JCManager.INSTANCE.get().tryLogout();
        JCManager.INSTANCE.get().dealWithKillOff(10);
        // "providerType" is not among the keys cleared above, so the login type is still readable
        // here.
        intent2.putExtra("logintype", localVariable.getStrSP("providerType"));
        intent2.setClass(context, DialogActivity.class);
        // The global user info is replaced with an empty instance before the dialog starts.
        Constants.aui = new AllUserInfo();
        context.startActivity(intent2);
    }


    /**
     * Type 122 marks the chat row with this id as sent (flag 1) with its URL and updates the
     * session. Type 35 updates a feedback entry, and any other type is ignored.
     */
    private void receiveACK(Intent intent) {
        AckInfoBean ackInfoBean = (AckInfoBean) intent
                .getSerializableExtra("ackinfo");
        if (ackInfoBean != null) {
            if (ackInfoBean.getType() == 122) {
                String id = ackInfoBean.getId();
                String url = ackInfoBean.getUrl();
                ChatDao.getInstance().updateByAck(id, url, 1);
                SessionDao.getInstance().updateByAck(id);
            } else if (ackInfoBean.getType() == 35) {
                // The feedback list is scanned from its end, so when ids repeat only the latest
                // matching entry is updated, and the break stops the scan there.
                for (int i = Constants.fbDataArrays.size() - 1; i >= 0; i--) {
                    FeedBackBean bean = Constants.fbDataArrays.get(i);
                    if (bean != null) {
                        // An entry matches when the ids are the same reference or are equal
                        // strings.
                        if (bean.getId() == ackInfoBean.getId() || (ackInfoBean.getId().equals(bean.getId()))) {
                            Constants.fbDataArrays.get(i).setSendflag(1);
                            Constants.fbDataArrays.get(i).setServicestamp(ackInfoBean.getStamp());
                            // The in-memory entry and the stored feedback row both receive flag 1
                            // and the server stamp.
                            feedBackDao.updateDataAck(ackInfoBean.getId(), ackInfoBean.getUrl(), 1, ackInfoBean.getStamp());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only error_code 91 has an effect, and it sets the global tmbinded flag; other codes and
     * empty DATA are ignored.
     */
    private void receiveCommonError(Intent intent) {
        String receiveTcpError = intent.getStringExtra("DATA");
        if (!Utils.isEmpty(receiveTcpError)) {
            try {
                JSONObject receiveData = new JSONObject(receiveTcpError);
                if (receiveData.has("error_code")) {
                    int error_code = receiveData.getInt("error_code");
                    if (error_code == 91) {
                        Constants.tmbinded = true;
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }

        }

    }

    /**
     * A payload with user_id triggers a device info refetch with a null argument.
     */
    private void receiveShutDown(final Intent intent) {
        String receiveTcpShutDown = intent.getStringExtra("DATA");
        if (!Utils.isEmpty(receiveTcpShutDown)) {
            try {
                JSONObject receiveData = new JSONObject(receiveTcpShutDown);
                if (receiveData != null) {
                    if (receiveData.has("user_id")) {
                        HttpUtils.getDeviceInfo(null);
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * The bind confirmation is stored globally before user and device info are refetched.
     */
    private void receiveBindAck(Intent intent) {
        Constants.btcb = (BindTimoConfirmBean) intent
                .getSerializableExtra("bindconfirm");
        HttpUtils.getUserInfo(mContext);
        HttpUtils.getDeviceInfo(null);
    }

    /***
     * 更新我的地图位置信息
     */
    private void receiveLocationUpdate(final Intent intent) {

        // The database work runs off the main thread, and onPostExecute runs back on it to send
        // the broadcast.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ifcan = false;
                final PositionBean pb = (PositionBean) intent
                        .getSerializableExtra("appposition");
                Logu.e("updateLocation" + " name:" + pb.username + ", id:" + pb.user_id + ", ["
                        + pb.getLongitude() + "," + pb.getLatitude() + "]");
                try {
                    // An existing row for this user is updated, otherwise a new one is inserted. A
                    // positive insert result or a true update result counts as success.
                    if (database.ifhavePoiInfo(pb.getUser_id())) {
                        if (database.updatePoi(pb.getUser_id(), pb)) {
                            ifcan = true;
                        }
                    } else {
                        if (database.insertPosition(pb) > 0) {
                            ifcan = true;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
                return ifcan;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (result) {
                    Intent intentLocation = new Intent();
                    intentLocation.setAction("com.evrovan.x1.tcp.action.LOCATION_ACTIVITY_UPDATE");
                    Bundle bundle = new Bundle();
                    // The position is read again from the original intent and rebroadcast locally
                    // under LOCATION_ACTIVITY_UPDATE.
                    bundle.putSerializable("appposition", intent.getSerializableExtra("appposition"));
                    intentLocation.putExtras(bundle);
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intentLocation);
                }
            }
        }.execute();
    }

    // 解绑后返回user_id，刷新绑定手表列表
    private void receiveUnbindAck(Intent intent) {
        // A payload with user_id refetches both user info and device info.
        String receiveTcpBind = intent.getStringExtra("DATA");
        if (!Utils.isEmpty(receiveTcpBind)) {
            try {
                JSONObject receiveData = new JSONObject(receiveTcpBind);
                if (receiveData != null) {
                    if (receiveData.has("user_id")) {
                        HttpUtils.getUserInfo(mContext);
                        HttpUtils.getDeviceInfo(null);
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }

        }

    }

    /**
     * "userUnbind" and "userBind" refetch user info with false and true for the notice's user id.
     * Any other notice type does a plain refetch, and a missing notice is ignored.
     */
    private void receiveGroup(Intent intent) {
        ChatMsgBean cMsg = new ChatMsgBean();
        cMsg = (ChatMsgBean) intent.getSerializableExtra("groupnotice");
        if (cMsg != null) {
            if (cMsg.getNotice_type().equals("userUnbind")) {
                HttpUtils.getUserInfo(mContext, false, cMsg.getUserid());
            } else if (cMsg.getNotice_type().equals("userBind")) {
                HttpUtils.getUserInfo(mContext, true, cMsg.getUserid());
            } else {
                HttpUtils.getUserInfo(mContext);
            }
        }
    }

    /**
     * Any payload containing "volume" triggers a device info refetch.
     */
    private void receiveVolume(Intent intent) {
        String receiveTcpVolume = intent.getStringExtra("DATA");
        if (!Utils.isEmpty(receiveTcpVolume)) {
            try {
                JSONObject receiveData = new JSONObject(receiveTcpVolume);
                if (receiveData != null) {
                    if (receiveData.has("volume")) {
                        HttpUtils.getDeviceInfo(null);
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * Any payload containing "bright" triggers a device info refetch.
     */
    private void receiveBright(Intent intent) {
        String receiveTcpBright = intent.getStringExtra("DATA");
        if (!Utils.isEmpty(receiveTcpBright)) {
            try {
                JSONObject receiveData = new JSONObject(receiveTcpBright);
                if (receiveData != null) {
                    if (receiveData.has("bright")) {
                        HttpUtils.getDeviceInfo(null);
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * When the download id matches the one stored for the configured version, it marks that APK as
     * downloaded with auto-update state 4, stores its byte size and opens the install dialog.
     */
    private void receiveDownComplete(Intent intent) {
        cib = SaveOrReadUtil.readConfigData();
        // Defaults to -1 when the extra is absent.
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
                int size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                LogUtil.e(TAG, "download apk size===" + size);
                LocalVariable.getInstance().setApkSize(cib.androidV.versionCode, size);

            }
            cursor.close();
            DownLoadUtil.showApkInstallDialog(cib);
        }

    }

}
