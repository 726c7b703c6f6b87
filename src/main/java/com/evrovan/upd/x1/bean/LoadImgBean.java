/*
 * Holds settings for one display image, such as URL, frame flag, counter, seconds, pass, link,
 * expiry and source, plus an ext string. That string is URL-encoded JSON from which getId and
 * getTabName each pull one value, decoding it again on every call.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.utils.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONObject;

public class LoadImgBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private int need_frame;
	private int counter; // 显示次数
	private int sec;
	private int pass;
	private String link; // 图片的超链接地址
	/**
	 * Starts at -1, so an unset expiry can be told apart from 0.
	 */
	private long end_time = -1; // 过期时间
	/**
	 * Defaults to 1 when no value is supplied.
	 */
	private int source = 1;
	private String ext; //动态扩展字段，JSON格式

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getNeed_frame() {
		return need_frame;
	}

	public void setNeed_frame(int need_frame) {
		this.need_frame = need_frame;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public int getPass() {
		return pass;
	}

	public void setPass(int pass) {
		this.pass = pass;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}


	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getExt() {
		return ext;
	}
	/**
	 * URL-decodes ext as UTF-8, parses it as JSON and returns yz_item_id; for example, ext that
	 * decodes to {"yz_item_id":7} gives 7. It returns 0 when ext is blank, when the key is
	 * missing, or when decoding, parsing or reading the int throws, so 0 cannot be told apart from
	 * a real id of 0.
	 */
	public int getId(){
		if(!StringUtils.isBlank(ext)){
			try {
				String jsonStr = URLDecoder.decode(ext, "UTF-8");
				JSONObject jObj = new JSONObject(jsonStr);
				if(jObj.has("yz_item_id")){
					return jObj.getInt("yz_item_id");
				}

			} catch (Exception e) {
			}
		}
		return 0;
	}
	/**
	 * Works the same way as getId but reads tabname as a string, and returns "" when ext is blank,
	 * the key is missing or any step throws.
	 */
	public String getTabName(){
		if(!StringUtils.isBlank(ext)){
			try {
				String jsonStr = URLDecoder.decode(ext, "UTF-8");
				JSONObject jObj = new JSONObject(jsonStr);
				if(jObj.has("tabname")){
					return jObj.getString("tabname");
				}

			} catch (Exception e) {
			}
		}
		return "";
	}
}
