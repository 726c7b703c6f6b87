/*
 * Instance-based manager that keeps the Context from its public constructor; TinkerPathTag is a
 * public string constant.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

public class HotFixHttpManager extends BaseHttpManager {

    private final String TAG = HotFixHttpManager.class.getSimpleName();

    public static final String TinkerPathTag = "_Tinker_Patch";

    private Context mContext;

    private HotFixHttpManager() {

    }

    public HotFixHttpManager(Context context) {
        mContext = context;
    }

    public void queryNewPath(String sogouVersion, final HttpListener listener){
    }

}
