/*
 * Tracks, per message id, a counter and the time until which the message stays hidden. add bumps
 * the count and stores a hide deadline that grows with it; getNextTime returns that deadline or 0.
 */
package com.evrovan.upd.x1.chat;

import com.evrovan.upd.x1.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class NoSupportManager {

    private Map<String, Integer> map;
    private Map<String,Long> mapStamp;

    private static NoSupportManager mInstance;

    private NoSupportManager() {

    }

    public static NoSupportManager getInstance() {
        if (mInstance == null) {
            mInstance = new NoSupportManager();
        }
        return mInstance;
    }


    public void add(String messageId) {
        if (map == null)
            map = new HashMap<>();
        if (map.get(messageId) == null) {
            map.put(messageId, 1);
        } else
            map.put(messageId, map.get(messageId) + 1);

        if (mapStamp == null)
            mapStamp = new HashMap<>();
        mapStamp.put(messageId,getShowTime(messageId));
    }

    /**
     * Sets the count directly without touching the stored deadline.
     */
    public void put(String messageId,int count) {
        if (map == null)
            map = new HashMap<>();
        map.put(messageId, count);
    }

    private int get(String messageId) {
        if (map == null)
            return 0;
        Integer i = map.get(messageId);

        return i == null ? 0 : i;
    }


    private long getShowTime(String messageId) {


        //隐藏时间   =  5 *  次数*  次数 - 10 * 次数 + 10 (单位 秒)
        int hideSeconds = 5 * get(messageId) * get(messageId) - 10 * get(messageId) + 10;


        LogUtil.e("showNoSupportLayout getShowTime", get(messageId) + "");


        if (get(messageId) == 0) {
            return 0;
        }

        return System.currentTimeMillis() + hideSeconds * 1000;
    }

    public long getNextTime(String messageId){

        if(mapStamp==null||mapStamp.get(messageId)==null){
            return 0;
        }

        //当 隐藏时间的 已经超过一定限制的时候，就可以重置 隐藏时间
         if(mapStamp.get(messageId)-System.currentTimeMillis()>60*10*1000){
           mapStamp.put(messageId,0L);
         }

        return mapStamp.get(messageId);
    }
}
