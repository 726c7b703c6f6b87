// Stand-in for the Tencent call SDK (callsdk, not served). No call service or media engine is
// reached: calls get ids here, and ending or rejecting one reports onCallEnd to the listeners on
// the main thread (reasons as the SDK's: 3 refused, 4 hung up), so the app's call screens move on.
package com.tencent.callsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ILVCallManager {
    public static final int END_RESPONDER_REFUSE = 3;
    public static final int END_HANGUP = 4;

    private static final ILVCallManager instance = new ILVCallManager();
    private final List<ILVCallListener> callListeners = new ArrayList<>();
    private final List<ILVIncomingListener> incomingListeners = new ArrayList<>();
    private final Set<Integer> calls = new HashSet<>();
    private ILVCallConfig config;
    private Handler mainHandler;
    private int nextCallId = 1;
    private int cameraId;
    private boolean micEnabled;
    private boolean speakerEnabled;
    private float beauty;

    public static ILVCallManager getInstance() {
        return instance;
    }

    public int init(ILVCallConfig config) {
        this.config = config;
        return 0;
    }

    public int initAvView(AVRootView view) {
        if (view == null) {
            return -1;
        }
        view.onSubViewsReady();
        return 0;
    }

    public void addCallListener(ILVCallListener listener) {
        if (!callListeners.contains(listener)) {
            callListeners.add(listener);
        }
    }

    public void removeCallListener(ILVCallListener listener) {
        callListeners.remove(listener);
    }

    public void addIncomingListener(ILVIncomingListener listener) {
        if (!incomingListeners.contains(listener)) {
            incomingListeners.add(listener);
        }
    }

    public int makeCall(String toUserId, ILVCallOption option, ILiveCallBack callBack) {
        List<String> members = new ArrayList<>();
        members.add(toUserId);
        return makeMutiCall(members, option, callBack);
    }

    public int makeMutiCall(List<String> members, ILVCallOption option, ILiveCallBack callBack) {
        int callId = nextCallId++;
        calls.add(callId);
        if (callBack != null) {
            callBack.onSuccess(callId);
        }
        return callId;
    }

    public int acceptCall(int callId, ILVCallOption option) {
        calls.add(callId);
        ILiveRoomManager.getInstance().setRoomId(callId);
        return 0;
    }

    public int inviteUser(int callId, List<String> members) {
        return calls.contains(callId) ? 0 : -1;
    }

    public int rejectCall(int callId) {
        return finishCall(callId, END_RESPONDER_REFUSE);
    }

    public int endCall(int callId) {
        return finishCall(callId, END_HANGUP);
    }

    public int responseLineBusy(int callId) {
        calls.remove(callId);
        return 0;
    }

    private int finishCall(final int callId, final int reason) {
        if (!calls.remove(callId)) {
            return -1;
        }
        if (ILiveRoomManager.getInstance().getRoomId() == callId) {
            ILiveRoomManager.getInstance().setRoomId(0);
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ILVCallListener listener : new ArrayList<>(callListeners)) {
                    listener.onCallEnd(callId, reason, "");
                }
            }
        });
        return 0;
    }

    public int postNotification(int roomId, ILVCallNotification notification) {
        return ILiveRoomManager.getInstance().getRoomId() == roomId && roomId != 0 ? 0 : -1;
    }

    public int getCurCameraId() {
        return cameraId;
    }

    public int switchCamera(int cameraId) {
        this.cameraId = cameraId;
        return ILiveRoomManager.getInstance().switchCamera(cameraId, 0);
    }

    public int enableCamera(int cameraId, boolean enable) {
        this.cameraId = cameraId;
        return 0;
    }

    public int enableMic(boolean enable) {
        micEnabled = enable;
        return 0;
    }

    public int enableSpeaker(boolean enable) {
        speakerEnabled = enable;
        return 0;
    }

    public int enableBeauty(float value) {
        beauty = value;
        return 0;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }
}
