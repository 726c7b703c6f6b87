// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served). No Juphoon server is
// reached: login signs the user in locally and reports the state changes and onLogin on the main
// thread, so the app's call logic can run.
package com.juphoon.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class JCClient {
    public static final int STATE_NOT_INIT = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGINED = 3;
    public static final int STATE_LOGOUTING = 4;

    final Context context;
    final JCClientCallback callback;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private String userId;
    private String displayName;
    private boolean foreground;

    private JCClient(Context context, JCClientCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static JCClient create(Context context, String appKey, JCClientCallback callback, Map<String, String> extraParams) {
        return new JCClient(context, callback);
    }

    public int getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean login(String userId, String password) {
        if (state != STATE_IDLE || userId == null || userId.isEmpty()) {
            return false;
        }
        this.userId = userId;
        changeState(STATE_LOGINING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                changeState(STATE_LOGINED);
                callback.onLogin(true, 0);
            }
        });
        return true;
    }

    public boolean logout() {
        if (state != STATE_LOGINED) {
            return false;
        }
        changeState(STATE_LOGOUTING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                userId = null;
                changeState(STATE_IDLE);
                callback.onLogout(0);
            }
        });
        return true;
    }

    private void changeState(int newState) {
        int old = state;
        state = newState;
        callback.onClientStateChange(newState, old);
    }
}
