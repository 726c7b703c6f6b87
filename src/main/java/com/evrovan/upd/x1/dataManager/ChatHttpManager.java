/*
 * Sends chat image messages and fetches chat-related data over HTTP. An image message is first
 * uploaded as a file. The returned image id and URLs are written onto the ChatMsgBean and saved
 * through ChatDao, and sendImage then packs the message into a JSON packet queued on TCPService's
 * handler. The asynchronous upload reports failures through a local broadcast on ACTION; the
 * blocking upload returns a boolean and serves the retry queue sendPicFailData, which callers fill
 * via addSendPicFailData and which is drained on a worker thread with removals posted to the UI
 * thread. The remaining methods each build a token-bearing parameter map, call one HttpPresenter
 * endpoint and pass the result to an HttpListener, local storage, a toast or a broadcast.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.EmotionBean;
import com.evrovan.upd.x1.bean.EmotionPackageBean;
import com.evrovan.upd.x1.bean.GroupChatControlBean;
import com.evrovan.upd.x1.bean.ImageUploadResultBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.bean.TimocontactChatcontactsGetallBean;
import com.evrovan.upd.x1.chat.EmotionManager;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.EmotionDao;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.UploadProgressListener;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ParseDataUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ThreadUtil;
import com.evrovan.upd.x1.utils.ThreadUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class ChatHttpManager extends BaseHttpManager {
    private static String TAG = "ChatHttpManager";

    /**
     * Action of the local broadcast sent by uploadFailed; receivers read the failed ChatMsgBean
     * from the extra "UploadTask".
     */
    public static final String ACTION = "com.evrovan.upd.x1.chat.upload";
    /**
     * Retry queue of image messages whose upload failed. HTTP callbacks, a worker thread and the
     * UI thread all touch it. Vector synchronizes each single call but not iteration, which is why
     * sendPicFailData walks a copy.
     */
    private static Vector<ChatMsgBean> sendPicFailData = new Vector<>();

    /**
     * Created during class initialization, so it posts to the looper of whichever thread first
     * loads this class; the blocking uploadImage uses it to show toasts while running off that
     * thread.
     */
    private static Handler mHandler = new Handler();
    /**
     * Asynchronous upload. A blank path or a missing file only logs and returns, with no broadcast
     * and no listener call, so the caller is told nothing. On success the bean is filled in,
     * saved, pushed into the session and sent over TCP; on failure uploadFailed broadcasts it.
     * listener is handed to HttpPresenter for upload progress.
     */
    public static void uploadImage(final ChatMsgBean bean, final UploadProgressListener listener){
        String filePath = bean.getUrl();
        if (StringUtils.isBlank(filePath)) {
            Logu.e("filePath = " + filePath);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Logu.e("filePath not exist ");
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        try {
            HttpPresenter.getInstance().uploadChatImage(file, params, new SubscriberListener<ImageUploadResultBean>() {
                @Override
                public void onNext(ImageUploadResultBean result) {
                    super.onNext(result);
                    //图片发送成功，则将该message从图片失败队列中删除
                    removeSendPicFailData(bean);
                    bean.setImage_id(result.image_id);
                    // A GIF uses its original URL for both sizes, so origin_url "a/b.gif" makes
                    // large_url and small_url both "a/b.gif". Any other image, including one
                    // ending in ".GIF" since endsWith is case-sensitive, takes the server's
                    // separate large and small URLs.
                    if (result.origin_url != null && result.origin_url.endsWith(".gif")) {
                        bean.setLarge_url(result.origin_url);
                        bean.setSmall_url(result.origin_url);
                    } else {
                        bean.setLarge_url(result.large_url);
                        bean.setSmall_url(result.small_url);
                    }
                    bean.setHeight(result.height);
                    bean.setWidth(result.width);
                    bean.setImage_size(result.size);
                    // The bean is stored and the session updated before sending, so the chat list
                    // carries the server URLs and image id even if sendImage then fails.
                    ChatDao.getInstance().replaceChat(bean);
                    ChatManager.getInstance().replace2Session(bean);
                    sendImage(bean);
                }

                @Override
                public void onApiException(ApiException e) {
                    super.onApiException(e);
                    // An API error with a blank message is not logged; onError below broadcasts
                    // the failure either way.
                    if (StringUtils.isNotBlank(e.getMsg())) {
                        bean.setUploadResult(e.getMsg());
                        uploadFailed(bean);
                        Utils.setLog("send chat image data" + "----" + "userid:" + LocalVariable.getInstance().getLocalUserId() + "\n" +
                                " response code:" + e.getCode() + "\n" + " response msg:" + e.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    uploadFailed(bean);
                }
            }, listener);
        } catch (IOException e) {
            e.printStackTrace();
            uploadFailed(bean);
        }
    }

    /**
     * Overwrites any earlier upload result with a fixed failure text and broadcasts the bean on
     * ACTION; it does not put the bean in the retry queue.
     */
    private static void uploadFailed(ChatMsgBean bean){
        bean.setUploadResult("upload failed");
        LogUtil.e("UploadManager", "bean.getpoi===" + bean.getPoisition() + ", result===" + bean.getUploadResult());
        Intent intent = new Intent(ACTION);
        intent.putExtra("UploadTask", bean);
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
    }

    /**
     * Blocking upload used by the retry loop; synchronized on the class, so calls run one at a
     * time. Returns true only when the server answers code 200 with data and sendImage queues the
     * packet. A null response or body, a 200 without data, any other code or any exception all
     * give false. Unlike the asynchronous version, it skips the GIF rule and leaves removal from
     * the retry queue to the caller.
     */
    public synchronized static boolean uploadImage(ChatMsgBean bean) {
        String filePath = bean.getUrl();
        if (StringUtils.isBlank(filePath)) {
            Logu.e("filePath = " + filePath);
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Logu.e("filePath not exist ");
            return false;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        try {
            final Response<HttpData<ImageUploadResultBean>> response = HttpPresenter.getInstance().uploadChatImage(file, params);
            if (response == null || response.body() == null) {
                return false;
            }
            if (response.body().getCode() == 200) {
                ImageUploadResultBean result = response.body().getData();
                if (result != null) {
                    bean.setSmall_url(result.small_url);
                    bean.setLarge_url(result.large_url);
                    bean.setImage_id(result.image_id);
                    bean.setWidth(result.width);
                    bean.setHeight(result.height);
                    bean.setImage_size(result.size);
                    return sendImage(bean);
                }
            }else{
                // A non-200 reply that carries a message shows it as a toast, posted through
                // mHandler because this method runs on a worker thread when called from
                // sendPicFailData.
                if (StringUtils.isNotBlank(response.body().getMessage())) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(response.body().getMessage());
                        }
                    });
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Serializes the image message and queues it on the TCP service handler. Non-numeric user or
     * target ids make Long.valueOf throw. That exception is printed, nothing is queued, and false
     * is returned.
     */
    private static boolean sendImage(ChatMsgBean bean) {
        // The bean is saved here as well because the blocking upload path does not save it itself,
        // so the stored row gets the image fields on both paths.
        ChatDao.getInstance().replaceChat(bean);
        JSONObject object = new JSONObject();
        try {
            object.put("id", bean.getId());
            object.put("chat_type", bean.getChatStyle());
            object.put("content_type", bean.getChattypeForServer());
            object.put("from_user_id", Long.valueOf(bean.getUserid()));
            object.put("to_id", Long.valueOf(bean.getToId()));
            // stamp is taken at the moment of sending, so every retry of the same message carries
            // a new stamp.
            object.put("stamp", System.currentTimeMillis());
            JSONObject conObject = new JSONObject();
            conObject.put("image_id", bean.getImage_id());

            object.put("content", conObject);
            // The packet type 122 is used to build the bytes and is also passed as arg1 of the
            // TCP_SEND message handled by TCPService.
            byte[] message = Utils.createChatPacket(122, object, null);
            // If TCPService.mServiceHandler is null, the resulting NullPointerException is caught
            // below and false is returned.
            Message msg = TCPService.mServiceHandler.obtainMessage();
            msg.what = TCPService.TCP_SEND;
            msg.arg1 = 122;
            msg.obj = message;
            TCPService.mServiceHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //上传图片，图片添加到失败数据队列在这里处理(添加)
    public static void addSendPicFailData(ChatMsgBean bean){
        // Duplicates are not checked, so a bean added twice is uploaded twice on the next retry
        // pass.
        sendPicFailData.add(bean);
    }

    //上传图片，图片上传成功后将该message从失败的队列中删除(删除)
    public static void removeSendPicFailData(ChatMsgBean bean){
        // Matches by message id rather than by object identity, so a different ChatMsgBean
        // instance for the same message still removes the queued one. The break right after remove
        // ends the loop before its iterator advances again, which a for-each over the Vector would
        // otherwise reject with ConcurrentModificationException.
        if(sendPicFailData!=null && sendPicFailData.size()>0) {
            for (ChatMsgBean chatMsgBean : sendPicFailData) {
                if(chatMsgBean.getId().equals(bean.getId())) {
                    sendPicFailData.remove(chatMsgBean);
                    break;
                }
            }
        }
    }

    //发送图片失败的数据，再发一次
    public static void sendPicFailData(){
        // Runs on a worker thread because uploadImage(ChatMsgBean) blocks on the network.
        ThreadUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if(sendPicFailData==null||sendPicFailData.size()==0)
                    return;
                // Iterates over a snapshot so that removals posted to the UI thread, and additions
                // made meanwhile, do not disturb this loop; beans added during the pass wait for
                // the next call.
                for (final ChatMsgBean bean : new ArrayList<>(sendPicFailData)) {
                    //仍在重试期限内则重新上传
                    if(ParseDataUtil.lessThanTwoSend(bean)){
                        // A failed retry leaves the bean queued for the next call, until
                        // ParseDataUtil.lessThanTwoSend returns false for it and it is dropped.
                        if(uploadImage(bean)) {
                            //发送上传图片的数据如果成功的话，就从队列中删除该条上传图片失败的数据
                            ThreadUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendPicFailData.remove(bean);
                                }
                            });
                        }
                    }else {
                        //超出重试期限，就直接从队列中删除该条上传图片失败的数据
                        ThreadUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                sendPicFailData.remove(bean);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 拉取新的联系人
     * @param context
     * @param listener
     */
    public static void getChatContacts(final Context context, final HttpListener listener){
        // Fetches the chat contact list. The listener receives only entries of the family, single
        // and custom group chat types, while the cache keeps the full server list.
        final LocalVariable lv = LocalVariable.getInstance();
        final String userid = lv.getLocalUserId();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userid);
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().timocontactChatcontactsGetall(params,
                new SubscriberListener<HttpData<TimocontactChatcontactsGetallBean>>() {
                    @Override
                    public void onNext(HttpData<TimocontactChatcontactsGetallBean> data) {
                        super.onNext(data);
                        // A reply with any code other than 200, or without data, is ignored: there
                        // is no cache write, no listener call and no broadcast.
                        if (data.getCode() == 200 && data.getData() != null) {
                            TimocontactChatcontactsGetallBean bean = data.getData();

                            List<ChatContactBean> sessionList =  bean.getChat();

                            List<ChatContactBean> list = new ArrayList<ChatContactBean>(){};
                            if(sessionList!=null&&sessionList.size()>0){
                                for (ChatContactBean contactBean : sessionList) {
                                    if(contactBean.chattype == Constants.ChatType.FAMILYCHAT.getValue() ||
                                            contactBean.chattype == Constants.ChatType.SINGLECHAT.getValue() ||
                                            contactBean.chattype == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                                        list.add(contactBean);
                                    }
                                }
                            }
                            LogUtil.e(TAG, "size================"+(sessionList != null ? sessionList.size() : 0));
                            //缓存数据
                            SaveOrReadUtil.saveChatContacts(context, sessionList, userid);

                            if (listener != null) {
                                listener.onSuccess(list);
                            }
                            // Without a listener the new data is announced by a session refresh
                            // broadcast instead of a callback.
                            if (listener == null) {
                                LogUtil.e(TAG, "send ================================= chatcontactbean broadcastmanager");
                                Intent intent = new Intent();
                                intent.setAction("com.evrovan.x1.tcp.action.sessionrefresh");
                                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network errors reach only the listener; with no listener nothing else
                        // happens.
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Fetches one emotion package. version is sent only when positive, so 0 or a negative value
     * requests the package without a version. The result is written through EmotionDao together
     * with that same version, and then EmotionManager resets its packages; failures are only
     * logged.
     */
    public static void getEmotionPackageInfo(final Context context, final int packageId, final int version, final HttpListener listener) {
        final LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_type", "1");
        params.put("package", packageId + "");
        if (version > 0) {
            params.put("version", version + "");
        }
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().emoticonPackageInfo(params, new SubscriberListener<HttpData<EmotionPackageBean>>() {
            @Override
            public void onNext(HttpData<EmotionPackageBean> data) {
                super.onNext(data);
                if (data.getCode() == 200 && data.getData() != null) {
                    EmotionPackageBean bean = data.getData();
                    EmotionDao.getInstance().updatePackage(bean, version);
                    EmotionManager.getInstance().resetPackage();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.e("getEmotionPackageInfo", e.getMessage());
            }
        });
    }

    /**
     * Fetches one emotion by id and hands it to the listener. A non-200 reply produces no callback
     * at all, while a network error calls the no-argument onFailure.
     */
    public static void getEmotion(final Context context, final String id, final HttpListener listener) {
        final LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_type", "1");
        params.put("token", lv.getToken());
        params.put("id", id);
        HttpPresenter.getInstance().emoticonGet(params, new SubscriberListener<HttpData<EmotionBean>>() {
            @Override
            public void onNext(HttpData<EmotionBean> data) {
                super.onNext(data);
                if (data.getCode() == 200 && data.getData() != null) {
                    EmotionBean bean = data.getData();
                    if (listener != null) {
                        listener.onSuccess(bean);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
                LogUtil.e("getEmotion", e.getMessage());
            }
        });
    }

    /**
     * Unlike getEmotionPackageInfo, version is always sent, even when 0. The package is stored in
     * LocalVariable as JSON keyed by packageId before the listener is told; a network error shows
     * a toast and never reaches the listener.
     */
    public static void getHeadPortrait(final int version, final int packageId, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_type", "1");
        params.put("package", packageId + "");
        params.put("token", lv.getToken());
        params.put("version", version + "");
        HttpPresenter.getInstance().portraitPackageInfo(params, new SubscriberListener<HttpData<PortraitPackageBean>>() {
            @Override
            public void onNext(HttpData<PortraitPackageBean> data) {
                super.onNext(data);
                if (data.getCode() == 200 && data.getData() != null) {
                    PortraitPackageBean bean = data.getData();
                    lv.setHeadPortraits(new Gson().toJson(bean), packageId);
                    if (listener != null) {
                        listener.onSuccess(bean);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    /**
     * operateType decides which fields are sent: 1 omits id, 2 omits member_ids, and any other
     * value sends both. For example, operateType 1 with ids ["5","7"] and name "A" sends
     * member_ids as the JSON array string ["5","7"], name A and operate_type 1, with no id. A null
     * ids list, or a name that Utils.isEmpty accepts, is left out.
     */
    public static void setGroupChatControl(List<String> ids, String groupName, String groupId
            , int operateType, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        if (operateType != 1) {
            params.put("id", groupId);
        }
        if (operateType != 2 && ids != null) {
            params.put("member_ids", new JSONArray(ids).toString());
        }
        if (!Utils.isEmpty(groupName)) {
            params.put("name", groupName);
        }
        params.put("operate_type", operateType + "");
        params.put("token", lv.getToken());
        // the token is kept out of the log
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("ChatHttpManager", "post params=========" + logParams.toString());
        HttpPresenter.getInstance().customizedgroupControl(params, new SubscriberListener<GroupChatControlBean>() {
            @Override
            public void onNext(GroupChatControlBean groupChatControlBean) {
                super.onNext(groupChatControlBean);
                if (listener != null) {
                    listener.onSuccess(groupChatControlBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            // An API error shows its message as a toast here rather than calling the listener.
            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                ToastUtil.showShort(e.getMsg());
            }
        });
    }

}
