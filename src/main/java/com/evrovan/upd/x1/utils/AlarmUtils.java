/*
 * Helpers for an alarm feature: turning a recorded PCM clip into an AMR ringtone via an
 * intermediate WAV, building the POST parameters that send the alarm list as a JSON array, working
 * with minute-precision yyMMddHHmm timestamps, and producing display text for repeat days, ring
 * names and chosen children. Ringtone conversion runs pcm2wav, then wav2amr, then verifies and
 * cleans up, with every file named from the local user id, an underscore and the caller's dates
 * string. Request building runs getParams, then getDelList when deleting, then getPostJson. Family
 * id, user id and token all come from the LocalVariable singleton.
 */
package com.evrovan.upd.x1.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AlarmInfoBean;
import com.evrovan.upd.x1.bean.AlarmRingInfoBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.media.Pcm2Wav;
import com.evrovan.upd.x1.media.Wav2amr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：AlarmUtils.java
 */
@SuppressLint("SimpleDateFormat")
public class AlarmUtils {
	public static final String ALARM_RING_MAP_KEY = "alarm_ring";// 闹钟铃声
	public static final String ALARM_VOICE_MAP_KEY = "alarm_voice";
	
	/**
	 * 转码仿制铃声
	 */
	public static boolean amrFormat(String dates) {

		// The steps must run in this order because wav2amr reads the WAV that pcm2wav writes; a
		// missing or empty PCM stops here with no files touched.
		if (!pcm2wav(dates)) {

			return false;
		}
		// wav2amr returns nothing, so success is judged only by the AMR file existing with a
		// non-zero length.
		wav2amr(dates);
		File amr = new File(Constants.ALARMRINGPATH + LocalVariable.getInstance().getLocalUserId() + "_" + dates + ".amr");
		if (!amr.exists() || amr.length() == 0) {
			return false;
		}
		// The PCM and WAV intermediates are deleted only after the AMR is confirmed; on any
		// failure they stay on disk.
		File pcm = new File(Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + dates + ".pcm");
		File wav = new File(Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + dates + ".wav");
		if (pcm.exists()) {

			pcm.delete();
		}

		if (wav.exists()) {

			wav.delete();
		}
		LogUtil.e("delete", "转码成功delete pcm & wav");

		return true;
	}

	/**
	 * Returns true once convertAudioFiles returns without throwing; the WAV itself is not checked
	 * here. Any exception is logged and gives false.
	 */
	private static boolean pcm2wav(String dates) {
		Pcm2Wav pc = new Pcm2Wav();

		// 文件存在
		try {
			String pcmPath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + dates + ".pcm";
			String wavPath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + dates + ".wav";
			File pcmFile = new File(pcmPath);

			if (pcmFile.exists() && pcmFile.length() > 0) {
				pc.convertAudioFiles(pcmPath, wavPath);

				return true;
			} else {
				LogUtil.e("pcm2wav # " + pcmPath);
				LogUtil.e("pcm2wav error," + pcmFile.exists() + " # " + pcmFile.length());
				return false;
			}
		} catch (Exception e) {
			LogUtil.e("SoundMeter", "pcm failed to convert into wav File:" + e.getMessage());
		}
		return false;
	}

	/**
	 * 将wav转换为amr格式
	 */
	private static void wav2amr(String dates) {
		Wav2amr wt = new Wav2amr();
		String wavPath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + dates + ".wav";
		String amrPath = Constants.ALARMRINGPATH + LocalVariable.getInstance().getLocalUserId() + "_" + dates + ".amr";
		File wavFile = new File(wavPath);
		File amrFile = new File(amrPath);
		try {
			// An old AMR is removed so the new file starts empty; if none existed, the ring
			// directory is created first.
			if (amrFile.exists()) {
				amrFile.delete();
			} else {
				Files.mkdir(Constants.ALARMRINGPATH);
			}
			amrFile.createNewFile();
			wt.convertwav(wavFile, amrFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			amrFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
			amrFile.delete();
		}

	}

	/**
	 * 获取重复文字
	 */
	public static String getDayView(int repeat,char []days,String dayText) {
		// days is read as flags: the first five chars are weekdays and the last two the weekend,
		// so "1111100" gives the workdays text and "0000011" the weekend text. A mixed pattern
		// such as "1010100" returns the caller's dayText unchanged. With repeat 1, days needs at
		// least five chars or substring throws. Null or empty days also returns dayText unchanged.
		if(days != null && days.length > 0){
			if(repeat == 1){
				String curDay = String.valueOf(days);
				String subDay = curDay.substring(0, 5);
				String weekDay =  curDay.substring(curDay.length()-2);
				
				if (curDay.equals("1111111")) {
					dayText = StringUtils.getString(R.string.tv_everyday);
				} else if (curDay.equals("0000000")) {
					dayText = StringUtils.getString(R.string.tv_no_repeat);
				} else if (subDay.equals("11111") && weekDay.equals("00")) {
					dayText = StringUtils.getString(R.string.tv_workdays);
				} else if (weekDay.equals("11") && subDay.equals("00000")) {
					dayText = StringUtils.getString(R.string.tv_workend);
				}
			}else{
				dayText = StringUtils.getString(R.string.tv_no_repeat);
			}
		}
		return dayText;
	}
	
	/**
	 * 获取请求参数
	 */
	public static HashMap<String, String> getParams(ArrayList<AlarmInfoBean> mAlarmList, int callApiType,
			int indexNum) {
		// A null or empty list sends "[]" as the setting. callApiType 1 first drops the alarm at
		// indexNum.
		ArrayList<AlarmInfoBean> mCMDAllAlarmsList = new ArrayList<AlarmInfoBean>();
		JSONArray newAlarmArray = new JSONArray();
		HashMap<String, String> postmap = new HashMap<String, String>();
		JSONArray alarmArray = null;
		if (mAlarmList != null && mAlarmList.size() > 0) {
			mCMDAllAlarmsList = mAlarmList;
			if (callApiType == 1) {
				alarmArray = getPostJson(getDelList(mCMDAllAlarmsList, indexNum));
			} else {
				alarmArray = getPostJson(mCMDAllAlarmsList);
			}
		} else {
			alarmArray = newAlarmArray;
		}

		postmap.put("family_id", LocalVariable.getInstance().getLocalFamilyId());
		postmap.put("setting", alarmArray.toString());
		postmap.put("token", LocalVariable.getInstance().getToken());
		return postmap;
	}

	/**
	 * 请求参数
	 */
	public static JSONArray getPostJson(ArrayList<AlarmInfoBean> mCMDAllAlarmsList) {
		JSONArray alarmArray = new JSONArray();
		// Each alarm becomes one JSON object at the same position. The alarm field is added only
		// when the alarm has exactly one user id, support_alarm is 1 and alarm is above 0.
		for (int i = 0; i < mCMDAllAlarmsList.size(); i++) {
			AlarmInfoBean alarmBean = mCMDAllAlarmsList.get(i);
			JSONObject index1 = new JSONObject();
			try {
				index1.put("time", alarmBean.getTime());
				index1.put("date", alarmBean.getDate());
				index1.put("days", alarmBean.getDays());
				index1.put("ring", alarmBean.getRing());
				index1.put("repeat", alarmBean.getRepeat());
				index1.put("state", alarmBean.getState());
				index1.put("ring", alarmBean.getRing());
				JSONArray mAlarmIds = new JSONArray();
				boolean isSendAlarm = false;
				for (int j = 0; j < alarmBean.getUser_ids().size(); j++) {
					{
						if (!Utils.isEmpty(alarmBean.getUser_ids().get(j))) {
							if (alarmBean.getUser_ids().size() == 1
									&& alarmBean.getSupport_alarm() == 1
									&& alarmBean.getAlarm() > 0) {
								isSendAlarm = true;
							}
							// Ids are placed at index j, so a skipped empty id leaves a null slot
							// in the array. A non-numeric id throws NumberFormatException, which
							// is not caught here.
							mAlarmIds.put(j, Integer.parseInt(alarmBean.getUser_ids().get(j)));
						}
					}
				}
				if (isSendAlarm) {
					index1.put("alarm", alarmBean.getAlarm());
				}
				index1.put("user_ids", mAlarmIds);
				alarmArray.put(i, index1);
			} catch (JSONException e) {
				// JSONException is rethrown unchecked, so one bad bean aborts the whole request
				// build.
				throw new RuntimeException(e);
			}
		}
		return alarmArray;
	}

	/**
	 * 获取当设备需要刷新的list
	 */
	public static ArrayList<AlarmInfoBean> getDelList(
			ArrayList<AlarmInfoBean> mCMDAllAlarmsList, int indexNum) {
		// Works on a copy so the caller's list is not changed. An indexNum at or past the size
		// returns the full copy, but a negative indexNum makes remove throw.
		ArrayList<AlarmInfoBean> mDelAlarmList = new ArrayList<AlarmInfoBean>();
		for (int i = 0; i < mCMDAllAlarmsList.size(); i++) {
			mDelAlarmList.add(mCMDAllAlarmsList.get(i));
		}
		if (mDelAlarmList.size() > indexNum) {// 删除闹钟需进行index运算
			mDelAlarmList.remove(indexNum);
		}
		return mDelAlarmList;
	}

	/**
	 * 获取当前设备的时间（精确到分钟）
	 */
	public static long getCurrentMinite() {
		// Gives ten digits (two-digit year, month, day, hour, minute) as a long, so a numeric
		// comparison matches time order within one century.
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		String currentTime = sdf.format(d);
		return Long.parseLong(currentTime);
	}

	/**
	 * 获取设置的日期时间（精确到分钟）
	 */
	public static boolean getSetDateMin(long setDate, int setTime) {
		// setTime is minutes after midnight, so 450 becomes "07" + "30" = "0730". setDate is
		// yyMMddHHmm: its first six digits are the date and its last four the moment it was set.
		// If the alarm time is at or before that moment (730 <= 2200), the ring falls on the next
		// day. The method returns false only when that ring moment is already before the current
		// minute. A setDate of six or fewer digits returns true.
		boolean isRepeat = true;
		String t = "";
		String hour = Utils.pad(setTime / 60);
		String min = Utils.pad(setTime % 60);
		t = hour + min;
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date currentdate = null;
		String ringdate = "";
		String setdate = String.valueOf(setDate);

		if (setdate != null && setdate.length() > 6) {
			String greatdate = setdate.substring(0, 6);
			int time1 = Integer.parseInt(setdate.substring(setdate.length() - 4));
			int time2 = Integer.parseInt(t);
			if (time2 <= time1) {
				try {
					currentdate = sdf.parse(greatdate);
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(currentdate);
					calendar.add(calendar.DATE, 1);// 把日期往后增加一天,整数往后推,负数往前移动
					greatdate = sdf.format(calendar.getTime());
					ringdate = greatdate + t;
					LogUtil.e("小于   alarmutil", "ringdate====" + ringdate
							+ ", currentdate===" + getCurrentMinite());
				} catch (ParseException e) {
					// After a parse failure ringdate stays empty, and the Long.parseLong below
					// then throws NumberFormatException.
					e.printStackTrace();
				}
			} else if (time2 > time1) {
				ringdate = greatdate + t;
			}
			if (Long.parseLong(ringdate) < getCurrentMinite()) {
				isRepeat = false;
			}

		}
		return isRepeat;
	}

	/**
	 * 获取开始响铃时间（精确到分钟）
	 */
	public static long getRingMinite(long setDate, int setTime) {
		// Unlike getSetDateMin, there is no roll to the next day: the date prefix is joined to
		// HHmm as given. A short setDate yields only HHmm, e.g. 450 gives 730.
		long ringdate = 0;
		String t = "";
		String hour = Utils.pad(setTime / 60);
		String min = Utils.pad(setTime % 60);
		t = hour + min;
		String setdate = String.valueOf(setDate);
		if (setdate != null && setdate.length() > 6) {
			ringdate = Long.parseLong(setdate.substring(0, 6) + t);
		} else {
			ringdate = Long.parseLong(t);
		}
		return ringdate;
	}

	/**
	 * 获取选择的孩子名字
	 */
	public static HashMap<String, Object> getChoiceBabyName(List<String> choiceBaby) {
		// Both names are joined with a trailing separator, which showAbnormalDialog strips. Users
		// with an empty name are left out of babynames but still checked for device support. The
		// alarmsupport key is present, as 0, only when some chosen device reports alarm_support 0.
		HashMap<String, Object> map = new HashMap<String, Object>();
		StringBuffer babyName = new StringBuffer();
		StringBuffer bindBabyName = new StringBuffer();
		for (int i = 0; i < choiceBaby.size(); i++) {
			String userId = choiceBaby.get(i);
			if (!Utils.isEmpty(FamilyUtils.getUserName(userId))) {
				if (FamilyUtils.getIfBind(userId) == 1) {
					babyName.append(FamilyUtils.getUserName(userId) + "/");
				} else {
					babyName.append(FamilyUtils.getUserName(userId) + "(未绑定)" + "/");
				}
			}
			DeviceBean deviceBean = FamilyUtils.getDeviceBean(userId);
			if (deviceBean != null && deviceBean.alarm_support == 0) {
				bindBabyName.append(FamilyUtils.getUserName(userId) + "、");
				map.put("alarmsupport", 0);
			}
		}
		map.put("babynames", babyName);
		map.put("bindnames", bindBabyName);
		return map;
	}

	/**
	 * 显示闹钟异常提示语
	 */
	@SuppressLint("InflateParams")
	public static void showAbnormalDialog(Context mContext, final StringBuffer nameBuffer) {
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		// The dialog is shown first, and then its window's content is replaced by the inflated
		// layout.
		dlg.show();
		Window window = dlg.getWindow();
		View view = LayoutInflater.from(mContext).inflate(R.layout.alarm_abnormal_dialog, null);
		TextView errorDesc = (TextView) view.findViewById(R.id.errordesc);
		
		if (nameBuffer != null && nameBuffer.length() > 0) {
			// Deletes the trailing separator in place, changing the caller's buffer; each further
			// call removes one more char.
			nameBuffer.deleteCharAt(nameBuffer.length() - 1);
		}
		
		errorDesc.setText(nameBuffer + "的糖猫无法正常使用提醒，请您于夜间," + "确保糖猫电量充足并处理开机状态,糖猫将自动升级并正常使用该功能。");
		TextView know = (TextView) view.findViewById(R.id.knowt);
		window.setContentView(view);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
			}
		});
	}
	/**
	 * 添加、编辑闹钟时重复天数描述
	 */
	public static void getDayDesc(char[] days,String[] weekDays,int repeat,TextView dayView) {
		// Names of selected days are concatenated, using only as many days as both arrays share.
		// getDayView may then replace the result with a standard phrase. Null days leaves the view
		// untouched.
		StringBuffer dayText = new StringBuffer();
		if(days != null){
			int length = days.length;
			if(length > weekDays.length){
				length = weekDays.length;
			}
			for(int i = 0;i < length;i++){
				if ("1".equals("" + days[i])) {
					dayText.append(weekDays[i]);
				}
			}
			dayView.setText(getDayView(repeat,days,dayText.toString()));	
		}
		
	}
	/**
	 * 获取TimoBaby当前闹钟
	 */
	public static ArrayList<AlarmInfoBean> getCurrentTimoAlarm(ArrayList<AlarmInfoBean> mCMDAllAlarmsList, String userId) {
		// Selects alarms whose user id list contains userId; a null or empty input gives an empty
		// list.
		ArrayList<AlarmInfoBean> mCurAlarmList = new ArrayList<AlarmInfoBean>();
		if (mCMDAllAlarmsList != null	&& mCMDAllAlarmsList.size() > 0) {
			for (AlarmInfoBean alarmInfoBean : mCMDAllAlarmsList) {
				if(alarmInfoBean.getUser_ids() != null
						&& alarmInfoBean.getUser_ids().contains(userId)){
					mCurAlarmList.add(alarmInfoBean);
				}
				
			}
		}
		return mCurAlarmList;
	}
	
	/**
	 * 	 减去一条设置闹钟，固件数组对应减1
	 */
	public static ArrayList<AlarmInfoBean> fixAlarmList(ArrayList<AlarmInfoBean> alarmList){
		// Renumbers indexNum to each alarm's list position, so indexes match the array positions
		// sent after one alarm is removed. The list is changed in place and returned.
		if(alarmList !=null && alarmList.size() > 0){
			for (int i = 0; i < alarmList.size(); i++) {
				alarmList.get(i).setIndexNum(i);
			}
		}
		return alarmList;
	}
	
	/**
	 * 获取闹钟铃声名字
	 */
	public static String getAlarmRingorVoiceName(long ringId,ArrayList<AlarmRingInfoBean> allRings ){
		// A ringId of 0 or no matching id returns the tv_none_1 text; the first ring with a
		// matching id wins.
		String ret = StringUtils.getString(R.string.tv_none_1);
		if(ringId != 0 && allRings != null && allRings.size() > 0){
			for (int i = 0; i < allRings.size(); i++) {
				AlarmRingInfoBean alarmRing = allRings.get(i);
				if(alarmRing.getId() == ringId){
					ret = alarmRing.getName();
					break;
				}
			}
		}
		return ret;
	}
	

}
