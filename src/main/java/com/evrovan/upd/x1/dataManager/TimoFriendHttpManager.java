/*
 * Wraps the friend-related server calls. Each static method builds a string-keyed parameter map,
 * adds the token from lv, and passes the map with an anonymous SubscriberListener to the
 * HttpPresenter singleton. Replies arrive asynchronously in onNext, onApiException or onError.
 * These overrides turn them into onSuccess or onFailure on the caller's HttpListener, and several
 * paths also show the server's message as a short toast. The friend list and the pending
 * applications are written to files named per user under the ChatContact private directory, and
 * the pending count is stored per user. setFailure is the shared failure callback that tolerates a
 * null listener.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.FriendApplyBean;
import com.evrovan.upd.x1.bean.FriendMatchBean;
import com.evrovan.upd.x1.bean.FriendShipBean;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.bean.TimoSetPrivacyStatusBean;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TimoFriendHttpManager extends BaseHttpManager {

    /**
     * 获取好友列表
     */
    public static void getTMfriends(final String userid, final HttpListener httpListener) {
        // The request carries only the user id and token. The same userid also keys the stored
        // pending count and the cache file name, so data for different users is kept apart.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userid);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().getFriends(map, new SubscriberListener<FriendShipBean>() {

            @Override
            public void onNext(final FriendShipBean httpData) {
                super.onNext(httpData);
                // With a null bean no listener callback fires and nothing is saved or cleared.
                if (httpData != null) {
                    List<TMFriendBean> data = httpData.friends;
                    // Stores the server's pending count under userid + "_httpFrom". For example,
                    // user 42 with 3 pending applications saves 3 under "42_httpFrom".
                    lv.saveIntSP(userid + "_httpFrom", httpData.pending_num);
                    // Only a zero count resets this user's home red-dot value. A nonzero count
                    // leaves the existing value untouched here.
                    if (httpData.pending_num == 0) {
                        LocalVariable.getInstance().setTimoFriendApplysForHomeRed(userid, 0);
                    }
                    // The list is saved even when it is empty or null. The applications fetch
                    // below differs: it only saves a non-empty list.
                    SaveOrReadUtil.saveTMFriendsOrApplys(data, context.getDir("ChatContact", Context.MODE_PRIVATE) + "tm_friends_" + userid + ".dat");
                    if (httpListener != null) {
                        // The listener receives the bean's friends field as-is, so it is null
                        // whenever that field is null.
                        httpListener.onSuccess(data);
                    }
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                // For API-level errors, the server message is toasted only when it has
                // non-whitespace text, and failure is reported either way. onError below reports
                // failure without a toast.
                if (StringUtils.isNotBlank(e.getMsg())) {
                    ToastUtil.showShort(e.getMsg());
                }
                setFailure(httpListener);
            }

            @Override
            public void onError(final Throwable e) {
                // Each override calls super first, so the base SubscriberListener handling runs
                // before the caller's listener is notified.
                super.onError(e);
                setFailure(httpListener);
            }
        });
    }

    /**
     * 获取好友列表申请信息
     */
    public static void getFriendsApplyInfo(final String userid, final HttpListener httpListener) {
        // Only onNext is overridden here. API and transport errors therefore never reach the
        // caller's listener from this method.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userid);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().getFriendApplyInfo(map, new SubscriberListener<FriendApplyBean>() {

            @Override
            public void onNext(final FriendApplyBean httpData) {
                super.onNext(httpData);
                if (httpData != null) {
                    List<TMFriendBean> data = httpData.pending;
                    // An empty or null pending list is not written, so any earlier cached
                    // application file stays as it was. The listener still receives the list, even
                    // when it is empty or null.
                    if (data != null && data.size() > 0) {
                        // The file name has no separator before the id. User 42 gives
                        // tm_friends_applys42.dat, which is distinct from the friend list file
                        // tm_friends_42.dat.
                        SaveOrReadUtil.saveTMFriendsOrApplys(data, context.getDir("ChatContact", Context.MODE_PRIVATE) + "tm_friends_applys" + userid + ".dat");
                    }
                    if (httpListener != null) {
                        httpListener.onSuccess(data);
                    }
                }
            }
        });
    }

    /**
     * 搜索好友
     */
    public static void searchTMfriend(String baby_id, String phone, final HttpListener httpListener) {
        // The search is keyed by baby id and phone number, not by user id.
        HashMap<String, String> map = new HashMap<>();
        map.put("baby_id", baby_id);
        map.put("phone", phone);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().searchFriend(map, new SubscriberListener<FriendMatchBean>() {
            @Override
            public void onNext(FriendMatchBean httpData) {
                super.onNext(httpData);
                if (httpData != null) {
                    // The raw List makes the match arrive as an Object. With matchs = [A, B], only
                    // A reaches onSuccess.
                    List list = httpData.matchs;
                    // An empty or missing match list counts as failure, just like a null bean.
                    // onSuccess therefore always gets an actual match.
                    if (list == null || list.size() <= 0) {
                        if (httpListener != null) {
                            httpListener.onFailure();
                        }
                        return;
                    }
                    if (httpListener != null) {
                        httpListener.onSuccess(list.get(0));
                    }
                } else {
                    if (httpListener != null) {
                        httpListener.onFailure();
                    }
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (StringUtils.isNotBlank(e.getMsg())) {
                    ToastUtil.showShort(e.getMsg());
                }
                setFailure(httpListener);
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                setFailure(httpListener);
            }
        });
    }

    /**
     * 添加好友
     */
    public static void addTMfriend(String baby_id, long friend_id, String nickName, final HttpListener httpListener) {
        HashMap map = new HashMap();
        map.put("baby_id", baby_id);
        // friend_id is turned into a string by concatenation, so 1234L is sent as "1234".
        map.put("friend_id", "" + friend_id);
        map.put("token", lv.getToken());
        // nick_name is sent only when it has non-whitespace text; otherwise the key is left out.
        if (StringUtils.isNotBlank(nickName)) {
            map.put("nick_name", nickName);
        }
        HttpPresenter.getInstance().addFriendRequest(map, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                // A code of 200 means success. For any other code, the message is toasted and
                // onFailure fires only when the message has text; a non-200 reply with a blank
                // message gives no callback.
                if (httpData.getCode() == 200) {
                    if (httpListener != null) {
                        httpListener.onSuccess();
                    }
                } else if (StringUtils.isNotBlank(httpData.getMessage())) {
                    ToastUtil.showShort(httpData.getMessage());
                    if (httpListener != null) {
                        httpListener.onFailure();
                    }
                }
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                setFailure(httpListener);
            }
        });
    }

    /**
     * 处理好友申请
     */
    public static void dealTMFriendsApply(final Context mContext, long baby_id, String friend_id, long request_id, final int confirm_result, String nickName, final HttpListener httpListener) {
        // mContext is used only to show the dialog for code 8004. confirm_result is sent as a
        // string, so 1 becomes "1".
        HashMap map = new HashMap();
        map.put("baby_id", "" + baby_id);
        map.put("friend_id", friend_id);
        map.put("request_id", "" + request_id);
        map.put("confirm_result", "" + confirm_result);
        // nick_name is always put, even when null, whereas addTMfriend leaves out a blank name.
        map.put("nick_name", nickName);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().dealFriendApply(map, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                if (httpData.getCode() == 200) {
                    if (httpListener != null) {
                        httpListener.onSuccess();
                    }
                } else if (httpData.getCode() == 8004 && confirm_result == 1) {
                    // When the code is 8004 and confirm_result is 1, a one-button dialog built
                    // from two string resources is shown and the listener is not called. With
                    // confirm_result 0, a code of 8004 falls through to the toast-and-failure
                    // branch if a message is present.
                    CommonDialog.showKnowDialogNoLine(mContext, com.evrovan.upd.x1.utils.StringUtils.getString(R.string.tv_at_most_100_friends), com.evrovan.upd.x1.utils.StringUtils.getString(R.string.tv_please_del_some_friend), null);
                } else if (StringUtils.isNotBlank(httpData.getMessage())) {
                    ToastUtil.showShort(httpData.getMessage());
                    // Failure is reported only together with a non-blank message.
                    setFailure(httpListener);
                }
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                setFailure(httpListener);
            }
        });
    }

    /**
     * 删除好友
     */
    public static void deleteTMfriend(String baby_id, long friend_id, final HttpListener httpListener) {
        // A non-200 reply only toasts its message. Since only onNext is overridden, no path in
        // this method calls onFailure.
        HashMap map = new HashMap();
        map.put("baby_id", baby_id);
        map.put("friend_id", "" + friend_id);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().deleteFriend(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                if (httpData.getCode() == 200) {
                    if (httpListener != null) {
                        httpListener.onSuccess();
                    }
                } else if (StringUtils.isNotBlank(httpData.getMessage())) {
                    ToastUtil.showShort(httpData.getMessage());
                }
            }
        });
    }

    /**
     * 修改好友命名
     */
    public static void updateFriendName(final String babyId, final long friendId, final String name, final HttpListener httpListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("baby_id", babyId);
        map.put("friend_id", String.valueOf(friendId));
        // The name goes under the key nickname, while addTMfriend and dealTMFriendsApply use
        // nick_name.
        map.put("nickname", name);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().updateFriendName(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                if (httpData.getCode() == 200) {
                    if (httpListener != null) {
                        httpListener.onSuccess();
                    }
                } else if (StringUtils.isNotBlank(httpData.getMessage())) {
                    ToastUtil.showShort(httpData.getMessage());
                }
            }
        });
    }

    /**
     * 根据id获取好友，判断好友关系
     */
    public static void getTMfriend(String id, long friend_id, final HttpListener httpListener) {
        // Both ids are sent as strings. The bean is passed to onSuccess unchecked, even when null,
        // so the caller must inspect it.
        HashMap map = new HashMap();
        map.put("user_id", id);
        map.put("friend_id", "" + friend_id);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().getFriendById(map, new SubscriberListener<TMFriendBean>() {

            @Override
            public void onNext(TMFriendBean httpData) {
                super.onNext(httpData);
                if (httpListener != null) {
                    httpListener.onSuccess(httpData);
                }
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                setFailure(httpListener);
            }
        });
    }

    /**
     * 隐私设置状态修改
     */
    public static void setTimoPrivacy(String userId, int open, int allowRecommend, final HttpListener httpListener) {
        HashMap map = new HashMap();
        map.put("user_id", userId);
        // open and allowRecommend are both sent as decimal strings, so open=1 and allowRecommend=0
        // become "1" and "0". The two conversions differ only in form.
        map.put("open", String.valueOf(open));
        map.put("allow_recommend", "" + allowRecommend);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().setFriendPrivacy(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(final HttpData httpData) {
                super.onNext(httpData);
                if (httpData.getCode() == 200) {
                    if (httpListener != null) {
                        httpListener.onSuccess();
                    }
                } else if (StringUtils.isNotBlank(httpData.getMessage())) {
                    ToastUtil.showShort(httpData.getMessage());
                }
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                // Transport errors call onFailure directly, with the same null check that
                // setFailure applies.
                if (httpListener != null) {
                    httpListener.onFailure();
                }
            }
        });
    }

    /**
     * 隐私设置状态获取
     */
    public static void getTimoPrivacy(String userId, final TimoNewsHttpManager.HttpListener<TimoSetPrivacyStatusBean> httpListener) {
        // This method takes the two-argument listener nested in TimoNewsHttpManager, so a failure
        // passes the Throwable and its message to the caller.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().getFriendPrivacy(map, new SubscriberListener<TimoSetPrivacyStatusBean>() {

            @Override
            public void onNext(final TimoSetPrivacyStatusBean httpData) {
                super.onNext(httpData);
                if (httpListener != null) {
                    httpListener.onSuccess(httpData);
                }
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                if (httpListener != null) {
                    httpListener.onFailure(e, e.getMessage());
                }
            }
        });
    }

    /**
     * Shared by the callbacks above so that every failure path they take tolerates a null
     * listener.
     */
    private static void setFailure(final HttpListener httpListener) {
        if (httpListener != null) {
            httpListener.onFailure();
        }
    }

}
