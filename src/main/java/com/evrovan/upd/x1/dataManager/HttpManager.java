/*
 * Static helpers that put the stored token and call arguments into string maps, pass them to the
 * HttpPresenter singleton and turn the replies into listener callbacks. Photo upload runs
 * synchronously: the photo is rotated, feedCompress writes a smaller JPEG copy when the source is
 * over 2 MB, the copy or the original is uploaded, and the copy is deleted afterwards. The other
 * methods are asynchronous. Their SubscriberListener callbacks parse schedules, push-config flags,
 * location lists or a geocoded address, then report to an HttpListener or EasyHttpListener. The
 * location and address calls return with no callback at all when no token is stored.
 */
package com.evrovan.upd.x1.dataManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.GeoAddressBean;
import com.evrovan.upd.x1.bean.GeoBeanList;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.PushConfigStatus;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.ScheduleStoryDataBean;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

public class HttpManager extends BaseHttpManager {

    /**
     * 发朋友圈上传图片
     *
     * @param img
     * @param photoPath
     * @param source
     */
    public static FeedItemBean.Photos uploadPicToServer(FeedItemBean.Imgs img,String photoPath, String source) {
        // A missing source file returns null before any rotation, compression or network work.
        File file = new File(photoPath);
        if (!file.exists()) return null;
        // Rotation runs on the original path before compression, so the size check and the decode
        // below read the file after this step.
        ImageUtil.rotatePhoto(photoPath);
        // The copy keeps the source file name under a "compress" folder, e.g. ".../IMG_1.jpg"
        // becomes Constants.SAVEBASEPATH + "compress/IMG_1.jpg".
        String savePath = Constants.SAVEBASEPATH + "compress" + File.separator + file.getName();//压缩后的文件地址
        // feedCompress also returns true when it wrote nothing (sources of 2 MB or less), so false
        // only means decoding or writing the copy failed.
        boolean isSave=feedCompress(img,photoPath,savePath);//如果有压缩，文件保存到本地，后续文件都用resultPath
        if(!isSave){
            Logu.e("uploadPicToServer failed!");
            return null;
        }
        // Whether a file exists at savePath picks the upload: a 1.5 MB photo has no copy and is
        // sent as is, while a 5 MB photo is sent as its compressed copy.
        String resultPath=photoPath;
        boolean isExit=new File(savePath).exists();
        if(isExit)resultPath=savePath;

        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        Logu.d("resultPath="+ resultPath);
        try {
            // The presenter returns the Retrofit Response directly, so this method waits for the
            // upload to finish before going on.
            Response<HttpData<JsonElement>> response = HttpPresenter.getInstance().uploadPicToServer(new File(resultPath), source, params);
            // Success needs a body whose code field is 200; every other reply falls through to the
            // final return null.
            if (response != null && response.body() != null && response.body().getCode() == 200) {
                HttpData<JsonElement> it = response.body();
                JsonElement data = it.getData();
                if (data != null) {
                    // The data element holds the result as a JSON string, which is parsed a second
                    // time with org.json. A non-string element makes getAsString throw, and that
                    // lands in the catch below.
                    String json=data.getAsString();
                    FeedItemBean.Photos result=new FeedItemBean.Photos();
                    JSONObject jsonObject = new JSONObject(json);
                    // Each of the four URLs is URL-encoded as UTF-8 before it is stored. A missing
                    // key makes getString throw, so the whole upload yields null rather than a
                    // partly filled Photos.
                    String small = URLEncoder.encode(jsonObject.getString("small"), "UTF-8");
                    result.small=small;
                    String large = URLEncoder.encode(jsonObject.getString("large"), "UTF-8");
                    result.large=large;
                    String tiny = URLEncoder.encode(jsonObject.getString("tiny"), "UTF-8");
                    result.tiny=tiny;
                    String original = URLEncoder.encode(jsonObject.getString("original"), "UTF-8");
                    result.original=original;
                    return result;
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, so callers see null and get no error detail.
            e.printStackTrace();
        } finally {
            // 无论成功与否都删除压缩后的临时文件
            if(new File(savePath).exists()) {
                Logu.d("delete " + savePath);
                new File(savePath).delete();
            }
        }
    // Null covers every failure: missing file, failed compression, non-200 code, null data or any
    // exception.
    return null;
    }

    /**
     * 图片压缩：大于2M时先按尺寸采样，再做质量压缩直到size<=2M，保存到savePath
     *
     * @param img
     * @param sourcePath
     * @param savePath
     */
    public static boolean feedCompress( FeedItemBean.Imgs img,String sourcePath, String savePath) {
        // Starts true so that the no-compression path counts as success.
        boolean isSave = true;
        File sourceFile = new File(sourcePath);
        Logu.e("feedCompress "+sourceFile.length());
        // The threshold is 2 * 1024 * 1024 = 2097152 bytes. At or below it, no copy is written and
        // img keeps its width and height.
        if (sourceFile.length() <= 2 * 1024 * 1024) {
            //小于2M,不做处理
            return isSave;
        }
        // Caps the width of landscape images. Portrait height is capped by the literal 1920 below.
        int maxPx = 1080;
        //2M以上压缩
        /**
         * 按照宽高比适当压缩，使用最小尺寸保存
         */
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without loading pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true; //只读取图片尺寸，不为bitmap分配内存
        BitmapFactory.decodeFile(sourcePath, options);
        options.inJustDecodeBounds = false; //注意这里，一定要设置为false，因为上面我们将其设为true来获取图片尺寸了

        int origW = options.outWidth, origH = options.outHeight;
        int scale = 1;

        // The sample size is the truncated ratio: 4000x3000 gives 4000/1080 = 3.7, so 3; portrait
        // 3000x4000 gives 4000/1920 = 2.08, so 2. Square images and images within the limits keep
        // 1. The decoder uses power-of-two sample sizes, so a value of 3 samples like 2.
        if (origW > origH && origW > maxPx) {
            scale = (int) (options.outWidth / (float) (maxPx));
        } else if (origW < origH && origH > 1920) {
            scale = (int) (options.outHeight / (float) (1920));
        }

        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        /** Since options.inJustDecodeBounds is now false, we will now
         *  decode the actual bitmap into memory so that we can create
         * a thumbnail from it.
         */
        options.inPurgeable = true; // 同时设置才会有效
        options.inInputShareable = true; //当系统内存不够时候图片自动被回收
        // This second decode reuses the same options, now with inJustDecodeBounds false and
        // inSampleSize set, so it returns real pixels reduced by the sample size.
        Bitmap targetBitmap = BitmapFactory.decodeFile(sourcePath, options); // 读入缩略图

        int quality=100;

        ByteArrayOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            bos = new ByteArrayOutputStream();
            // A first JPEG encode at quality 100 fills the buffer, and the loop below measures its
            // length.
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            //循环判断如果压缩后图片是否大于2M,大于继续压缩
            while (bos.toByteArray().length > 2 * 1024 * 1024) {

                // Each pass clears the buffer, re-encodes at the current quality and only then
                // lowers quality by 10. The buffer left when the loop ends holds the first
                // encoding at or under 2 MB.
                bos.reset();//重置baos即清空baos

                targetBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);//这里压缩options%，把压缩后的数据存放到baos中
                quality -= 10;//每次都减少10

            }
            //将文件保存到sd卡中
            Logu.e("destPath=" +savePath);
            File file = new File(savePath);

            // Creates the compress folder and the target file when they do not yet exist.
            // FileOutputStream then overwrites any earlier content.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            // The whole buffer is written to savePath, which is the file uploadPicToServer detects
            // and sends.
            bos.writeTo(fos);
        } catch (Exception e) {
            Logu.e(e);
            Logu.e(e);
            // Any exception while encoding or writing turns the result into false, and
            // uploadPicToServer then gives up.
            isSave = false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On success, img takes the decoded bitmap's size (e.g. 4000x3000 at sample 2 becomes
        // 2000x1500) and is saved through TimeLineDao so stored sizes match the upload. The bitmap
        // is recycled after that and must not be used again.
        if(isSave){
            img.width = targetBitmap.getWidth();
            img.height = targetBitmap.getHeight();
            //update db,压缩后宽高会变化
            TimeLineDao.getInstance().updatePicsWH(img);
            targetBitmap.recycle();
        }
        return isSave;
    }

    /**
     * 设置手表模式
     *
     * @param uid           手表id
     * @param type          模式类型
     * @param workday_time  工作日时间
     * @param weekend_time  周末时间
     * @param state         状态
     * @param sub_type      子类型，仅type为2时上传
     * @param magic_voice_id 仅type为2时上传
     */
    public static void controlEverydaySchedule (String uid, int type, int workday_time, int weekend_time,
                                                int state, int sub_type,
                                       long magic_voice_id, final HttpListener listener) {
        // The token comes from the LocalVariable singleton and goes with every request as "token".
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", lv.getToken());
        params.put("user_id", uid);
        // The int arguments are sent as decimal strings.
        params.put("type", type + "");
        params.put("workday_time", workday_time + "");
        params.put("weekend_time", weekend_time + "");
        params.put("state", state + "");
        // For any other type, sub_type and magic_voice_id are left out of the request entirely.
        if (type == 2) {    //只有type为2时要传sub_type,magic_voice_id
            params.put("sub_type", sub_type + "");
            params.put("magic_voice_id", magic_voice_id + "");
        }
        HttpPresenter.getInstance().setScheduleTask(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                // Code 200 calls onSuccess(). Any other code calls onFailure() and shows the "set
                // failed" toast. A transport error shows the same toast and also reports failure.
                if (data.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    ToastUtil.showShort(StringUtils.getString(R.string.toast_set_failed));
                }
            }

            @Override
            public void onError(Throwable e) {
                Logu.e(e);
                ToastUtil.showShort(StringUtils.getString(R.string.toast_set_failed));
                if (listener != null) {
                    listener.onFailure();
                }
            }

        });


    }

    public static void getEverydaySchedules(String idStr,String type,final HttpListener listener) {
        final LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        // idStr is sent unchanged as "user_ids".
        params.put("user_ids", idStr);
        params.put("type", type);
        HttpPresenter.getInstance().getScheduleTask(params, new SubscriberListener<ScheduleStoryDataBean>() {
            @Override
            public void onNext(ScheduleStoryDataBean data) {
                super.onNext(data);
                List<ScheduleStoryBean> schedules = new ArrayList<>();
                // Items is a list of lists; it is flattened in order into one result list. Each
                // schedule is also stored through saveScheduleEveryday under its user_id as a
                // string.
                if (data.getItems() != null) {
                    for (List<ScheduleStoryBean> items : data.getItems()) {
                        for (ScheduleStoryBean scheduleStoryBean : items) {
                            lv.saveScheduleEveryday(String.valueOf(scheduleStoryBean.user_id), scheduleStoryBean);
                            schedules.add(scheduleStoryBean);
                        }

                    }
                    // When items is null, neither onSuccess nor onFailure is called.
                    if (listener != null) {
                        listener.onSuccess(schedules);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }

            }
        });
    }
    /**
     * pushStatus is a caller-owned array that is filled in place; the listener gets no data, only
     * the signal that it may read the array.
     */
    public static void getPushConfigStatus(final int[] pushStatus, final HttpListener listener) {
        HttpPresenter.getInstance().getPushConfigStatus(new SubscriberListener<HttpData<JsonElement>>() {
            @Override
            public void onNext(HttpData<JsonElement> data) {
                super.onNext(data);
                JsonElement dataElement= data.getData();
                // The array is reset only for an array reply: every slot becomes 1, then each
                // listed type t sets slot t-1 to 0. E.g. length 4 with types [2,5] gives
                // [1,0,1,1], because 5 is out of range and skipped. A non-array reply leaves the
                // array untouched but still calls onSuccess.
                if(dataElement instanceof JsonArray) {
                    Type listType = new TypeToken<List<PushConfigStatus>>() {
                    }.getType();
                    List<PushConfigStatus> list = new Gson().fromJson(dataElement, listType);
                    Arrays.fill(pushStatus,1);
                    for(PushConfigStatus s: list){
                        int index=s.type-1;
                        if(index>=0&&index<pushStatus.length){
                            pushStatus[index]=0;
                        }
                    }
                }
                if(listener!=null){
                    listener.onSuccess();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(listener!=null){
                    listener.onFailure();
                }
            }
        });
    }

    public static void syncSingleTeemoLocation(String teemoId,boolean supportTencentMap,final EasyHttpListener<PositionBean> listener){

        // With no stored token the method returns without calling the listener.
        if (StringUtils.isEmpty(lv.getToken())) {
            Logu.e("token == null");
            return;
        }
        // The caller's own stored position is encrypted with Utils.encryptWatch and sent as
        // "data".
        final String selfPosition = lv.getSelfPosition(lv.getLocalUserId());

        // A null family id is sent as "0".
        String auiFamilyId = Constants.aui.familyId;
        if (auiFamilyId == null) {
            auiFamilyId = "0";
        }


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("family_id", auiFamilyId);
        // The source is fixed to "refresh", and teemoid limits the sync to one device.
        params.put("source", "refresh");
        params.put("teemoid", teemoId);
        params.put("data",Utils.encryptWatch(selfPosition));
        params.put("support_tencent_map", supportTencentMap ? "1" : "0");
        params.put("token", lv.getToken());

        HttpPresenter.getInstance().getSingleTeemoSync(params, new SubscriberListener<GeoBeanList>() {
            @Override
            public void onNext(GeoBeanList data) {
                // Success needs exactly one geo and exactly one parsed PositionBean. Any other
                // outcome, including a null reply, reports onFailure(0, "").
                if(data!=null&&data.geos!=null&&data.geos.size()==1){
                   List<PositionBean> positionBeans= JsonPackHttpResPonseHandler.parseLocationSYNCInfo(data.geos);
                    if(positionBeans!=null&&positionBeans.size()==1){
                        if(listener!=null){
                            listener.onSuccess(positionBeans.get(0));
                        }
                        return;
                    }
                }
                if(listener!=null){
                    listener.onFailure(0,"");
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(listener!=null){
                    listener.onFailure(0,e.getMessage());
                }
            }
        });

    }
    /**
     * @param source 同步来源
     * @param supportTencentMap    :是否支持腾讯地图
     * @param listEasyHttpListener 返回
     */
    public static void syncTeemoLocation(String source,boolean supportTencentMap, final EasyHttpListener<List<PositionBean>> listEasyHttpListener) {
        // A fresh Throwable is logged so the log records which caller started the sync.
        LogUtil.e("","syncTeemoLocation:" + source,new Throwable());

        // With no stored token the method returns without calling the listener.
        if(StringUtils.isEmpty(lv.getToken())){
            Logu.e("token == null");
            return;
        }
        final String selfPosition=lv.getSelfPosition(lv.getLocalUserId());

        String auiFamilyId=Constants.aui.familyId;
        if(auiFamilyId==null){
            auiFamilyId="0";
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("family_id", auiFamilyId);
        params.put("source",source);
        params.put("data",Utils.encryptWatch(selfPosition));
        params.put("support_tencent_map", supportTencentMap ? "1" : "0");
        params.put("token",lv.getToken());

        HttpPresenter.getInstance().getTeemoSync(params, new SubscriberListener<GeoBeanList>() {
            @Override
            public void onNext(GeoBeanList data) {
                super.onNext(data);
                //没有位置信息时返回空列表
                if(data.geos==null){
                    if(listEasyHttpListener!=null){
                        listEasyHttpListener.onSuccess(new ArrayList<>());
                    }
                    return;
                }
                try {
                    // Parsed positions pass through Utils.removeDuplicatePosition on the same list
                    // before delivery. A parse exception is reported as onFailure(0, message).
                    ArrayList<PositionBean> positionBeans = JsonPackHttpResPonseHandler.parseLocationSYNCInfo(data.geos);
                    Utils.removeDuplicatePosition(positionBeans);
                    if(listEasyHttpListener!=null){
                        listEasyHttpListener.onSuccess(positionBeans);
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                    if(listEasyHttpListener!=null){
                        listEasyHttpListener.onFailure(0, e.getMessage());
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.e(e);
                if(listEasyHttpListener!=null){
                    listEasyHttpListener.onFailure(0,e.getMessage());
                }

            }
        });
    }

    public static void getGeoAddress(String longitude, String latitude, final EasyHttpListener<String> listener){

        // With no token this returns silently, and the listener gets no callback.
        if (StringUtils.isEmpty(lv.getToken())) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", lv.getToken());
        params.put("longitude", longitude);
        params.put("latitude", latitude);

        com.evrovan.upd.x1.http.Converter.HttpPresenter.getInstance().geoAddress(params, new SubscriberListener<HttpData<GeoAddressBean>>() {
            @Override
            public void onNext(HttpData<GeoAddressBean> bean) {
                super.onNext(bean);
                if(listener!=null){
                    // A missing body or data reports code 1, while a transport error below reports
                    // code 0, so the listener can tell the two apart.
                    if(bean!=null && bean.getData()!=null) {
                        listener.onSuccess(bean.getData().getAddress());
                    }else{
                        listener.onFailure(1, "");
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(listener!=null){
                    listener.onFailure(0, e.getMessage());
                }
            }
        });
    }
}
