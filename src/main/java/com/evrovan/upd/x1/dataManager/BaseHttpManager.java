/*
 * Holds static helpers shared by the HTTP managers that extend it: one Gson, the app context, the
 * database and LocalVariable singletons, all set once at class initialization, plus timeout and
 * charset constants.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.google.gson.Gson;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.utils.LocalVariable;

public class BaseHttpManager {
    public static Gson gson = new Gson();
    public static Context context = AppContext.getContext();
    public static DatabaseOperator database = DatabaseOperator.getInstance();
    public static LocalVariable lv = LocalVariable.getInstance();

    public static final int TIME_OUT = 10000;
    public static final String CHARSET = "utf-8";
}
