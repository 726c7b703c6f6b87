/*
 * Detects photos added since the last check by comparing the newest image id in the album with the
 * id stored in LocalVariable. getPicList returns the new images only when that id has grown, and
 * updatePicNum re-stores the current maximum.
 */
package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.gallery.AlbumHelper;
import com.evrovan.upd.x1.gallery.ImageItem;

import java.util.List;

public class LocalPicUtil {

    /**
     * Returns null for an empty album, a first run, no change or deleted photos. It does not
     * advance the stored id on success, so it returns the same range again until updatePicNum
     * runs.
     */
    public static List<ImageItem> getPicList() {
        LocalVariable localVariable = LocalVariable.getInstance();
        long lastPicNum = localVariable.getLastPicNum();
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(AppContext.getContext());
        long curPicNum = helper.getMaxImageId();
        if (curPicNum < 0) {// 表示相册没有图片
            return null;
        }
        // A stored value of 0 marks "never initialised": the current maximum is recorded and no
        // images are returned the first time.
        if (lastPicNum == 0) { // 表示第一次还没有初始化lastPicNum
            localVariable.setLastPicNum(curPicNum);
            return null;
        }
        if (curPicNum == lastPicNum) {
            // 表示没有新图片
            return null;
        }
        if (curPicNum > lastPicNum) {
            // 表示有新图片 获取新图片列表
            return helper.getAlbums(lastPicNum, curPicNum);
        }
        if (curPicNum < lastPicNum) {
            // 表示图片被删除更新lastPicNum
            updatePicNum();
            return null;
        }
        return null;
    }

    public static void updatePicNum(){
        LocalVariable localVariable = LocalVariable.getInstance();
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(AppContext.getContext());
        long curPicNum = helper.getMaxImageId();
        // A maximum of 0 or below is not stored, so the stored id keeps its earlier value.
        if (curPicNum > 0) {
            localVariable.setLastPicNum(curPicNum);
        }
    }
}
