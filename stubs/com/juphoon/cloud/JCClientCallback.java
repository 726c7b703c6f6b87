// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): client callbacks.
package com.juphoon.cloud;

public interface JCClientCallback {
    void onLogin(boolean result, int reason);

    void onLogout(int reason);

    void onClientStateChange(int state, int oldState);
}
