/*
 * Builds request parameter maps for story albums, story track lists, single story details,
 * voice-changed story synthesis, sending a track to recipients, and voice training recordings.
 * Each map goes to the HttpPresenter singleton, and the HttpData reply is turned into HttpListener
 * callbacks. Every method is static and asynchronous: it returns at once, and results arrive later
 * through the SubscriberListener's onNext or onError. A reply counts as success only when its code
 * is 200. The exception is postMediaSend, which handles codes 1006 and 1002 itself and passes
 * every other code to onSuccess. The methods from getMagicStoryVoice onward add the token from
 * LocalVariable, and two replies are also cached there as JSON.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.CarouselBean;
import com.evrovan.upd.x1.bean.MediaAlbumsBean;
import com.evrovan.upd.x1.bean.MediaSleepBean;
import com.evrovan.upd.x1.bean.MediaTracksBean;
import com.evrovan.upd.x1.bean.StoryTrainingRecordSynthesisBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.VoiceChangeBean;
import com.evrovan.upd.x1.fragment.story.StoryTabFragment;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * descrition：
 * <p>
 * 魔法故事的管理,魔法故事列表、魔法故事的详情
 */
public class StoryHttpManager extends BaseHttpManager {

    /**
     * Log tag used by getVoiceChangeInfo when it prints the reply and the next text id.
     */
    private static final String TAG = StoryHttpManager.class.getSimpleName();

    public static void getMediaAlbums(Context context, String tags, final HttpListener listener) {

        // tags is sent only when it is non-null, so an empty string is still sent while null omits
        // the key entirely.
        HashMap<String, String> map = new HashMap<>();
        if (tags != null) {
            map.put("tags", tags);
        }
        HttpPresenter.getInstance().mediaAlbums(map, new SubscriberListener<HttpData<MediaAlbumsBean>>() {
            @Override
            public void onNext(HttpData<MediaAlbumsBean> data) {
                super.onNext(data);
                // Only code 200 with a non-null body reaches the listener, which gets the album
                // list and the carousel list as two arguments. Any other code, a null body, or a
                // network error produces no callback at all, so a caller must not wait on a
                // failure signal here.
                if (data.getCode() == 200) {
                    if (data.getData() != null) {
                        List<AlbumBean> albums = data.getData().getAlbums();
                        List<CarouselBean> carousel_figures = data.getData().getCarousel_figures();
                        if (listener != null) {
                            listener.onSuccess(albums, carousel_figures);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }

        });

    }

    /**
     * A network error reaches the listener's onFailure with the Throwable.
     */
    public static void getEverydayTracks(Context context, int page, int per_page, final int story_type, final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("per_page", "" + per_page);
        map.put("story_type", "" + story_type);
        HttpPresenter.getInstance().mediaSleep(map, new SubscriberListener<HttpData<MediaSleepBean>>() {
            @Override
            public void onNext(HttpData<MediaSleepBean> data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (data.getData() != null) {
                        TrackBean today = data.getData().getToday();
                        if (today != null) {
                            // Only the magic-story type persists today's track, serialized with
                            // Gson into LocalVariable, so other story types never overwrite that
                            // cached value.
                            if (story_type == StoryTabFragment.MAGIC_STORY) {
                                lv.saveTodayStory(new Gson().toJson(today));
                            }
                        }
                        List<TrackBean> tracks = data.getData().getTracks();
                        int total = data.getData().getTotal();
                        List<AlbumBean> albums = data.getData().getAlbums();
                        if (listener != null) {
                            // The listener receives five arguments in a fixed order: total, today
                            // (possibly null), tracks, the constant true, and albums. A non-200
                            // code or a null body gives no callback.
                            listener.onSuccess(total, today, tracks, true, albums);

                        }

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * cursor is always sent, even when it is 0, while order is added only when it is non-empty.
     */
    public static void getMediaTracks(Context context, long id, int page, int per_page, long cursor, String order, final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + id);
        map.put("page", "" + page);
        map.put("per_page", "" + per_page);
        map.put("cursor", "" + cursor);
        if (!TextUtils.isEmpty(order)) {
            map.put("order", order);
        }
        HttpPresenter.getInstance().mediaTracks(map, new SubscriberListener<HttpData<MediaTracksBean>>() {
            @Override
            public void onNext(HttpData<MediaTracksBean> data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (data.getData() != null) {
                        List<TrackBean> tracks = data.getData().getTracks();
                        AlbumBean album = data.getData().getAlbum();
                        // Each returned track gets a reference to the same album object from the
                        // reply. For example, a page of 3 tracks ends with all three album fields
                        // pointing at one AlbumBean. A null or empty list is passed through
                        // unchanged.
                        if (tracks != null && tracks.size() > 0) {
                            for (int i = 0; i < tracks.size(); i++) {
                                tracks.get(i).album = album;

                            }
                        }
                        int total = data.getData().getTotal();
                        long next_cursor = data.getData().getCursor();
                        if (listener != null) {
                            // Argument order is total, the reply's cursor, tracks, true. A non-200
                            // code, a null body or a network error gives no callback.
                            listener.onSuccess(total, next_cursor, tracks, true);

                        }

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }
        });
    }

    public static void getStoryInfo(Context context, long id, final HttpListener listener) {
        // The reply's data is passed to onSuccess as is and may be null. A non-200 code gives no
        // callback, while a network error goes to onFailure with the Throwable.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + id);
        HttpPresenter.getInstance().mediaInfo(map, new SubscriberListener<HttpData<TrackBean>>() {
            @Override
            public void onNext(HttpData<TrackBean> data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess(data.getData());
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }


        });
    }

    public static void getMagicStoryVoice(Context context, long story_id, long voice_id, final HttpListener listener) {
        // Returns the synthesized audio URL to onSuccess as a String. Failures reach onFailure as
        // a String on both paths: the server's message for a non-200 code, and the exception
        // message for a network error. A non-200 reply with an empty message gives no callback.
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("voice_id", voice_id + "");
        map.put("story_id", story_id + "");
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().storyTrainingRecordSynthesis(map, new SubscriberListener<HttpData<StoryTrainingRecordSynthesisBean>>() {
            @Override
            public void onNext(HttpData<StoryTrainingRecordSynthesisBean> data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (data.getData() != null) {
                        String url = data.getData().getVoice_url();
                        if (listener != null) {
                            listener.onSuccess(url);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getMessage())) {
                        String msg = data.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            if (listener != null) {
                                listener.onFailure(msg);
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e.getMessage());
                }
            }
        });
    }

    public static void postMediaSend(Context context, String[] phone, TrackBean track, long voiceId, final HttpListener listener) {
        // phone must be non-null. track supplies the values of getPlay_url_32, getId,
        // getPlay_size_32 and getTitle.
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());


        // Joins the recipient ids with commas and no trailing comma, so {"11","22","33"} becomes
        // "11,22,33", and an empty array yields an empty string.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < phone.length; i++) {
            buf.append(phone[i]);
            if (i != phone.length - 1) {
                buf.append(",");
            }
        }
        map.put("user_id", buf.toString());

        map.put("url", track.getPlay_url_32());//音频地址：播放地址 播放大小  id  title
        map.put("id", track.getId() + "");
        map.put("size", track.getPlay_size_32() + "");
        map.put("title", track.getTitle());

        // A voiceId of -1 means no voice_id key is sent; any other value, including 0, is sent.
        if (voiceId != -1) {
            map.put("voice_id", voiceId + "");
        }

        HttpPresenter.getInstance().mediaSend(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                // Codes 1006 and 1002 show a toast and do not call the listener. Every other code,
                // including non-200 ones, goes to onSuccess with the whole HttpData, so the caller
                // must check the code itself. listener must be non-null here, because onSuccess is
                // called without a check.
                if (data.getCode() == 1006) {
                    ToastUtil.showShort(StringUtils.getString(R.string.tv_no_network_please_check));
                } else if (data.getCode() == 1002) {
                    ToastUtil.showShort(StringUtils.getString(R.string.tv_baby_not_bind_timo));
                } else {
                    listener.onSuccess(data);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }

            }
        });
    }


/**********声音变身*********************/
    public static void getVoiceChangeInfo(Context context, final HttpListener listener){
        // On code 200 the data is logged and cached in LocalVariable as JSON before the listener
        // sees it. A 200 reply with null data caches the Gson string "null" and passes null to
        // onSuccess. There is no onError override here, so neither a network failure nor a non-200
        // code calls the listener.
        HashMap<String, String> map = new HashMap<>();
        String token = LocalVariable.getInstance().getToken();
        map.put("token", token);
        HttpPresenter.getInstance().storyTrainingInfo(map, new SubscriberListener<HttpData<VoiceChangeBean>>() {
            @Override
            public void onNext(HttpData<VoiceChangeBean> data) {
                super.onNext(data);
                if(data.getCode() == 200){
                    VoiceChangeBean voiceChangeBean = data.getData();

                    Gson gson = new Gson();
                    String informationLog = gson.toJson(voiceChangeBean);
                    LogUtil.e(TAG, "getVoiceChangeInfo[] response===" + informationLog);
                    lv.saveVoiceChangeInfo(informationLog);
                    // next_text_id is logged only when the data carries training texts; the
                    // listener is called either way.
                    if (voiceChangeBean != null && voiceChangeBean.getTraining_texts() != null) {
                        LogUtil.e(TAG, "getVoiceChangeInfo[]  next_text_id===" + voiceChangeBean.getTraining_texts().getNext_text_id());
                    }
                    if (listener != null) {
                        listener.onSuccess(voiceChangeBean);
                    }
                }
            }
        });

    }

    //提交声音
    public static void postVoiceChangeItem(long training_id, int text_id, File file, final HttpListener listener) {

        // Uploads one recorded sentence file together with the training id, sentence id and token.
        // Success passes the whole HttpData to onSuccess. A non-200 code reaches onFailure only
        // when its message is non-blank, and with no onError override a network failure calls the
        // listener by neither path.
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("training_id", training_id + "");
        map.put("text_id", String.valueOf(text_id));//录制的句子id
        map.put("token", lv.getToken());

        HttpPresenter.getInstance().storyTrainingItemTest(file, map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if(data.getCode()==200){
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                }else{
                    if(StringUtils.isNotBlank(data.getMessage())){
                        if (listener != null) {
                            listener.onFailure(data.getMessage());
                        }
                    }
                }
            }
        });
    }

    //合成结束
    public static void postVoiceChangeEnd(Context context, long training_id, String name, final HttpListener listener) {

        // Success calls onSuccess with an empty string rather than the reply. A non-200 code with
        // a message passes that message as a String, while a network error passes the Throwable,
        // so onFailure must handle both types.
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("training_id", training_id + "");
        map.put("token", lv.getToken());
        map.put("name", name);

        HttpPresenter.getInstance().storyTrainingAllTest(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess("");
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getMessage())) {
                        String msg = data.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            if (listener != null) {
                                listener.onFailure(msg);
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });

    }

    //删除某一句录音
    public static void delVoiceItem(Context context, long voice_id, final HttpListener listener) {
        // Uses the same result handling as postVoiceChangeEnd: an empty string on success, the
        // message String on a non-200 code that has a message, and the Throwable on a network
        // error.
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("voice_id", voice_id + "");
        map.put("token", lv.getToken());

        HttpPresenter.getInstance().storyTrainingRecordDel(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess("");
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getMessage())) {
                        String msg = data.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            if (listener != null) {
                                listener.onFailure(msg);
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    //删除某一次录音
    public static void delVoiceTrain(Context context, long training_id, final HttpListener listener) {
        // Matches delVoiceItem, except that a network error reaches onFailure as the exception's
        // message String, not the Throwable.
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("training_id", training_id + "");
        map.put("token", lv.getToken());

        HttpPresenter.getInstance().storyTrainingScheduleDel(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (data.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess("");
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getMessage())) {
                        String msg = data.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            if (listener != null) {
                                listener.onFailure(msg);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e.getMessage());
                }
            }
        });
    }
}
