/*
 * Pairs the View and Presenter contracts for a call screen. The Presenter, extending
 * BasePresenter, takes the launch Bundle and carries call actions and state queries, while the
 * View, extending BaseViewer, exposes UI updates and call-event hooks. Neither interface fixes an
 * order of calls.
 */
package com.evrovan.upd.x1.jvideocall;

import android.os.Bundle;

import com.evrovan.upd.x1.videocall.base.BasePresenter;
import com.evrovan.upd.x1.videocall.base.BaseViewer;

/**
 * Description: All Interfaces of JVideoCall
 */

public interface JVideoCallContact {
    interface View extends BaseViewer {

        //刷新页面状态 更新引导标识
        void updateUI();

        //显示相关信息
        void showInfos(String value);

        //接通后的子类可扩展行为
        void onCallEstablish(String from);

        //用户主动挂断的处理
        void jump2HungupPage();

        //尝试非手机，熄灭屏幕提示
        void phoneNotByHand();

        //立即停止振铃
        void doStopRemindSound();

    }

    interface Presenter extends BasePresenter {
        void initBunde(Bundle extras);

        //尝试限时退出
        void tryExit(long exitTimeout);

        //switch camera
        void doSwitchCamera();

        //接听
        void doAcceptCall();

        //挂断
        void doHangUp();

        //获取通话方向
        String getCallType();

        int getCallState();

        void convert2VoiceChatSelf();

        void convert2VoiceChatByOthers();
    }
}
