/*
 * Holds the latest config bean in a lazily created singleton and decides whether an update is due
 * by comparing its remote and manual-update version codes with the installed version code.
 */
package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ConfigInfoBean;

public class VersionNotify {
	private static VersionNotify mInstance;
	private ConfigInfoBean configInfo;
	private boolean hasNewVersion;

	private VersionNotify(){
		configInfo = null;
		hasNewVersion = false;
	}

	public static VersionNotify getInstance(){
		if(mInstance == null)
			mInstance = new VersionNotify();
		return mInstance;
	}

	/**检测当前版本是不是需要更新了*/
	public boolean hasNewVersion() {
		// Without a config set through setCib, the answer is false.
		if(configInfo == null){
			return false;
		}
		int localVersion = Utils.getVersionCode(AppContext.getContext());
		String remoteCode = configInfo.androidV.versionCode;
		String manualVersion = configInfo.androidV.manualUpdateCode;

		int intmanualVersion = 0;

		if(!Utils.isEmpty(manualVersion)){
			intmanualVersion = Integer.parseInt(manualVersion);
		}

		// An update is due when a remote code exists and the local code is below it or below the
		// manual code. E.g. local 12, remote 12, manual 13 gives true; an empty remote code gives
		// false whatever the manual code. A non-numeric code throws NumberFormatException.
		if (!Utils.isEmpty(remoteCode)) {
			if (localVersion >= Integer.parseInt(remoteCode)
                    && localVersion >= intmanualVersion) {
				hasNewVersion = false;
			} else {
				hasNewVersion = true;
			}
		} else {
			hasNewVersion =  false;
		}
		return hasNewVersion;
	}


	public void setCib(ConfigInfoBean cib){
		configInfo = cib;
	}
	
	public ConfigInfoBean getCib(){
		return configInfo;
	}

	public void clear(){
		if(configInfo != null){
			configInfo = null;
		}
	}
}
