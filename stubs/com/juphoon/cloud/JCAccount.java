// Stand-in for the Juphoon cloud SDK (com.juphoon.cloud, not served): the account module.
package com.juphoon.cloud;

public class JCAccount {
    private final JCAccountCallback callback;

    private JCAccount(JCAccountCallback callback) {
        this.callback = callback;
    }

    public static JCAccount create(JCAccountCallback callback) {
        return new JCAccount(callback);
    }
}
