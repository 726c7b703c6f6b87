/*
 * Keeps the local chat session list and the cached chat contacts in step with chat messages and
 * feedback records. Each replace2Session variant turns a message or a feedback record into a
 * SessionBean according to its chat type. Each variant then passes the bean to replace, which adds
 * any stored unread count before writing through SessionDao. Contact lookups go through
 * getChatContactsFromLocal, which drops family chats whose member FamilyUtils no longer finds.
 * makeSessions merges those contacts with the local user's stored sessions and prunes sessions of
 * other families. It appends a feedback entry through makeFeedBackData when no stored feedback
 * session turned up.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 聊天管理器
 */
public class ChatManager {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static ChatManager mInstance;

    private ChatManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ChatManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChatManager();
        }
        return mInstance;
    }

    /****************************************** 会话相关 **********************************************/

    //获取会话列表
    public List<SessionBean> getSessions() {
        // Sessions are looked up by the logged-in user id from LocalVariable, so only that user's
        // saved sessions come back.
        return SessionDao.getInstance().getSessions(LocalVariable.getInstance().getLocalUserId());
    }

    //保存会话
    public void replace(SessionBean bo) {
        SessionDao dao = SessionDao.getInstance();
        // Looks for a stored row with the same chat id, type and login user id as the incoming
        // bean.
        SessionBean sessionBean = dao.getSession(bo.chat_id, bo.type, bo.getLoginuserid());
        if (null != sessionBean) {
            // Unread counts add up: a stored row with 3 unread plus an incoming bean with 1 is
            // saved as 4. The merged value is written into bo itself, so the caller's bean changes
            // too.
            bo.unreadnum = bo.unreadnum + sessionBean.unreadnum;
        }
        dao.replace(bo);
    }

    //根据聊天信息插入会话session，并设置成员
    public void replace2Session(ChatMsgBean bo, String members) {
        // Builds the session preview for one chat message, attaches the given member string, and
        // saves it through replace so that unread counts accumulate.
        LocalVariable lv = LocalVariable.getInstance();
        SessionBean session = new SessionBean();
        session.fromid = bo.getUserid();
        // An incoming message with chat style 2 is filed under the sender's id; outgoing messages
        // and other styles are filed under the target id.
        if (bo.isComMeg() && bo.getChatStyle() == 2) {
            session.chat_id = bo.getUserid();
        } else {
            session.chat_id = bo.getToId();
        }
        // Only incoming messages add one unread; outgoing ones leave unreadnum unset, so replace
        // keeps whatever count is stored.
        if (bo.isComMeg()) {
            session.unreadnum = 1;
        }

        // Prefers the server timestamp and falls back to the local insert time when the server
        // value is zero or negative.
        if (bo.getServicestamp() > 0) {
            session.stamp = bo.getServicestamp();
        } else {
            session.stamp = bo.getInsertstamp();
        }
        // Starts from the message's chat style. The broadcast, notice and attribute-change
        // branches below override it with type 1 and the local family id.
        session.type = bo.getChatStyle();
        // The preview text follows the chat type code. Voice, picture, emotion and video get a
        // bracketed localized label, while text-like types copy the content. A code not listed
        // leaves content unset.
        if (bo.getChattype() == 1) {
            //语音
            session.content = "[" + StringUtils.getString(R.string.tv_msg_voice) + "]";
        } else if (bo.getChattype() == 11) {
            //文字
            session.content = bo.getContent();
        } else if (bo.getChattype() == 111) {
            //图片
            session.content = "[" + StringUtils.getString(R.string.tv_msg_pic) + "]";
        } else if (bo.getChattype() == 1111) {
            //表情
            session.content = "[" + StringUtils.getString(R.string.tv_msg_emotion) + "]";
        } else if (bo.getChattype() == 11111) {
            //成员变更
            session.content = bo.getContent();
        } else if (bo.getChattype() == 111111) {
            //视频
            session.content = "[" + StringUtils.getString(R.string.tv_msg_video) + "]";
        } else if (bo.getChattype() == 2) {
            //广播信息
            session.content = bo.getContent();;
            session.chat_id = lv.getLocalFamilyId();
            session.type = 1;
        } else if (bo.getChattype() == 3) {
            //通知消息
            session.content = bo.getContent();
            // A notice of kind chatMessage stays in its own chat; any other notice kind is filed
            // under the family session with type 1.
            if (bo.getNotice_type().equals("chatMessage")) {
                session.type = bo.getChatStyle();
                session.chat_id = bo.getToId();
            } else {
                session.type = 1;
                session.chat_id = lv.getLocalFamilyId();
            }
        } else if (bo.getChattype() == 10) {
            //属性字段变更的广播
            session.content = bo.getContent();
            session.chat_id = lv.getLocalFamilyId();
            session.type = 1;
        }
        // These fields are copied for every chat type, so the session keeps the message id and
        // send state behind its preview.
        session.chattype = bo.getChattype();
        session.sendstate = bo.getChatsendflag();
        session.chat_data_id = bo.getId();
        // Attaches the caller's member string; the one-argument overload leaves members unset.
        session.setMembers(members);
        replace(session);
    }

    //根据聊天信息插入会话session
    public void replace2Session(ChatMsgBean bo) {
        // Same mapping as the two-argument overload, except that the bracketed labels are fixed
        // Chinese text instead of string resources, and no members are attached.
        LocalVariable lv = LocalVariable.getInstance();
        SessionBean session = new SessionBean();
        session.fromid = bo.getUserid();
        if (bo.isComMeg() && bo.getChatStyle() == 2) {
            session.chat_id = bo.getUserid();
        } else {
            session.chat_id = bo.getToId();
        }
        if (bo.isComMeg()) {
            session.unreadnum = 1;
        }

        if (bo.getServicestamp() > 0) {
            session.stamp = bo.getServicestamp();
        } else {
            session.stamp = bo.getInsertstamp();
        }
        session.type = bo.getChatStyle();
        if (bo.getChattype() == 1) {
            //语音
            session.content = "[语音]";
        } else if (bo.getChattype() == 11) {
            session.content = bo.getContent();
        } else if (bo.getChattype() == 111) {
            //图片
            session.content = "[图片]";
        } else if (bo.getChattype() == 1111) {
            //表情
            session.content = "[表情]";
        } else if (bo.getChattype() == 11111) {
            //成员变更
            session.content = bo.getContent();
        } else if (bo.getChattype() == 111111) {
            //视频
            session.content = "[视频]";
        } else if (bo.getChattype() == 2) {
            //广播信息
            session.content = bo.getContent();;
            session.chat_id = lv.getLocalFamilyId();
            session.type = 1;
        } else if (bo.getChattype() == 3) {
            //通知消息
            session.content = bo.getContent();
            if (bo.getNotice_type().equals("chatMessage")) {
                session.type = bo.getChatStyle();
                session.chat_id = bo.getToId();
            } else {
                session.type = 1;
                session.chat_id = lv.getLocalFamilyId();
            }
        } else if (bo.getChattype() == 10) {
            //属性字段变更的广播
            session.content = bo.getContent();
            session.chat_id = lv.getLocalFamilyId();
            session.type = 1;
        }
        session.chattype = bo.getChattype();
        session.sendstate = bo.getChatsendflag();
        session.chat_data_id = bo.getId();
        replace(session);
    }

    //根据反馈插入并返回session
    public SessionBean replace2Session(FeedBackBean bo) {
        // Turns a feedback record into the session with chat id feedback, one unread and the
        // localized feedback name. It saves that session through replace and returns the same
        // bean.
        SessionBean session = new SessionBean();
        session.type = Constants.CHATFEEDBACK_TYPE;
        session.fromid = bo.getUserid();
        // Image feedback gets a fixed label, text copies the content and tuwen uses its title; any
        // other content type leaves the preview unset.
        if (bo.getContent_type().equals("image")) {
            session.content = "图片";
        } else if (bo.getContent_type().equals("text")) {
            session.content = bo.getContent();
        } else if (bo.getContent_type().equals("tuwen")) {
            session.content = bo.getTuwen_title();
        }
        session.name = AppContext.getContext().getResources().getString(R.string.feedback);
        session.photo = "";
        session.role_type = 0;
        session.stamp = bo.getInsertstamp();
        session.unreadnum = 1;
        session.sendstate = 1;
        session.chat_id = "feedback";
        // replace adds the stored unread count into this bean, so the returned session carries the
        // merged count; for example, 1 plus 2 stored gives 3.
        replace(session);
        return session;
    }

    /******************************* 聊天联系人 **************************************/

    //从缓存中获取
    public List<ChatContactBean> getChatContactsFromLocal(Context mContext, String userId) {
        // Reads the contacts cached for userId; a null result is returned as is.
        List<ChatContactBean> mData = SaveOrReadUtil.readChatContacts(mContext, userId);
        List<ChatContactBean> deleteFamily = new ArrayList<>();
        if (mData != null) {
            for (ChatContactBean bean : mData) {
                // Contacts with chattype 2 are checked against the family members FamilyUtils
                // knows. Those with no matching member are collected first and removed after the
                // loop, because removing inside a for-each over the same list would throw
                // ConcurrentModificationException.
                if (bean.chattype == 2) {
                    //校验家庭消息是不是离开了
                    UserInfo.Member member = FamilyUtils.getMember(bean.chat_id);
                    if (member == null) {
                        deleteFamily.add(bean);
                    }
                }
            }
            mData.removeAll(deleteFamily);
        }
        return mData;
    }

    /******************************** 聊天记录 **********************************/

    //删除对应id的聊天记录
    public void removeHistory(String id) {
        // Deletes this chat's history for the local user under each of the chat types 1, 2 and 4
        // in turn.
        LocalVariable lv = LocalVariable.getInstance();
        String user_id = lv.getLocalUserId();
        ChatDao.getInstance().deleteHistory(id, 1, user_id);
        ChatDao.getInstance().deleteHistory(id, 2, user_id);
        ChatDao.getInstance().deleteHistory(id, 4, user_id);
    }

    //从本地联系人中获取成员
    public ChatContactBean.Member getMember(Context mContext, String userId, String chatId) {
        // The contact list comes from the local user's cache; userId is only used to pick the
        // member inside the contact whose chat id equals chatId.
        List<ChatContactBean> data = getInstance().getChatContactsFromLocal(mContext, LocalVariable.getInstance().getLocalUserId());
        // Starts from a fresh bean, so a chatId with no matching contact falls through to the
        // member check on this empty bean rather than on a null.
        ChatContactBean _data = new ChatContactBean();
        if (data != null && data.size() > 0) {
            for (ChatContactBean bean : data) {
                if (bean.chat_id.equals(chatId)) {
                    _data = bean;
                    break;
                }
            }
        } else {
            return null;
        }
        // Returns the first member whose userid equals userId, or null when the contact has no
        // members or none match.
        if (_data != null && _data.member != null && _data.member.size() > 0) {
            for (ChatContactBean.Member m : _data.member) {
                if (m.userid.equals(userId)) {
                    return m;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    //获取联系人
    public ChatContactBean getContactBean(Context mContext, String chatId) {
        // Linear search of the local user's cached contacts; returns null for a missing or empty
        // cache and when no chat id matches.
        List<ChatContactBean> data = getInstance().getChatContactsFromLocal(mContext, LocalVariable.getInstance().getLocalUserId());
        if (data != null && data.size() > 0) {
            for (ChatContactBean bean : data) {
                if (bean.chat_id.equals(chatId)) {
                    return bean;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 根据联系人和已保存的会话生成会话列表
     */
    public List<SessionBean> makeSessions(Context mContext, List<ChatContactBean> contactData) {
        // When contactData is null or empty, the result is an empty list without even the feedback
        // entry.
        List<SessionBean> mSessons = new ArrayList<>();
        if (contactData != null && contactData.size() > 0) {
            boolean hasFeedback = false;
            // Records every chat id already produced from a contact, so the second pass over
            // stored sessions can skip it.
            HashMap<String, Boolean> map = new HashMap<>();
            List<SessionBean> sessions = getInstance().getSessions();
            // Each contact yields one session carrying its display fields. It then takes preview,
            // stamp, unread count, chat type and send state from the first stored session with the
            // same chat id.
            for (ChatContactBean bean : contactData) {
                SessionBean sessionBean = new SessionBean();
                sessionBean.chat_id = bean.chat_id;
                sessionBean.type = bean.chattype;
                sessionBean.setMembers(bean.member2String());
                sessionBean.name = bean.name;
                sessionBean.photo = bean.photo;
                sessionBean.role_name = bean.role_name;
                sessionBean.role_type = bean.role_type;
                sessionBean.authorized = bean.authorized;

                if (sessions != null) {
                    for (SessionBean sess : sessions) {
                        if (bean.chat_id.equals(sess.chat_id)) {
                            sessionBean.content = sess.content;
                            sessionBean.fromid = sess.fromid;
                            sessionBean.stamp = sess.stamp;
                            sessionBean.unreadnum = sess.unreadnum;
                            sessionBean.chattype = sess.chattype;
                            sessionBean.chat_data_id = sess.chat_data_id;
                            sessionBean.sendstate = sess.sendstate;
                            break;
                        }
                    }
                }
                map.put(sessionBean.chat_id, true);
                mSessons.add(sessionBean);
            }
            //这里需要把反馈的对话框一起加进去
            if (sessions != null) {
                for (SessionBean sess : sessions) {
                    // A stored session whose chat id no contact supplied is handled by kind. An
                    // unbound role-1 family member is kept, as is any type-2 session. The feedback
                    // session is renamed and kept, and a type-1 session for another family is
                    // deleted from the store.
                    if (map.get(sess.chat_id) != null && map.get(sess.chat_id)) {
                        //已经加入了
                    } else {
                        UserInfo.Member member = FamilyUtils.getMember(sess.chat_id);
                        // This branch refreshes the stored session's display fields and adds the
                        // session to the list.
                        if (member != null && member.role_type == 1 && "0".equals(member.binded)) {
                            sess.role_name = member.role_name;
                            sess.role_type = member.role_type;
                            sess.name = member.name;
                            sess.photo = member.photo;
                            mSessons.add(sess);
                        } else if (sess.type == 2) {
                            mSessons.add(sess);
                        } else if (sess.chat_id.equals("feedback")) {
                            sess.role_name = AppContext.getContext().getResources().getString(R.string.feedback);
                            sess.name = AppContext.getContext().getResources().getString(R.string.feedback);
                            mSessons.add(sess);
                            hasFeedback = true;
                        } else if (sess.type == 1) {
                            //删掉不是自己家庭的会话
                            if (!LocalVariable.getInstance().getLocalFamilyId().equals(sess.chat_id)){
                                // Deletes only when the chat id differs from the local family id;
                                // a type-1 session for the current family stays stored but is not
                                // added to this list.
                                SessionDao.getInstance().delByChatId(sess.chat_id);
                            }
                        }
                    }
                }
            }
            // Appends a feedback entry only when the second pass did not find a stored feedback
            // session.
            if (!hasFeedback) {
                mSessons = makeFeedBackData(mContext, mSessons);
            }
        }
        return mSessons;
    }

    //处理反馈相关，作为会话出现在会话列表里
    private List<SessionBean> makeFeedBackData(Context mContext, List<SessionBean> mSessons) {
        // Takes the latest feedback record for the local user. One with a non-empty id becomes the
        // feedback session through replace2Session, then udpatePreview and updateUnRead run for
        // the local user, and the returned bean's unread count is forced to 0.
        FeedBackBean queryData = FeedBackDao.getInstance(mContext).getLastData(LocalVariable.getInstance().getLocalUserId());
        SessionBean sess = new SessionBean();
        if (queryData != null && !Utils.isEmpty(queryData.getId())) {
            sess = getInstance().replace2Session(queryData);
            FeedBackDao.getInstance(mContext).udpatePreview(LocalVariable.getInstance().getLocalUserId());
            SessionDao.getInstance().updateUnRead("feedback", Constants.CHATFEEDBACK_TYPE, LocalVariable.getInstance().getLocalUserId());
            sess.unreadnum = 0;
        } else {
            // With no usable feedback record, a placeholder feedback session with zero unread and
            // no preview is shown; nothing is saved for it.
            sess.type = Constants.CHATFEEDBACK_TYPE;
            sess.name = AppContext.getContext().getResources().getString(R.string.feedback);
            sess.role_name = AppContext.getContext().getResources().getString(R.string.feedback);
            sess.photo = "";
            sess.role_type = 0;
            sess.unreadnum = 0;
        }
        // Adds to and returns the same list the caller passed in.
        mSessons.add(sess);
        return mSessons;
    }
}
