package com.evmerel.account.oauth.util;

import android.content.Context;

/**
 * Finds the host app's resources by name.
 */
public class ResourceHelper {
    private final Context mContext;

    public ResourceHelper(Context context) {
        mContext = context;
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    private int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
