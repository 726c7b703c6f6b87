/*
 * Supplies the chat emotion package from one shared instance that caches it in memory.
 * getEmotionPackage tries the cache, then EmotionDao, and only when both are empty parses the
 * built-in asset configuration and stores it through the DAO, so later runs read the database.
 * Single emotions are looked up by code straight from the DAO.
 */
package com.evrovan.upd.x1.chat;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.bean.EmotionBean;
import com.evrovan.upd.x1.bean.EmotionPackageBean;
import com.evrovan.upd.x1.database.EmotionDao;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmotionManager {

    private EmotionPackageBean emotionPackageBean;

    private static EmotionManager mInstance;

    private EmotionManager() {

    }

    public static EmotionManager getInstance() {
        if (mInstance == null) {
            mInstance = new EmotionManager();
        }
        return mInstance;
    }


    /**
     * Returns the cached package if present; a null from the DAO triggers the assets fallback, and
     * that result is written back with updatePackage before being returned.
     */
    public EmotionPackageBean getEmotionPackage(Context context) {
        if (emotionPackageBean == null){
            emotionPackageBean = EmotionDao.getInstance().queryEmotionPackage();
            if (emotionPackageBean == null) {
                emotionPackageBean = EmotionManager.getInstance().readConfFromAssets(context);
                EmotionDao.getInstance().updatePackage(emotionPackageBean, 0);
            }
        }
        return emotionPackageBean;
    }

    public void resetPackage() {
        // May set the cache to null when the DAO has nothing, in which case the next
        // getEmotionPackage call falls through to assets again.
        this.emotionPackageBean = EmotionDao.getInstance().queryEmotionPackage();
    }

    public void setEmotionPackage(EmotionPackageBean emotionPackageBean) {
        this.emotionPackageBean = emotionPackageBean;
    }

    /**
     * 通过通过表情code获取到对应的表情bean
     */
    public EmotionBean getEmotionInfo(String code) {
        return EmotionDao.getInstance().getEmotion(code);
    }


    private static final String NAME_EMOTION_CONF = "emotion_conf";

    /**
     * 读取Assets文件夹下的emotion_conf，读取内置表情配置
     */

    public EmotionPackageBean readConfFromAssets(Context context) {
        EmotionPackageBean emotionPackageBean = new EmotionPackageBean();
        StringBuffer buffer = new StringBuffer();
        try {
            AssetManager assetManager = context.getResources().getAssets();
            try (InputStreamReader isr = new InputStreamReader(assetManager.open(NAME_EMOTION_CONF));
                 BufferedReader bufferedReader = new BufferedReader(isr)) {
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
            }
            Gson gson = new Gson();
            JSONObject emotionJSON = new JSONObject(buffer.toString());

            JSONArray jsonArray = emotionJSON.getJSONArray("packages");
            // Only the first entry of the packages array is used; name, package_id, version and
            // the emoticons array all come from it.
            JSONObject jsonResult = jsonArray.getJSONObject(0);

            Logu.e("EmotionManager", "[readConfFromAssets] JSONStr====" + jsonResult.toString());
            emotionPackageBean.name = jsonResult.getString("name");
            emotionPackageBean.package_id = jsonResult.getInt("package_id");
            emotionPackageBean.version = jsonResult.getInt("version");

            Type type = new TypeToken<List<EmotionBean>>() {
            }.getType();

            // The emoticons array is taken back out as a string and handed to Gson with a
            // List<EmotionBean> type token.
            List<EmotionBean> emoticons = gson.fromJson(jsonResult.getString("emoticons"), type);

            emotionPackageBean.emoticons = emoticons;

        } catch (Exception e) {
            // Any read or parse error is swallowed, so the caller gets a bean whose fields are
            // filled only up to the point of failure, possibly none at all.
            e.printStackTrace();
        }

        return emotionPackageBean;
    }
}
