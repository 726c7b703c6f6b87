/*
 * Pairs a call screen View with its Presenter. The View extends the call SDK's call, member and
 * first-frame listener interfaces, so it receives those events directly. The Presenter also
 * listens for call and first-frame events, takes the call arguments from a Bundle, and exposes
 * accept, reject, end, camera-switch and voice-only actions.
 */
package com.evrovan.upd.x1.videocall;

import android.os.Bundle;

import com.evrovan.upd.x1.videocall.base.BasePresenter;
import com.evrovan.upd.x1.videocall.base.BaseViewer;
import com.evrovan.upd.x1.videocall.base.CallDirection;
import com.evrovan.upd.x1.videocall.base.CallState;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.ilivesdk.view.AVVideoView;

public interface VideoCallContact {

    interface View extends BaseViewer, ILVCallListener, ILVBCallMemberListener, AVVideoView.RecvFirstFrameListener {
        void hideCallStateTips();

        void showCallStateTips(String tips);

        /**
         * 关闭自己，退出视频Fragment
         */
        void exit();

        void onMemberEvent(String id, boolean isEnter);

        @Override
        void onCallEstablish(int callId);

        @Override
        void onCameraEvent(String id, boolean isEnable);

        @Override
        void onMicEvent(String id, boolean isEnable);


        void refreshView(CallState state, CallDirection direction);
    }

    /**
     * Accepting has separate offline and online entry points, and voice-only conversion has
     * separate methods for the other side's request and the user's own choice.
     */
    interface Presenter extends BasePresenter, AVVideoView.RecvFirstFrameListener, ILVCallListener {

        //bundle 操作
        void initBunde(Bundle bundle);

        //UI
        void initVideoViewSetting();

        void refreshView();

        void doAcceptOfflineCall();

        void doAcceptCallOnlineCall();

        void doRejectCall();

        void doEndCall();

        void exitDelay(int delay);

        void doSwitchCamera();

        void convert2VoiceChatByOthers();

        void convert2VoiceChatSelf();

        String getCallType();

    }
}
