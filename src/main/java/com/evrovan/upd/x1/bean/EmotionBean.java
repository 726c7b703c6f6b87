/*
 * Plain data for one emoticon entry, with two URL strings and several id and index fields.
 */
package com.evrovan.upd.x1.bean;

public class EmotionBean {
	public String id;
	public String id_index;
	public int index;
	public String static_url;
	public String tag;
	public int type;
	public String url;

}
