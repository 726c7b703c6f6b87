package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.FeedBackActivity;
import com.evrovan.upd.x1.activity.chat.ChatViewActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.avatar.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 信息页面（会话列表）的adapter
 */
public class SessionAdapter {
    private View parentView;
    private List<SessionBean> list;
    private Context mContext;
    private LayoutInflater mInflater;
    private LocalVariable lv;
    /**
     * Worker threads write here and the handler reads. Keys are the row index plus "bitmap" or
     * "icon", so row 3 uses "3bitmap" and "3icon".
     */
    private HashMap<String, Object> hashMap = new HashMap<String, Object>();
    private List<String> send_ids = new ArrayList<String>();
    /**
     * Maps chat_data_id to the send state of an outgoing message: 0 means sending, 1 means sent, 2
     * means failed.
     */
    private HashMap<String, Integer> hashMapSend = new HashMap<String, Integer>();
    private int sendstate;
    private BitmapDrawable bitmapDrawable;
    private Bitmap bitmap;
    private ArrayList<Bitmap> bitmapList;

    public void setSendState(String send_id, int state) {
        // A failure is recorded only for an id already tracked and not yet marked sent. A late
        // failure cannot overwrite a success, and a failure for an unknown id is dropped.
        if (state == 2) {  //2==失败；1==成功；0==发送中

            if(hashMapSend.containsKey(send_id)
                    && hashMapSend.get(send_id) != 1) {
                hashMapSend.put(send_id, state);
            }
        }else {
            hashMapSend.put(send_id, state);
        }

        // Every state change rebuilds all rows, not just the affected one.
        refreshView();
    }

    public SessionAdapter(View view, Context context, List<SessionBean> list) {
        parentView = view;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        lv = LocalVariable.getInstance();
        this.list = list;
        bitmapList = new ArrayList<Bitmap>();
    }

    /**
     * All rows are rebuilt from the list on each call. The three groups are emptied first so rows
     * are not added twice. The family chat row is a fixed view in the layout and is reused, never
     * inflated.
     */
    public void refreshView() {
        View familyChat = parentView.findViewById(R.id.familyChat);
        ViewGroup babychat = (ViewGroup) parentView.findViewById(R.id.mllBabies);
        ViewGroup allchat = (ViewGroup) parentView.findViewById(R.id.mllParents);
        ViewGroup othercha = (ViewGroup) parentView.findViewById(R.id.mllSystem);
        LinearLayout parentsTitleLayout = (LinearLayout) parentView.findViewById(R.id.mllParentsTitle);
        babychat.removeAllViews();
        allchat.removeAllViews();
        othercha.removeAllViews();
        for(int i=0;i<list.size();i++){
            final SessionBean bean = list.get(i);
            View sessionItem = null;
            if(bean.type == Constants.ChatType.FAMILYCHAT.getValue()){
                // 家庭群聊
                sessionItem = familyChat;

            } else if(bean.type == Constants.ChatType.SINGLECHAT.getValue()) {
                // 个人聊天
                sessionItem = mInflater.inflate(R.layout.item_session, null);
                // role_type 1 goes under the babies group. Every other role_type goes under
                // parents.
                if(bean.role_type == 1) {
                    babychat.addView(sessionItem);

                } else {
                    allchat.addView(sessionItem);
                }
            } else if(bean.type == Constants.CHATFEEDBACK_TYPE) {
                //系统聊天
                sessionItem = mInflater.inflate(R.layout.item_session, null);
                othercha.addView(sessionItem);
            } else {
                // Unknown session types get no row, no click handler and no icon thread.
                continue;
            }

            // Checked after each row is added, so the parents title is shown as soon as one parent
            // row exists.
            if(allchat.getChildCount() <= 0) {
                parentsTitleLayout.setVisibility(View.GONE);
            } else {
                parentsTitleLayout.setVisibility(View.VISIBLE);
            }

            sessionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean.type != Constants.CHATFEEDBACK_TYPE) {
                        TracLog.opClick("session", "sessionchat");
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChatViewActivity.class);
                        intent.putExtra("Session", bean);
                        mContext.startActivity(intent);
                    } else {
                        TracLog.opClick("session", "sessionfeedback");
                        Intent intent = new Intent();
                        intent.putExtra("FromWhere",1);
                        intent.setClass(mContext, FeedBackActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            final CircularImageView iconView = (CircularImageView) sessionItem.findViewById(R.id.iv_icon);
            TextView nameTextView = (TextView) sessionItem.findViewById(R.id.tv_name);
            TextView contentTextView = (TextView) sessionItem.findViewById(R.id.tv_content);
            TextView timeTextView = (TextView) sessionItem.findViewById(R.id.tv_time);
            TextView unreadTextView = (TextView) sessionItem.findViewById(R.id.tv_unread);
            ImageView sendStateImg = (ImageView) sessionItem.findViewById(R.id.iv_sendstate);

            final StringBuffer sbbuff = new StringBuffer();


            String role_name;
            String name;
            UserInfo.Member member = FamilyUtils.getMember(bean.fromid);

            if (member != null) {
                role_name = member.role_name;
                name = member.name;
            } else {
                role_name = null;
                name = null;
            }



            // The loop index is copied for the thread. It is used both as the hashMap key and as
            // Message.what, so the handler pairs each bitmap list with its row's icon.
            final int finalI = i;
            bitmapList.clear();

            if (bean.type == Constants.ChatType.FAMILYCHAT.getValue()) {
                // 家庭群聊

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            ArrayList<Bitmap> alBitmaps = new ArrayList<Bitmap>();
                            String iconpath = FamilyUtils.getUserIconFromJSONStr(bean.photo);
                            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(iconpath);

                            if (bitmap != null) {
                                alBitmaps.add(bitmap);
                            } else {
                                alBitmaps.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_myhome_default));
                            }

                            hashMap.put(finalI + "bitmap", alBitmaps);
                            hashMap.put(finalI+"icon",iconView);

                            Message m = new Message();
                            m.what = finalI;
                            handler.sendMessage(m);
                        }
                    };
                    thread.start();


                // A "name:" prefix is added only for messages sent by someone else whose member
                // record is found and whose chattype is not 3. Members with role_type 2 show their
                // role_name instead of their name when it is set.
                if (!Utils.isEmpty(bean.fromid)
                        && !bean.fromid.equals(lv.getLocalUserId())///如果不是本人发出的
                        && bean.chattype != 3
                        && member != null) {


                    if (member.role_type == 2) {

                        if (!Utils.isEmpty(role_name)) {
                            name = role_name;
                        }
                        sbbuff.append(name);
                        sbbuff.append(":");
                    } else {

                        sbbuff.append(name);
                        sbbuff.append(":");
                    }
                }

            } else if (bean.type == Constants.ChatType.SINGLECHAT.getValue()) {
                // 个人聊天

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        ArrayList<Bitmap> alBitmaps = new ArrayList<Bitmap>();
                        String iconpath = FamilyUtils.getUserIconFromJSONStr(bean.photo);
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(iconpath);

                        if (bitmap != null) {
                            alBitmaps.add(bitmap);
                        } else {
                            alBitmaps.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.defaultavatar));
                        }

                        hashMap.put(finalI + "bitmap", alBitmaps);
                        hashMap.put(finalI+"icon",iconView);

                        Message m = new Message();
                        m.what = finalI;
                        handler.sendMessage(m);
                    }
                };
                thread.start();

            } else if (bean.type == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                // 多人聊天（自定义多人群聊）
                List<ChatContactBean> list_contact = ChatManager.getInstance().getChatContactsFromLocal(mContext, lv.getLocalUserId());
                // Only contacts whose chat_id matches get a loader thread. With no match or no
                // members, nothing is posted and the icon keeps what the layout gives it.
                if (list_contact != null && list_contact.size() > 0) {
                    for (ChatContactBean contactBean : list_contact) {
                        if (contactBean.chat_id.equals(bean.chat_id)) {
                            if (contactBean.member != null && contactBean.member.size() > 0) {
                                final List<ChatContactBean.Member> list_cgmember = contactBean.member;

                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        String iconpath;
                                        ArrayList<Bitmap> alBitmaps = new ArrayList<Bitmap>();
                                        for (int j = 0; j < list_cgmember.size(); j++) {
                                            iconpath = FamilyUtils.getUserIconFromJSONStr(list_cgmember.get(j).photo);
                                            if (!Utils.isEmpty(iconpath)) {
                                                LogUtil.e("adapter","iconpath==========="+iconpath);
                                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(iconpath);

                                                if (bitmap != null) {
                                                    alBitmaps.add(bitmap);
                                                } else {
                                                    alBitmaps.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_header_icon));
                                                }
                                            } else {
                                                alBitmaps.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_header_icon));
                                            }
                                            // A group avatar uses at most five pictures, so
                                            // members after the fifth are not loaded.
                                            if (alBitmaps.size() == 5) {
                                                break;
                                            }
                                        }

                                        hashMap.put(finalI + "bitmap", alBitmaps);
                                        hashMap.put(finalI+"icon",iconView);

                                        Message m = new Message();
                                        m.what = finalI;
                                        handler.sendMessage(m);
                                    }
                                };
                                thread.start();
                            }
                        }
                    }
                }
            } else if (bean.type == Constants.CHATFEEDBACK_TYPE) {
                //系统聊天

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        ArrayList<Bitmap> alBitmaps = new ArrayList<Bitmap>();

                        bitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.feedback_icon);
                        alBitmaps.add(bitmapDrawable.getBitmap());

                        hashMap.put(finalI + "bitmap", alBitmaps);
                        hashMap.put(finalI+"icon",iconView);

                        Message m = new Message();
                        m.what = finalI;
                        handler.sendMessage(m);
                    }
                };
                thread.start();
            }



            // The sender prefix is shown only with non-empty content. When content is empty, the
            // view is hidden and the prefix is dropped.
            if (!Utils.isEmpty(bean.content)) {
                sbbuff.append(bean.content);
                contentTextView.setText(sbbuff.toString());
                contentTextView.setVisibility(View.VISIBLE);

            } else {
                contentTextView.setVisibility(View.GONE);
            }

            // Fence (2) and SOS (10) messages replace the text, but the visibility chosen above
            // stays as it is.
            if (bean.chattype == 2) {
                contentTextView.setText(AppContext.getContext().getString(R.string.tv_fence));
            } else if (bean.chattype == 10) {
                contentTextView.setText("[SOS]");
            }

            // Hidden by default. It is shown only for the local user's own messages that carry a
            // chat_data_id.
            sendStateImg.setVisibility(View.GONE);

            if (!Utils.isEmpty(bean.fromid) && bean.fromid.equals(lv.getLocalUserId()) && !Utils.isEmpty(bean.chat_data_id)) {  //发送的
                // State reported through setSendState takes precedence over the stored sendstate
                // in the bean.
                if (hashMapSend.containsKey(bean.chat_data_id)) {
                    if (hashMapSend.get(bean.chat_data_id) == 0) {  //判断bean.chat_data_id是否在hashMapSend存在，并且值为0
                        sendStateImg.setVisibility(View.VISIBLE);
                        sendStateImg.setImageResource(R.drawable.ic_sending);
                    }else if(hashMapSend.get(bean.chat_data_id) == 2) {   //判断bean.chat_data_id是否在hashMapSend存在，并且值为2
                        sendStateImg.setVisibility(View.VISIBLE);
                        sendStateImg.setImageResource(R.drawable.ic_errorchat_small);
                    }else if(hashMapSend.get(bean.chat_data_id) == 1) {
                        sendStateImg.setVisibility(View.GONE);
                    }
                } else {
                    if (bean.sendstate == 0) {  //发送中
                        sendStateImg.setVisibility(View.VISIBLE);
                        sendStateImg.setImageResource(R.drawable.ic_sending);
                        // A stored "sending" state counts as sending only within 120000 ms (2
                        // minutes) after stamp. An older stamp, or one in the future, shows the
                        // error icon.
                        if (System.currentTimeMillis() - bean.stamp < 120000L &&
                                System.currentTimeMillis() - bean.stamp > 0) {
                            //判断发送超时没发出去
                            sendStateImg.setImageResource(R.drawable.ic_sending);
                        } else {
                            sendStateImg.setImageResource(R.drawable.ic_errorchat_small);
                        }

                    } else {
                        sendStateImg.setVisibility(View.GONE);
                    }
                }
            }


            if(bean.role_type == 1 || bean.role_type == 0) {
                nameTextView.setText(bean.name);
            } else if(bean.role_type == 2) {
                String parentsName = "";
                // For parents, role_name takes precedence over name when it is not empty.
                if(!Utils.isEmpty(bean.role_name)) {
                    parentsName = bean.role_name;
                } else {
                    parentsName = bean.name;
                }
                nameTextView.setText(parentsName);
            }

            // A stamp of 0 means no time is known, so the time view is cleared.
            if (bean.stamp != 0) {
                timeTextView.setText(Utils.viewChatDate(bean.stamp));
            } else {
                timeTextView.setText("");
            }

            if (bean.unreadnum > 0) {
                unreadTextView.setVisibility(View.VISIBLE);
                unreadTextView.setText(bean.unreadnum + "");
            } else {
                unreadTextView.setVisibility(View.GONE);
            }
        }
    }

    //设置bitmap
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CircularImageView cicoIcons = null;

            cicoIcons = (CircularImageView)hashMap.get(msg.what+"icon");
            // If the icon or the list is missing, the row keeps its current image. Null entries
            // are only logged and are still passed to setImageBitmaps.
            if (cicoIcons != null) {
                ArrayList<Bitmap> bitmapList2 = (ArrayList<Bitmap>) hashMap.get(msg.what + "bitmap");
                if (bitmapList2 != null && bitmapList2.size() > 0) {
                    LogUtil.e("adapter", "position=========" + msg.what + ", bitmaplist.size==========" + bitmapList2.size());
                    for (int i = 0; i < bitmapList2.size(); i++) {
                        if (bitmapList2.get(i) == null) {
                            LogUtil.e("adapter", "position ==== " + msg.what + "的bitmap is null");
                        }
                    }
                    cicoIcons.setImageBitmaps(bitmapList2);
                }
            }

            super.handleMessage(msg);
        }
    };



}
