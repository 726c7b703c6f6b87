/*
 * Holds one tracked position: who it belongs to, coordinates as strings, an optional fixed
 * coordinate pair, motion data, status values and a display timestamp. An instance comes from the
 * no-argument constructor or from a Cursor row, and toArray flattens part of it back into strings
 * in a fixed order. clone and copy move every field between instances, and getRealLocation picks
 * which coordinates to use, preferring the fixed pair when both of its parts are present.
 */
package com.evrovan.upd.x1.bean;

import android.database.Cursor;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.List;

public class PositionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only update has an initializer: it starts as an empty string while user_id, timo_id,
	 * username and usericon start null.
	 */
	public String user_id, timo_id, username, usericon, update = "";

	public String type;

	public String family_id;

	public String loginuserid;

	public String latitude; // 纬度

	public String longitude; // 经度
	
	public String addressInfo; // 地理信息

	public int binded, distance, range, status;

	public boolean isOnline;
	
	public long stamp;
	
	public double speed;
	
	public double bearing;
	
	public int mode;

	public List<String> wifis;

	public int recovery;

	public String fixLongitude, fixLatitude;

	public String longitudeOriginal, latitudeOriginal;

	public long pedometer_time;

	public String location;

	public PositionBean() {
	}

	/**
	 * Reads one row by column name; usericon comes from chaticon, username from chatname and stamp
	 * from insertstamp. timo_id, type, addressInfo, binded, status, speed, bearing, mode, wifis,
	 * the fix and original coordinates, pedometer_time and location are not read and keep their
	 * defaults.
	 */
	public PositionBean(Cursor cursor) {
		this.user_id = cursor.getString(cursor
				.getColumnIndex("userid"));
		this.family_id = cursor.getString(cursor
				.getColumnIndex("familyid"));
		this.loginuserid = cursor.getString(cursor
				.getColumnIndex("loginuserid"));
		this.usericon = cursor.getString(cursor
				.getColumnIndex("chaticon"));
		this.username = cursor.getString(cursor
				.getColumnIndex("chatname"));
		this.stamp = cursor.getLong(cursor
				.getColumnIndex("insertstamp"));
		this.range = cursor.getInt(cursor
				.getColumnIndex("range"));
		this.distance = cursor.getInt(cursor
				.getColumnIndex("distance"));
		this.longitude = cursor.getString(cursor
				.getColumnIndex("longitude"));
		this.latitude = cursor.getString(cursor
				.getColumnIndex("latitude"));
		// update is derived from stamp, so stamp has to be read first; if formatting throws
		// ParseException the trace is printed and update stays the empty string.
		try {
			this.update = Utils.viewLocationDate(stamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The online flag is stored as an int: 1 means online, and any other value such as 0 or 2
		// means offline.
		this.isOnline = cursor.getInt(cursor
				.getColumnIndex("isonline")) == 1;
		this.recovery = cursor.getInt(cursor.getColumnIndex("recovery"));
	}

	/**
	 * Returns 14 strings by position: user_id, family_id, loginuserid, usericon, username, stamp
	 * twice, range, distance, longitude, latitude, update, the online flag and recovery. For stamp
	 * 1700, range 5 and online true, slots 5 and 6 both hold "1700", slot 7 holds "5" and slot 12
	 * holds "1"; null string fields stay null in the array.
	 */
	public String[] toArray() {
		String[] contents = { user_id, family_id, loginuserid, usericon,
				username, stamp + "", stamp + "", range + "", distance + "",
				longitude, latitude, update, isOnline ? 1 + "" : 0 + "", recovery + ""};
		return contents;
	}

	public String getLoginuserid() {
		return loginuserid;
	}

	public void setLoginuserid(String loginuserid) {
		this.loginuserid = loginuserid;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public String getFamily_id() {
		return family_id;
	}

	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimo_id() {
		return timo_id;
	}

	public void setTimo_id(String timo_id) {
		this.timo_id = timo_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public int getBinded() {
		return binded;
	}

	public void setBinded(int binded) {
		this.binded = binded;
	}

	public String getAddressInfo() {
		return addressInfo;
	}

	public void setAddressInfo(String addressInfo) {
		this.addressInfo = addressInfo;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		// A null argument is stored as an empty string; direct field writes and copy can still
		// leave update null.
		this.update = update == null ? "" : update;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getBearing() {
		return bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getFixLongitude() {
		return fixLongitude;
	}

	public void setFixLongitude(String fixLongitude) {
		this.fixLongitude = fixLongitude;
	}

	public String getFixLatitude() {
		return fixLatitude;
	}

	public void setFixLatitude(String fixLatitude) {
		this.fixLatitude = fixLatitude;
	}

	public List<String> getWifis() {
		return wifis;
	}

	public void setWifis(List<String> wifis) {
		this.wifis = wifis;
	}

	public int getRecovery() {
		return recovery;
	}

	public void setRecovery(int recovery) {
		this.recovery = recovery;
	}

	/**
	 * The accessors use camel case although the field is pedometer_time.
	 */
	public long getPedometerTime() {
		return pedometer_time;
	}

	public void setPedometerTime(long pedometer_time) {
		this.pedometer_time = pedometer_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public PositionBean clone() {
		PositionBean vo = new PositionBean();
		vo.user_id = this.user_id;
		vo.addressInfo = this.addressInfo;
		vo.binded = this.binded;
		vo.distance = this.distance;
		vo.family_id = this.family_id;
		vo.isOnline = this.isOnline;
		vo.latitude = this.latitude;
		vo.loginuserid = this.loginuserid;
		vo.longitude = this.longitude;
		vo.range = this.range;
		vo.stamp = this.stamp;
		vo.timo_id = this.timo_id;
		vo.type = this.type;
		vo.update = this.update;
		vo.usericon = this.usericon;
		vo.username = this.username;
		vo.speed = this.speed;
		vo.bearing = this.bearing;
		vo.mode = this.mode;
		vo.fixLatitude = this.fixLatitude;
		vo.fixLongitude = this.fixLongitude;
		vo.wifis = this.wifis;
		vo.longitudeOriginal = this.longitudeOriginal;
		vo.latitudeOriginal = this.latitudeOriginal;
		vo.recovery = this.recovery;
		vo.pedometer_time = this.pedometer_time;
		vo.status = status;
		vo.location = location;
		return vo;
	}
	
	/**
	 * Overwrites every field of this bean with the matching field of vo, the same set clone
	 * copies; a null vo throws NullPointerException at the first read.
	 */
	public void copy(PositionBean vo) {
		this.user_id = vo.user_id;
		this.addressInfo = vo.addressInfo;
		this.binded = vo.binded;
		this.distance = vo.distance;
		this.family_id = vo.family_id;
		this.isOnline = vo.isOnline;
		this.latitude = vo.latitude;
		this.loginuserid = vo.loginuserid;
		this.longitude = vo.longitude;
		this.range = vo.range;
		this.stamp = vo.stamp;
		this.timo_id = vo.timo_id;
		this.type = vo.type;
		this.update = vo.update;
		this.usericon = vo.usericon;
		this.username = vo.username;
		this.speed = vo.speed;
		this.bearing = vo.bearing;
		this.mode = vo.mode;
		this.fixLatitude = vo.fixLatitude;
		this.fixLongitude = vo.fixLongitude;
		this.wifis = vo.wifis;
		this.longitudeOriginal = vo.longitudeOriginal;
		this.latitudeOriginal = vo.latitudeOriginal;
		this.recovery = vo.recovery;
		this.pedometer_time = vo.pedometer_time;
		this.status = vo.status;
		this.location = vo.location;
	}

	/**
	 * Returns {longitude, latitude} as doubles, using fixLongitude and fixLatitude instead when
	 * StringUtils.isNotEmpty accepts both; with only one fix part set, the stored pair is used.
	 * longitude and latitude are always parsed first, so both must hold numbers even when a fix
	 * pair exists, or parseDouble throws before anything is logged. Example: stored "116.40",
	 * "39.90" and fix "116.41", "39.91" gives {116.41, 39.91} and logs [id]ll[116.40,39.90],
	 * fix[116.41,39.91].
	 */
	public double[] getRealLocation() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(getUser_id()).append("]");
		double longtititude = Double.parseDouble(longitude);
		double latitude = Double.parseDouble(PositionBean.this.latitude);
		sb.append("ll[").append(longitude).append(",").append(PositionBean.this.latitude).append("]");
		if (StringUtils.isNotEmpty(fixLatitude) && StringUtils.isNotEmpty(fixLongitude)) {
			longtititude = Double.parseDouble(fixLongitude);
			latitude = Double.parseDouble(fixLatitude);
			sb.append(", fix[").append(longtititude).append(",").append(latitude).append("]");
		}
		Logu.d(sb.toString());
		return new double[]{longtititude, latitude};
	}

	/**
	 * The original coordinates have getters but no setters; they change only through direct field
	 * writes, clone or copy.
	 */
	public String getLongitudeOriginal() {
		return longitudeOriginal;
	}

	public String getLatitudeOriginal() {
		return latitudeOriginal;
	}
}
