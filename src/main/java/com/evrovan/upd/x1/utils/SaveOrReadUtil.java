/*
 * Stores per-user app state on local storage, mostly by Java-serializing beans and lists into
 * files. Each file path is an app-private directory path plus a name built from user, home or
 * selected-user ids, so every save/read pair must build exactly the same string. If one name
 * changes without its partner, existing data is no longer found. Save methods replace the whole
 * file and swallow any failure, while read methods turn failures into an empty collection or null
 * depending on the method. Config data is kept as JSON in LocalVariable's string preferences
 * instead, and readFBdata moves a leftover feedback file into FeedBackDao and the shared
 * Constants.fbDataArrays list.
 */
package com.evrovan.upd.x1.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.PositionModeBean;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AlarmInfoBean;
import com.evrovan.upd.x1.bean.AlarmRingInfoBean;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.bean.InterestingDubbingBean;
import com.evrovan.upd.x1.bean.StepAllHistoryBean;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.database.FeedBackDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveOrReadUtil {

	/**
	 * Writes the map with ObjectOutputStream, so the map, its lists and every FirmWareVersion must
	 * be Serializable. Any failure is swallowed, and the file can be left empty or partly written
	 * because it was already created and truncated.
	 */
	public static void saveFirmWareVersionData(Context context, HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> mdeviceBean, String userid) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			String binName = userid + "_firmwarev.dat";
			// The file name is appended to the directory's path string with no separator, so the
			// file sits beside the getDir directory rather than inside it. For example, a
			// directory path D and userid 42 give D + "42_firmwarev.dat"; readFirmWareVersionData
			// rebuilds the same string.
			String path = context.getDir("userinfo", Context.MODE_PRIVATE) + binName;
			File file = new File(path);
			// Because of the concatenated path, the parent checked here is the directory that
			// contains the getDir directory, not the getDir directory itself.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening without append mode truncates the file, so each save replaces the previous
			// contents instead of adding to them.
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(mdeviceBean);
		} catch (Exception e) {
		} finally {
			// Closing the object stream also closes fos underneath it, so the later fos.close()
			// has nothing left to release.
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the initial empty map when the file is missing, cannot be deserialized or holds
	 * something other than a HashMap; the exception is printed first.
	 */
	public static HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> readFirmWareVersionData(Context context, String userid) {
		HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> datas = new HashMap<String, ArrayList<DeviceBean.FirmWareVersion>>();
		try {
			String binName = userid + "_firmwarev.dat";
			String path = context.getDir("userinfo", Context.MODE_PRIVATE) + binName;
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				datas = (HashMap<String, ArrayList<DeviceBean.FirmWareVersion>>) ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return datas;
		}
		return datas;
	}

    /**
     * Removes only the preference key that saveConfigData writes and readConfigData reads, so the
     * next readConfigData returns null.
     */
    public static void delConfigData(Context context){
        LocalVariable.getInstance().remove("user_config_info");
    }

    /**
     * Logs the HTTPS address and stores the bean as JSON under one shared key, replacing any
     * earlier value. A null ccb throws at the log call before anything is stored.
     */
    public static void saveConfigData(Context context, ConfigInfoBean ccb) {
        Logu.d("saveConfigData http="+ccb.getHttps_ip());
        LocalVariable.getInstance().saveStrSP("user_config_info",new Gson().toJson(ccb));
    }

    /**
     * Returns null when StringUtils.isNotBlank rejects the stored text; otherwise it returns the
     * bean Gson rebuilds. Malformed JSON is not caught here, so Gson's exception reaches the
     * caller.
     */
    public static ConfigInfoBean readConfigData(){
        String data=LocalVariable.getInstance().getStrSP("user_config_info");
        if(!StringUtils.isNotBlank(data))
            return null;
        ConfigInfoBean ccb=new Gson().fromJson(data,ConfigInfoBean.class);
        if(ccb!=null)
            return ccb;
        return null;
    }

	/**
	 * Loads feedback messages into Constants.fbDataArrays, which this method only appends to and
	 * never clears, so calling it twice adds entries twice. If the user's offline file holds
	 * records, each one is normalized and inserted through FeedBackDao, the file is deleted and
	 * those records are appended. Otherwise the DAO's records for homeId are appended.
	 */
	public static void readFBdata(Context context, String userid, String homeId) {
		ArrayList<FeedBackBean> datas = new ArrayList<FeedBackBean>();
		FeedBackDao mFeedBackDao = FeedBackDao.getInstance(context);
		try {
			String binName = userid + "_fbdata.bat";
			String path = context.getDir("userinfo", Context.MODE_PRIVATE) + binName;
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				datas = (ArrayList<FeedBackBean>) ois.readObject();
			} catch (FileNotFoundException e) {
				// No offline file: datas stays empty and the database is read below.
			}
			// A file that holds an empty list takes the database branch, just as a missing file
			// does.
			if ((datas != null) && (datas.size() > 0)) {
				LogUtil.e("read .bat", "文件未删除");
				for (int i = 0; i < datas.size(); i++) {
					if (Utils.isEmpty(datas.get(i).getId())) {
						// Records without an id get one built from the local user id, the
						// current time in milliseconds and the record's index.
						datas.get(i).setId(LocalVariable.getInstance().getLocalUserId() + "_" + System.currentTimeMillis() + "_" + i);
					}
					datas.get(i).setContent_type("text");// content_type
					// A zero service stamp is replaced by the insert stamp; for example,
					// servicestamp 0 with insertstamp 1500 leaves both at 1500.
					if (datas.get(i).getServicestamp() == 0) {
						datas.get(i).setServicestamp(datas.get(i).getInsertstamp());
					}
					datas.get(i).setChat_type("feedback");

					// 设置 userid
					if (Utils.isEmpty(datas.get(i).getUserid())) {
						// Records with an empty sender are treated as coming from user "1", so the
						// send_to_userid step below addresses them to the local user.
						datas.get(i).setUserid("1");
					}
					datas.get(i).setFamilyid(LocalVariable.getInstance().getLocalFamilyId());

					// send_to_userid
					if (datas.get(i).getUserid().equals("1") || Utils.isEmpty(datas.get(i).getUserid())) {
						datas.get(i).setSend_to_userid(LocalVariable.getInstance().getLocalUserId());
					} else {
						datas.get(i).setSend_to_userid("1");
					}

					// Records for which getIsComMeg is true get sendflag 3, and all others get 1.
					if (datas.get(i).getIsComMeg()) {
						datas.get(i).setSendflag(3);
					} else {
						datas.get(i).setSendflag(1);
					}
					// An exception in any insert ends the method silently. The remaining records
					// are skipped, the file is not deleted and nothing is appended, so the next
					// call processes the same file again, including records that were already
					// inserted.
					mFeedBackDao.insertData(datas.get(i));
				}

				// Deletion happens only after every record has been inserted, so the offline file
				// disappears only once its whole content is in the database.
				Files.DeleteFolder(path);
				Constants.fbDataArrays.addAll(datas);
			} else {
				// 如果没有离线信息，从数据库里读取
				Constants.fbDataArrays.addAll(FeedBackDao.getInstance(context).queryData(homeId));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Serializes the bind status next to the qqinfo directory, then updates LocalVariable's QQ
	 * flags whether or not the write succeeded.
	 */
	public static void saveQQBindData(Context context, BindStatusBean bindstatus, String userid) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			String binName = userid + "_qqbind.dat";
			String path = context.getDir("qqinfo", Context.MODE_PRIVATE) + binName;
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(bindstatus);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		LocalVariable l = LocalVariable.getInstance();
		// A null status is still written, since writeObject accepts null, but it leaves the flags
		// untouched.
		if (bindstatus != null) {
			if (bindstatus.getBinded() == 1) {
				// Bound with connected 1 or 2 sets QQBindFailed and clears the connect-fail view
				// flag only when QQBindFailed was not already set. A repeated save in the same
				// state therefore leaves the view flag as it is, and every other bound or unbound
				// state clears QQBindFailed.
				if (bindstatus.getConnected() == 1 || bindstatus.getConnected() == 2) {
					if (!l.getQQBindFailed()) {
						l.setQQConnectFailView(false);
						l.setQQBindFailed(true);
					}
				} else {
					l.setQQBindFailed(false);
				}
			} else {
				l.setQQBindFailed(false);
			}
		}
	}

	/**
	 * Returns null when the file is missing or unreadable. The path comes from AppContext's
	 * context instead of a caller-supplied one, but it uses the same directory name and file name
	 * as saveQQBindData.
	 */
	public static BindStatusBean readQQBindData(String userid) {
		BindStatusBean bindstatus = null;
		try {
			String binName = userid + "_qqbind.dat";
			String path = AppContext.getContext().getDir("qqinfo", Context.MODE_PRIVATE) + binName;
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				bindstatus = (BindStatusBean) ois.readObject();
			}
		} catch (Exception e) {
		}
		return bindstatus;
	}

	/**
	 * Returns whatever Files.deleteFile reports for the path that saveQQBindData writes.
	 */
	public static boolean delQQBindData(String userid) {
		String binName = userid + "_qqbind.dat";
		String path = AppContext.getContext().getDir("qqinfo", Context.MODE_PRIVATE) + binName;
		return Files.deleteFile(path);
	}

	/**
	 * Follows the QQ pair, but uses the phoneinfo directory and the phone flags.
	 */
	public static void savePhoneBindData(Context context, BindStatusBean bindstatus, String userid) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			String binName = userid + "_phonebind.dat";
			String path = context.getDir("phoneinfo", Context.MODE_PRIVATE) + binName;
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(bindstatus);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		LocalVariable l = LocalVariable.getInstance();
		if (bindstatus != null) {
			if (bindstatus.getBinded() == 1) {
				// Unlike the QQ case, only connected 1 counts as a failure here; connected 2
				// clears PhoneBindFailed.
				if (bindstatus.getConnected() == 1) {
					if (!l.getPhoneBindFailed()) {
						l.setPhoneBindFailView(false);
						l.setPhoneBindFailed(true);
					}
				} else {
					l.setPhoneBindFailed(false);
				}
			} else {
				l.setPhoneBindFailed(false);
			}
		}
	}

	/**
	 * Returns null when the file is missing or cannot be read as a BindStatusBean.
	 */
	public static BindStatusBean readPhoneBindData(String userid) {
		BindStatusBean bindstatus = null;
		try {
			String binName = userid + "_phonebind.dat";
			String path = AppContext.getContext().getDir("phoneinfo", Context.MODE_PRIVATE) + binName;
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				bindstatus = (BindStatusBean) ois.readObject();
			}
		} catch (Exception e) {
		}
		return bindstatus;
	}

	public static boolean delPhoneBindData(String userid) {
		String binName = userid + "_phonebind.dat";
		String path = AppContext.getContext().getDir("phoneinfo", Context.MODE_PRIVATE) + binName;
		return Files.deleteFile(path);
	}

	/**
	 * Replaces the user's alarm file with the given list; every AlarmInfoBean must be
	 * Serializable.
	 */
	public static void saveAlarmInfoBean(Context context, ArrayList<AlarmInfoBean> alarmdata, String userid) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			String binName = userid + "_aidata.bat";
			String path = context.getDir("userinfo", Context.MODE_PRIVATE) + binName;
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(alarmdata);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static ArrayList<AlarmInfoBean> readAlarmInfoData(Context context, String userid) {
		ArrayList<AlarmInfoBean> alarmdata = new ArrayList<AlarmInfoBean>();
		try {
			String binName = userid + "_aidata.bat";
			String path = context.getDir("userinfo", Context.MODE_PRIVATE) + binName;
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				alarmdata = (ArrayList<AlarmInfoBean>) ois.readObject();
			}
			// The list read from the file is passed through AlarmUtils.fixAlarmList before it is
			// returned. An exception there is caught like a read error and gives an empty list.
			alarmdata = AlarmUtils.fixAlarmList(alarmdata);
		} catch (Exception e) {
			return new ArrayList<AlarmInfoBean>();
		}
		return alarmdata;
	}

	/**
	 * A non-empty select_userid adds a second id to the name. For example, userid 42 with
	 * select_userid 7 gives 42_7_aridata.bat, while an empty one gives 42_aridata.bat;
	 * readAlarmRingInfoData applies the same rule.
	 */
	public static void saveAlarmRingInfoBean(Context context, ArrayList<AlarmRingInfoBean> alarmdata, String userid, String select_userid) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			String binName = userid + "_aridata.bat";
			if (!Utils.isEmpty(select_userid)) {
				binName = userid + "_" + select_userid + "_aridata.bat";
			}
			String path = context.getDir("userinfo", Context.MODE_PRIVATE) + binName;
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(alarmdata);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a fresh empty list on any failure, including when no file exists for that pair of
	 * ids.
	 */
	public static ArrayList<AlarmRingInfoBean> readAlarmRingInfoData(Context context, String userid, String select_userid) {
		ArrayList<AlarmRingInfoBean> alarmdata = new ArrayList<AlarmRingInfoBean>();
		try {
			String binName = userid + "_aridata.bat";
			if (!Utils.isEmpty(select_userid)) {
				binName = userid + "_" + select_userid + "_aridata.bat";
			}
			String path = context.getDir("userinfo", Context.MODE_PRIVATE) + binName;
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				alarmdata = (ArrayList<AlarmRingInfoBean>) ois.readObject();
			}
		} catch (Exception e) {
			return new ArrayList<AlarmRingInfoBean>();
		}
		return alarmdata;
	}

	public static void saveStepHistory(Context context, String s_homeid, String select_userid, List<StepAllHistoryBean> steps,String version_contrl) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			// The file is keyed by home and selected user, not by the logged-in user; for example,
			// home 5 and user 7 give step_history_5_7.bat.
			String binName = "step_history_" + s_homeid + "_" + select_userid + ".bat";
			String path = context.getDir("userinfo", Context.MODE_PRIVATE) + binName;
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(steps);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static void saveChatContacts(Context context, List<ChatContactBean> contacts, String userid) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			// The name ChatContact_<userid>.dat is appended directly to the ChatContact
			// directory's path, and readChatContacts builds the same string.
			String path = context.getDir("ChatContact", Context.MODE_PRIVATE) + "ChatContact" + "_" + userid + ".dat";
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(contacts);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Keeps only contacts whose chattype is family, single or custom-group chat; other entries
	 * stay in the file but are not returned.
	 */
	public static List<ChatContactBean> readChatContacts(Context context, String userid) {
		List<ChatContactBean> chatcontacts = new ArrayList<ChatContactBean>();
		try {
			String path = context.getDir("ChatContact", Context.MODE_PRIVATE) + "ChatContact" + "_" + userid + ".dat";
			List<ChatContactBean> temp;
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				temp = (List<ChatContactBean>) ois.readObject();
			}
			if (temp != null && temp.size() > 0) {
				for (ChatContactBean chatContactBean : temp) {
					if (chatContactBean.chattype == Constants.ChatType.FAMILYCHAT.getValue() || chatContactBean.chattype == Constants.ChatType.SINGLECHAT.getValue() || chatContactBean.chattype == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
						chatcontacts.add(chatContactBean);
					}
				}
			}
		} catch (Exception e) {
			// Any failure gives null, including a missing file or a null element in the list. A
			// file holding an empty or null list gives an empty list, so callers must handle both
			// results.
			return null;
		}
		return chatcontacts;
	}

	/**
	 * The caller supplies the full path, so the same string must later be passed to
	 * readTMFriendsOrApplys; missing parent directories are created.
	 */
	public static void saveTMFriendsOrApplys(List<TMFriendBean> friendsoracceptnums, String path) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(friendsoracceptnums);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static List<TMFriendBean> readTMFriendsOrApplys(String path) {
		List<TMFriendBean> friendsoracceptnums = new ArrayList<TMFriendBean>();
		try {
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				friendsoracceptnums = (List<TMFriendBean>) ois.readObject();
			}
		} catch (Exception e) {
			// Returns null, not an empty list, when the file is missing or cannot be deserialized.
			return null;
		}
		return friendsoracceptnums;
	}

	public static void savePositionMode(Context context, PositionModeBean positionModeBean) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			// There is one position-mode file for the whole app, not one per user, so each save
			// replaces the setting for everyone.
			String path = context.getDir("position_mode", Context.MODE_PRIVATE) + "posmode.dat";
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(positionModeBean);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when no position mode has been saved or the file cannot be read.
	 */
	public static PositionModeBean readPositionModeBean() {
		PositionModeBean pmb = null;
		try {
			String path = AppContext.getContext().getDir("position_mode", Context.MODE_PRIVATE) + "posmode.dat";
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				pmb = (PositionModeBean) ois.readObject();
			}
		} catch (Exception e) {
		}
		return pmb;
	}

	public static void saveInterestingDubbing(Context context, InterestingDubbingBean interestingbubbing, String userid) {
		ObjectOutputStream ous = null;
		FileOutputStream fos = null;
		try {
			// Each user has a dubbing file, named dubbing_<userid>.dat next to the
			// interesting_dubbing directory.
			String path = context.getDir("interesting_dubbing", Context.MODE_PRIVATE) + "dubbing_" + userid + ".dat";
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file.toString());
			ous = new ObjectOutputStream(fos);
			ous.writeObject(interestingbubbing);
		} catch (Exception e) {
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the user has no readable dubbing file.
	 */
	public static InterestingDubbingBean readInterestingDubbing(String userid) {
		InterestingDubbingBean pmb = null;
		try {
			String path = AppContext.getContext().getDir("interesting_dubbing", Context.MODE_PRIVATE) + "dubbing_" + userid + ".dat";
			try (FileInputStream fis = new FileInputStream(path);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				pmb = (InterestingDubbingBean) ois.readObject();
			}
		} catch (Exception e) {
		}
		return pmb;
	}

}
