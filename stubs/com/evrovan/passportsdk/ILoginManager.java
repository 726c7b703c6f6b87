/* Stand-in for the passport SDK's third-party (QQ, Weibo) login manager. */
package com.evrovan.passportsdk;

public interface ILoginManager {
    void logout();
}
