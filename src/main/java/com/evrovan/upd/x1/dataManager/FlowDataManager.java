/*
 * Caches each baby's flow list on disk with Java object serialization, one file per id, with the
 * path built from the app-private "flow" directory. All three methods build the path the same way,
 * from getDir("flow", 0) plus the id and suffix, so a list is found again only under the identical
 * id string. Saving takes a Context, while reading and deleting use AppContext.getContext().
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.FlowBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 流水本地存储
 */

public class FlowDataManager {
    /**
     * 本地缓存流水数据
     *
     * @param flowLists 流水列表
     */
    public static void saveTimeLineData(Context context, String babyID, List<FlowBean<?>> flowLists) {
        ObjectOutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        // Any exception inside this try is caught and dropped, so the method returns normally
        // whether or not the file was written.
        try {
            String path = context.getDir("flow", 0) + babyID + "_flow.dat";

            File flowFile = new File(path);
            if (!flowFile.getParentFile().exists()) {
                flowFile.getParentFile().mkdirs();
            }
            if (!flowFile.exists()) {
                flowFile.createNewFile();
            }

            // FileOutputStream truncates an existing file, so each save replaces the whole cached
            // list.
            fileOutputStream = new FileOutputStream(flowFile.toString());
            outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(flowLists);
        } catch (Exception e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取本地缓存的流水数据
     *
     * @return 流水列表数据
     */
    public static ArrayList<FlowBean<?>> readTimeLineData(String babyId) {
        ArrayList<FlowBean<?>> beanLists = new ArrayList<>();
        try {
            String path = AppContext.getContext().getDir("flow", 0) + babyId + "_flow.dat";
            try (FileInputStream fileInputStream = new FileInputStream(path);
                 ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                // The stored object must be an ArrayList; a list of another class fails the cast
                // and, like a missing or unreadable file, yields an empty list below.
                beanLists = (ArrayList<FlowBean<?>>) objectInputStream.readObject();
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return beanLists;
    }

    /**
     * 删除本地缓存的流水数据
     *
     * @param babyId 宝宝ID
     */
    public static void delTimeLineData(String babyId) {
        String path = AppContext.getContext().getDir("flow", 0) + babyId + "_flow.dat";
        File flowFile = new File(path);
        // A missing file is left alone, and the result of delete is ignored.
        if (flowFile.exists()) {
            flowFile.delete();
        }
    }
}
