// Stand-in for the Youzan shop SDK (com.youzan.androidsdk): the page's state changed.
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsStateEvent extends Event {
    public abstract void call(Context context);
}
