/*
 * Wraps the favorites HTTP calls, each building a string parameter map with the token and sending
 * it through HttpPresenter. Listing hands the favors from a code-200 response to the listener.
 * Posting reuses a given favor or builds one from a chat message, passing text and image content
 * through VerifyUtil.encrypFavor. It then records the server's favor id, or a failure, in
 * CollectDao under the original chat id. Fetching a voice favor saves it under a file name built
 * from sender id and creation time and stores that path in CollectDao.
 */
package com.evrovan.upd.x1.dataManager;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.ChatFavorM1Bean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.FavorE1AddBean;
import com.evrovan.upd.x1.bean.FavorE1ListBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.CollectDao;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VerifyUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏业务逻辑
 */
public class CollectionHttpManager extends BaseHttpManager {


    /**
     * 删除收藏
     *
     * @param favorId  收藏id
     * @param listener http监听
     */
    public static void delCollection(long favorId, final HttpListener listener) {
        // Both success and errors reach the listener from here.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", favorId + "");
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().removeFavor(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 获取收藏列表
     *
     * @param lastTimeStamp 时间戳
     * @param listener      http监听
     * @param limit         分页参数
     */
    public static void getFavorE1List(long lastTimeStamp, final HttpListener listener, int limit) {
        final LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        // index carries the last timestamp for paging and page carries the limit.
        map.put("index", lastTimeStamp + "");
        map.put("page", limit + "");
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().favorE1List(map, new SubscriberListener<HttpData<FavorE1ListBean>>() {
            @Override
            public void onNext(HttpData<FavorE1ListBean> data) {
                super.onNext(data);
                // Only a code-200 response with data reaches onSuccess; other codes end here with
                // no listener call.
                if (data.getCode() == 200 && data.getData() != null) {
                    List<ChatFavorM1Bean> items = data.getData().getFavors();
                    if (listener != null) {
                        listener.onSuccess(items);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 提交收藏内容
     *
     * @param listener          http监听
     * @param existingFavor     已有的收藏数据，为null时根据聊天消息生成
     */
    public static void postFavor(final ChatMsgBean chatMsgBean, final ChatFavorM1Bean existingFavor, final HttpListener listener) {
        HashMap<String, String> mapData = new HashMap<>();
        // A non-null existingFavor is sent as it is; only a null one is built from the chat
        // message.
        ChatFavorM1Bean favorM1Bean = existingFavor;
        if (existingFavor == null) {
            favorM1Bean = new ChatFavorM1Bean();
            favorM1Bean.chatid = chatMsgBean.getId();
            favorM1Bean.createdAt = chatMsgBean.getServicestamp();
            //音频
            if (chatMsgBean.getChattype() == 1) {
                favorM1Bean.favorUrl = chatMsgBean.getUrl();
                favorM1Bean.voiceLength = chatMsgBean.getLength();
                favorM1Bean.type = 1;
                //文本
            } else if (chatMsgBean.getChattype() == 11) {
                favorM1Bean.favorUrl = VerifyUtil.encrypFavor(chatMsgBean.getContent());
                favorM1Bean.type = 3;
                //图片
            } else if (chatMsgBean.getChattype() == 111) {
                favorM1Bean.type = 2;
                JSONObject imagejson = new JSONObject();
                try {
                    imagejson.put("small_url", chatMsgBean.getSmall_url());
                    imagejson.put("large_url", chatMsgBean.getLarge_url());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                favorM1Bean.favorUrl = VerifyUtil.encrypFavor(imagejson.toString());
            }

            // Sender photo and name come from the family member list and stay unset when the
            // sender is not a known member.
            UserInfo.Member member = FamilyUtils.getMember(chatMsgBean.getUserid());
            if (member != null) {
                favorM1Bean.fromHead = member.photo;
                favorM1Bean.fromName = member.name;
            }
            // Sender and local user ids are parsed with Long.valueOf, so a non-numeric id throws
            // NumberFormatException here.
            favorM1Bean.fromId = Long.valueOf(chatMsgBean.getUserid());
            favorM1Bean.tag = chatMsgBean.getTag();
            favorM1Bean.userId = Long.valueOf(lv.getLocalUserId());
        }
        mapData.put("from", favorM1Bean.fromId + "");
        mapData.put("url", favorM1Bean.favorUrl);
        // len is sent for every favor type, as whatever voiceLength holds.
        mapData.put("len", favorM1Bean.voiceLength + "");
        mapData.put("type", favorM1Bean.type + "");
        if (favorM1Bean.getTag() != null) {
            mapData.put("tag", favorM1Bean.getTag());
        }
        mapData.put("token", lv.getToken());
        // Captured before the request so that both callbacks update the same CollectDao entry,
        // keyed by the message id.
        final String oldChatId = favorM1Bean.chatid;
        HttpPresenter.getInstance().favorE1Add(mapData, new SubscriberListener<HttpData<FavorE1AddBean>>() {
            @Override
            public void onNext(HttpData<FavorE1AddBean> data) {
                super.onNext(data);
                if (data.getCode() == 200 && data.getData() != null) {
                    // On success the stored entry is updated with 1 and the server's favor id,
                    // before the listener is told.
                    CollectDao.getInstance().updateId(oldChatId, 1, "" + data.getData().getFavorId());
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
                // On failure the entry is updated with 2 and an empty id, after the listener has
                // been told.
                CollectDao.getInstance().updateId(oldChatId, 2, "");
            }
        });
    }

    /**
     * 获取收藏声音
     */
    public static void getFavorVoiceFromServer(final ChatFavorM1Bean cmb, final HttpListener listener) {
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("id", cmb.getId() + "");
        mapData.put("token", lv.getToken());
        // The first argument names the local file: sender id, an underscore, the creation time and
        // the recorder extension, for example 42_1000 followed by that extension.
        HttpPresenter.getInstance().getFavorVoice(cmb.getFromId() + "_" + cmb.getCreatedAt() + Constants.recorder_extension, mapData, new SubscriberListener<String>() {
            @Override
            public void onNext(String filePath) {
                super.onNext(filePath);
                // An empty path ends here with no listener call; otherwise the path is saved
                // against the favor's chat id before the listener receives it.
                if (!Utils.isEmpty(filePath)) {
                    CollectDao.getInstance().updateById(cmb.getChatid(), filePath);
                    if (listener != null) {
                        listener.onSuccess(filePath);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

}
