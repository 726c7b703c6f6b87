/*
 * Wraps the cloud album HTTP calls. Each static method builds a string parameter map with the
 * token from lv, sends it through HttpPresenter and reports to an optional HttpListener. The list
 * query stores the raw JSON response per baby id in lv before signalling success. Deletion sends
 * the chosen image ids as a JSON array and reports the storage used, while the upload-mode call
 * only signals success or failure. API exceptions show their message in a short toast, and no
 * listener is called from that handler.
 */
package com.evrovan.upd.x1.dataManager;

import com.google.gson.JsonObject;
import com.evrovan.upd.x1.bean.CloudalbumDeleteBean;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云相册业务逻辑
 */
public class CloudAlbumHttpManager extends BaseHttpManager {

    /**
     * 查询云相册列表
     *
     * @param babyId   baby的ID
     * @param time     时间戳
     * @param listener http监听
     */
    public static void queryCloudAlbumList(final String babyId, long time, final HttpListener listener) {
        // All parameters are strings; time goes out as decimal text, so 1234 is sent as "1234".
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("token", lv.getToken());
        mapData.put("baby_id", babyId);
        mapData.put("time", time + "");
        HttpPresenter.getInstance().cloudImageList(mapData, new SubscriberListener<JsonObject>() {
            @Override
            public void onNext(JsonObject data) {
                super.onNext(data);
                // The listener's onSuccess receives no data, so the album is only available
                // through this string stored under the baby id.
                lv.setBabyCloudAlbum(babyId, data.toString());
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    // This is the only method in the class that hands the throwable to onFailure;
                    // the other two call it without arguments.
                    listener.onFailure(e);
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                ToastUtil.showShort(e.getMsg());
            }
        });
    }

    /**
     * 删除云相册的图片
     *
     * @param babyId    baby的ID
     * @param canDelete 待删除的图片列表
     * @param listener  http监听
     */
    public static void deleteCloudPhotos(String babyId, List<ImageItem> canDelete, final HttpListener listener) {
        List<Long> select = new ArrayList<>();
        //参数
        for (ImageItem item : canDelete) {
            // Each imageId is parsed with Long.valueOf, so a non-numeric id throws
            // NumberFormatException before any request is made.
            select.add(Long.valueOf(item.imageId));
        }
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("token", lv.getToken());
        mapData.put("baby_id", babyId);
        // Gson turns the id list into a JSON array, for example ids 12 and 34 become [12,34].
        mapData.put("id", gson.toJson(select));
        HttpPresenter.getInstance().cloudImageDelete(mapData, new SubscriberListener<CloudalbumDeleteBean>() {
            @Override
            public void onNext(CloudalbumDeleteBean bean) {
                super.onNext(bean);
                if (listener != null) {
                    // Passes the storage_used value from the delete response to the listener.
                    listener.onSuccess(bean.storage_used);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                ToastUtil.showShort(e.getMsg());
            }
        });
    }

    /**
     * 设置云相册上传模式
     *
     * @param babyId   baby的ID
     * @param uploadMode 上传模式
     * @param listener  http监听
     */
    public static void setCloudAlbumUploadMode(String babyId, int uploadMode, final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("baby_id", babyId);
        // Upload mode goes out as its decimal string, for example 2 becomes "2".
        map.put("mode", uploadMode + "");
        HttpPresenter.getInstance().cloudImageSet(map, new SubscriberListener<Object>() {
            @Override
            public void onNext(Object object) {
                super.onNext(object);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                ToastUtil.showShort(e.getMsg());
            }
        });
    }

}
