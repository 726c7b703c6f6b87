/*
 * Sends a story track to a bound child's watch in stages. sendToTimoDialog keeps the bound babies
 * whose device has stoyscheme 1 and lists them in a bottom sheet, where only online ones can be
 * tapped; a tap calls sendTeemo, which reads the device's deviceauth string and may ask for
 * confirmation. reallySendTeemo checks the network and, on the first recorded send, may warn that
 * older watches hold a single story. sendTimoForHttp then picks a magic voice id or -1, and
 * sendStoryToHttp posts it through StoryHttpManager and reacts to the result code.
 */
package com.evrovan.upd.x1.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.SendToTimoDialogActivity;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.UserInfo.Member;
import com.evrovan.upd.x1.bean.VoicesItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.StoryHttpManager;
import com.evrovan.upd.x1.fragment.story.StoryTabFragment;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorySendDialog {
    /**
     * Both are singletons held statically and shared by every call in this class.
     */
    private static LocalVariable localVariable = LocalVariable.getInstance();

    private static ImageLoader imageLoader = ImageLoader.getInstance();

    @SuppressLint("InflateParams")
    public static void sendToTimoDialog(final Context mContext, final TrackBean bean) {

        List<Member> bindBaby = FamilyUtils.getBindBabyList();
        List<Member> finalBabies = new ArrayList<>();
        for (Member mb : bindBaby) {

            // The result of getDeviceBean is used without a check, so every bound baby needs a
            // device bean here.
            if (FamilyUtils.getDeviceBean(mb.user_id).stoyscheme == 1) {
                finalBabies.add(mb);
            }
        }

        // When no baby qualifies, only a toast is shown and no dialog is built.
        if (finalBabies.size() == 0) {

            ToastUtil.showShort(R.string.tv_send_2_timo_tips);
            return;
        }

        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        if (dlg == null) {
            return;
        }

        // The dialog is shown first so that its window exists to be laid out; the content view is
        // set only after every row has been built.
        dlg.show();
        Window window = dlg.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_story_send, null);

        LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.babylistlayout);

        for (final Member member : finalBabies) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_story_send, null);

            TextView name = (TextView) itemView.findViewById(R.id.tv_name);
            TextView status = (TextView) itemView.findViewById(R.id.tv_status);
            ImageView icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            String userIcon = FamilyUtils.getUserIcon(member.user_id);
            imageLoader.displayImage(userIcon, icon);

            name.setText(member.name);
            name.setTextColor(mContext.getResources().getColor(R.color.all_three));

            // Only a getIfOnline value of 1 counts as online. Offline rows are greyed, show a
            // status text and get no click listener.
            if (FamilyUtils.getIfOnline(member.user_id) == 1) {
                status.setVisibility(View.GONE);

                itemView.setClickable(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each row captures its own member, so a tap sends to that baby's watch.
                        sendTeemo(mContext, bean, member.user_id);
                        dlg.dismiss();
                    }
                });
            } else {
                name.setTextColor(mContext.getResources().getColor(R.color._999999));
                status.setVisibility(View.VISIBLE);
                status.setText("(未联网，无法发送)");
                itemView.setClickable(false);
            }
            listLayout.addView(itemView);
        }


        // Setting the content on the window replaces the AlertDialog's default layout with the
        // inflated sheet.
        window.setContentView(rootView);


    }

    private static void sendTeemo(final Context mContext, final TrackBean bean, final String user_id) {

        String deviceauth = FamilyUtils.getDeviceBean(user_id).deviceauth;

        // a '0' at position 11 of deviceauth means the watch only takes original-voice stories
        char[] version = deviceauth.toCharArray();
        // Only a deviceauth longer than 12 characters is handled; a shorter one sends nothing and
        // shows nothing. For example, a 13-character string with '0' at index 11 and an album_type
        // 1 track leads to the confirmation dialog.
        if (version != null && version.length > 12) {

            // If the user continues past this prompt, the story is sent with supportmagic false.
            // Every other case sends with true.
            if (version[11] == '0' && bean.album != null && bean.album.album_type == 1) {
                CommonDialog.showTwoListenerDialog(mContext, "当前手表仅支持发送原声故事", "取消", "继续", new CommonDialog.CallBack() {
                    @Override
                    public void ok() {

                        reallySendTeemo(mContext, bean, user_id, false);
                    }

                    @Override
                    public void cancel() {
                    }
                });
            } else {
                reallySendTeemo(mContext, bean, user_id, true);
            }
        }
    }

    public static void reallySendTeemo(final Context mContext, final TrackBean bean, final String user_id, final boolean supportmagic) {

        // Without a network connection only a toast is shown.
        if (NetUtils.hasNet()) {
            // getSendStoryToTimo works as a one-time flag. It is set to 1 before the first
            // attempt, even if that attempt is cancelled, so later calls skip the replacement
            // warning for watches where isTimoOverM1 is false.
            if (localVariable.getSendStoryToTimo() == 0) {
                localVariable.setSendStoryToTimo(1);
                if (!FamilyUtils.isTimoOverM1(user_id)) {
                    CommonDialog.showTwoListnerDialog(mContext, "糖猫T2、E1、Basic同时只能存放一个故事，发送新故事到糖猫后会替换掉旧故事", R.string.cancelbtn, R.string.surebtn, new CommonDialog.CallBack() {
                        @Override
                        public void ok() {
                            sendTimoForHttp(mContext, bean, user_id, supportmagic);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    sendTimoForHttp(mContext, bean, user_id, supportmagic);
                }

            } else {
                sendTimoForHttp(mContext, bean, user_id, supportmagic);
            }
        } else {
            ToastUtil.showShort(R.string.netfail);
        }
    }


    private static void sendTimoForHttp(final Context mContext, final TrackBean bean, final String user_id, boolean suportmagic) {
        LogUtil.e("StorySendDialog", "sendTimoForHttp[]---suportmagic===" + suportmagic);
        // album_type 0 is always sent with magic id -1, whatever supportmagic is.
        if (bean.album != null && bean.album.album_type == 0) {

            LogUtil.e("StorySendDialog", "sendTimoForHttp[]---bean.album===" + bean.album.album_type);
            sendStoryToHttp(mContext, bean, user_id, -1);

        } else if (suportmagic) {
            // Only voices with getFinish equal to 1 are offered; getVoiceChangeInfo is used
            // without a null check.
            List<VoicesItem> changeVoiceList = localVariable.getVoiceChangeInfo().getVoices();
            final List<VoicesItem> voiceList = new ArrayList<VoicesItem>();
            if (changeVoiceList != null && changeVoiceList.size() > 0) {

                for (VoicesItem voice : changeVoiceList) {
                    if (voice.getFinish() == 1) {
                        voiceList.add(voice);
                    }
                }
            }
            if (voiceList.size() > 0) {
                LogUtil.e("StorySendDialog", "sendTimoForHttp[]---voiceList.size===" + voiceList.size());
                CommonDialog.showMagicChoiceDialog(mContext, voiceList, true, new CommonDialog.CallBackForMagic() {
                    @Override
                    public void choice(int which) {
                        // The bounds check keeps an index from the choice dialog within voiceList.
                        if (voiceList != null && voiceList.size() > which) {

                            long change_id = voiceList.get(which).getVoice_id();

                            sendStoryToHttp(mContext, bean, user_id, change_id);
                            // The tracking event is logged only when the sent track's id matches
                            // today's story.
                            if (localVariable.getTodayStory() != null) {

                                if (bean.id == localVariable.getTodayStory().id) {

                                    //【魔法语音】故事-今日故事发送 magictodaystorysend，参数trackid、babyid、voiceid
                                    HashMap<String, String> map = new HashMap();
                                    map.put("trackid", "" + bean.id);
                                    map.put("babyid", "" + user_id);
                                    map.put("voiceid", "" + change_id);
                                    TracLog.opClick("story", "magictodaystorysend", map);
                                }
                            }
                        }
                    }

                    @Override
                    public void create() {
                        // The context is cast to Activity on this path, so creating a new voice
                        // needs an Activity context.
                        StoryTabFragment.recordNewVoice(mContext, (Activity) mContext);
                    }
                });
            } else {//如果一个魔法变声都没有录， 默认成原声故事发送~
                sendStoryToHttp(mContext, bean, user_id, -1);
            }
        } else {

            sendStoryToHttp(mContext, bean, user_id, -1);
        }
    }

    private static void sendStoryToHttp(final Context mContext, final TrackBean bean, final String user_id, long magic_id) {

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... obj) {
                // The first callback argument is taken to be an HttpData.
                HttpData result = (HttpData) obj[0];

                // Codes are checked in order. 5000 shows a notice, 5001 opens
                // SendToTimoDialogActivity with state 2, and any code in CODE_NOT_SUPPORT shows
                // the server message or a default text. 200 opens the same activity with state 1,
                // while other codes and onFailure show nothing.
                if (result.getCode() == 5000) {

                    CommonDialog.showKnowDialog(mContext, "每天最多只能给糖猫发送10个故事哦~~");
                } else if (result.getCode() == 5001) {
                    Intent intent = new Intent(mContext, SendToTimoDialogActivity.class);
                    intent.putExtra("state", 2);
                    mContext.startActivity(intent);
                } else if (Constants.CODE_NOT_SUPPORT.contains(result.getCode())) {
                    String message = TextUtils.isEmpty(result.getMessage()) ? "糖猫固件版本太低，无法播放故事，请先升级到最新版本，再尝试推送。" : result.getMessage();
                    CommonDialog.showKnowDialog(mContext, message);
                } else if (result.getCode() == 200) {
                    Intent intent = new Intent(mContext, SendToTimoDialogActivity.class);
                    intent.putExtra("state", 1);
                    mContext.startActivity(intent);

                }

            }

            @Override
            public void onFailure(Object... obj) {

            }
        };
        // The single user id is wrapped in an array. magic_id is -1 whenever no voice was chosen.
        StoryHttpManager.postMediaSend(mContext, new String[]{user_id}, bean, magic_id, httpListener);
    }
}
