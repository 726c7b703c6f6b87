/*
 * Keeps family and timeline data on the device. Invite info and the family QR code value go
 * through LocalVariable. Timeline feed items and banner images are written with Java object
 * serialization to files named from the path of the app's private "timeline" directory. Two
 * helpers pull members and head icon URLs out of JSON strings. Each save/read pair must build the
 * same path string, and reads return an empty list, never null, when the file is missing or cannot
 * be deserialized.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.InviteInfoBean;
import com.evrovan.upd.x1.bean.MemberBean;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineDataManager {
    private static LocalVariable lv = LocalVariable.getInstance();



    public static void setInviteInfo(String s){
      lv.setInviteInfo(s);
    }

    public static InviteInfoBean getInviteInfo(){
        // Returns null when nothing is stored; otherwise Gson parses the stored string and throws
        // if it is not valid JSON for InviteInfoBean.
        InviteInfoBean infoBean = null;
        String s = lv.getInviteInfo();
        if (!Utils.isEmpty(s)){
            Gson gson = new Gson();

            infoBean = gson.fromJson(s,InviteInfoBean.class);
        }
        return infoBean;
    }

    //membersjson转 List<MemberBean> bean
    public static List<MemberBean> getMemberInfo(String familyJson){
        // Expects a string like {"family":{"members":[...]}}. It returns null if either key is
        // missing, the members value is empty, or the JSON is invalid, in which case the
        // JSONException is only printed.
        List <MemberBean> members = null;
        try {
            JSONObject obj = new JSONObject(familyJson);
            if (obj.has("family")){
                JSONObject objFml=  obj.getJSONObject("family");
                if (objFml.has("members")){
                    String membersJson = objFml.getString("members");
                    if (!Utils.isEmpty(membersJson)){
                        Gson gson = new Gson();
                        members = gson.fromJson(membersJson, new TypeToken<List<MemberBean>>(){}.getType());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**********************时间线数据结构保存读取*****************************/
    //保存time line的数据结构
    public static void  saveTimeLineData(Context context, List<FeedItemBean> feedsBeanList){
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            String path = null;
            // The directory File and the name are joined by string concatenation with no
            // separator, so the path is the directory path followed directly by timeline.dat.
            // readTimeLineData and delTimeLineData build the same string and must change together
            // with this line.
            path = context.getDir("timeline", Context.MODE_PRIVATE) + "timeline.dat";
            File dataFile = new File(path);
            if (!dataFile.getParentFile().exists()) {
                dataFile.getParentFile().mkdirs();
            }
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            }
            fos = new FileOutputStream(dataFile.toString());
            oos = new ObjectOutputStream(fos);

            // The list is written whole and replaces any earlier file contents. Its elements must
            // be Serializable, and any failure in this block is swallowed with no log, so callers
            // cannot tell whether the save worked.
            oos.writeObject(feedsBeanList);
        } catch (Exception e) {
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<FeedItemBean> readTimeLineData(){
        String file = AppContext.getContext().getDir("timeline", Context.MODE_PRIVATE) + "timeline.dat";
        ArrayList<FeedItemBean> mItems = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Any failure, such as a missing file or a stored class that no longer matches, falls
            // back to an empty list.
            mItems = (ArrayList<FeedItemBean>) ois.readObject();
        } catch (Exception e) {
            mItems = new ArrayList<>();
        }
        return mItems;
    }

    public static void delTimeLineData(){
        String file = AppContext.getContext().getDir("timeline", Context.MODE_PRIVATE) + "timeline.dat";
        File f = new File(file);
        if (f.exists()){
            f.delete();
        }
    }

    //保存banner图数据
    public static void  saveBannerData(Context context, List<FeedItemBean.Imgs> bannerDatas){
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            String path = null;
            // Uses the same path scheme as saveTimeLineData with banner.dat, and readBannerData
            // must build the identical string.
            path = context.getDir("timeline", Context.MODE_PRIVATE) + "banner.dat";
            File dataFile = new File(path);
            if (!dataFile.getParentFile().exists()) {
                dataFile.getParentFile().mkdirs();
            }
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            }
            fos = new FileOutputStream(dataFile.toString());
            oos = new ObjectOutputStream(fos);

            oos.writeObject(bannerDatas);
        } catch (Exception e) {
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<FeedItemBean.Imgs> readBannerData(){
        String file = AppContext.getContext().getDir("timeline", Context.MODE_PRIVATE) + "banner.dat";
        ArrayList<FeedItemBean.Imgs> mItems = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            mItems = (ArrayList<FeedItemBean.Imgs>) ois.readObject();
        } catch (Exception e) {
            mItems = new ArrayList<>();
        }
        return mItems;
    }

    //从json中按用户id取头像地址
    public static String getHeadIconUrl(String babiesJson, String userId) {

        String headIconUrl = null;

        if (!Utils.isEmpty(babiesJson)) {
            try {
                JSONObject jsonObjectBaby = new JSONObject(babiesJson);
                // babiesJson maps user ids to icon URLs, so {"42":"u"} with userId "42" gives "u".
                // The result is null for empty input, an absent id, or invalid JSON.
                if (jsonObjectBaby.has(userId)) {
                    headIconUrl = jsonObjectBaby.getString(userId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return headIconUrl;
    }
   //保存家庭二维码值
    public static void saveFamilyQrcode(String s){
        lv.saveFamilyQrcode(s);
    }
    //获取家庭二维码值
    public static String getFamilyQrcode(){
    return lv.getFamilyQrcode();
    }
}
