// Stand-in for com.itheima.pulltorefreshlib.ILoadingLayout (pull-to-refresh library, not served).
package com.itheima.pulltorefreshlib;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
