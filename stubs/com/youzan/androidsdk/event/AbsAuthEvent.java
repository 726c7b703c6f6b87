// Stand-in for the Youzan shop SDK (com.youzan.androidsdk): the shop asks for sign-in.
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent extends Event {
    public abstract void call(Context context, boolean needLogin);
}
