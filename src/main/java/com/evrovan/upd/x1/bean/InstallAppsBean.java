/*
 * Base-bean response holding the list of installed apps.
 */
package com.evrovan.upd.x1.bean;

import java.util.ArrayList;

public class InstallAppsBean extends TmBaseBean {
    public ArrayList<AppStore> installed_apps; //已安装的应用列表
}
