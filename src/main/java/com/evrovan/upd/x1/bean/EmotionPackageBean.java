/*
 * Groups EmotionBean entries under a named package that has a numeric id and a version.
 */
package com.evrovan.upd.x1.bean;

import java.util.List;

public class EmotionPackageBean {
	public List<EmotionBean> emoticons;
	public String name;
	public int package_id;
	public int version;
}
