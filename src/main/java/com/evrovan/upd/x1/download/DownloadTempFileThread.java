/*
 * Downloads one audio file at a time into a temporary folder, resuming from the byte offset
 * already reached. Callers choose the current Task through startTask, which reuses a matching
 * entry from the static tasks list or creates a new one. The run loop downloads that task whenever
 * its status is waiting. The transfer ends as downloaded with onSuccess at end of stream, as
 * paused when stop or next breaks it, or as failed with onFailure on an exception. The task list
 * and listener are static, so all instances share them, and the most recently constructed listener
 * receives every callback.
 */
package com.evrovan.upd.x1.download;

import android.text.TextUtils;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.VoicesItem;
import com.evrovan.upd.x1.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTempFileThread extends Thread{

    /**
     * 当前正在播放的需要下载的音频任务
     */
    private Task task;
    private static DownloadListener listener;
    /**
     * 停止下载
     */
    public volatile boolean stop = false;
    /**
     * 切换下载
     */
    public volatile boolean next = false;

    /**
     * 所有已创建的临时下载任务
     */
    private static List<Task> tasks = new ArrayList<>();

    /**
     * Replaces the static listener for every instance, not just this one.
     */
    public DownloadTempFileThread(DownloadListener listener){
        this.listener = listener;
    }

    /**
     * 下载当前的音频
     * @param item
     */
    public void startTask(VoicesItem item,TrackBean trackBean){
        stop = false;
        if(tasks.size() == 0){
            task = new Task(item,trackBean);
            tasks.add(task);
        }else{
            task = getTask(item,trackBean);
            if(task == null){
                task = new Task(item,trackBean);
                tasks.add(task);
            }else if(task.status != DownloadTask.STATUS_DOWNLOADED){
                task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
            }
        }

    }



    public static Task getTask(VoicesItem item,TrackBean trackBean){
        // This id expression must stay identical to the one in Task's constructor, or lookups will
        // miss existing tasks. A match also needs the stored url to equal either the voice url or
        // the story url of the item.
        String id = trackBean.album.id + trackBean.id +  item.getVoice_id() + "";
        for(Task t : tasks){
            if(t.id.equals(id) && (t.url.equals(item.getVoice_url()) || t.url.equals(item.getStory_url()))){
                return t;
            }
        }
        return null;
    }

    @Override
    public void run() {

        // Re-checks the flags on every pass without sleeping. A transfer starts only while the
        // current task is waiting, and getFileFromServer leaves it downloaded, paused or failed,
        // so the loop does not fetch it again until startTask sets it back to waiting.
        while (true){
            if(stop){
                break;
            }
            next = false;
            if(task != null && task.status == DownloadTask.STATUS_DOWNLOAD_WAITING){
                downloading();
            }
        }

        LogUtil.e("DownloadTempFileThread","run stop");

    }

    private void downloading() {

        getFileFromServer(task.url,task.path);
    }

    public void stopThread(){
        stop = true;
        interrupt();
    }

    public void next(){
        next = true;
    }

    public class Task{

        /**
         * 已下载到的字节位置
         */
        public int endPostion;

        public float progress;


        public int status;

        public String id;
        public String url;
        public String path;
        public long voiceId;

        public Task(VoicesItem item,TrackBean trackBean){
            // url prefers a non-empty story url over the voice url. The file goes into
            // storymagictemp under SAVEBASEPATH and is named albumId_trackId_voiceId.mp3.
            id = trackBean.album.id + trackBean.id + item.getVoice_id() + "";
            this.voiceId = item.getVoice_id();
            if(!TextUtils.isEmpty(item.getStory_url())){
                url = item.getStory_url();
            }else{
                url = item.getVoice_url();
            }
            try {
                path = Constants.SAVEBASEPATH + File.separator + "storymagictemp";
                File file = new File(path);
                if(!file.exists()){
                    file.mkdirs();
                }
                path = path + File.separator + trackBean.album.id + "_" + trackBean.id + "_" + item.getVoice_id() + ".mp3";
            }catch (Exception e){
                e.printStackTrace();
            }
            status = DownloadTask.STATUS_DOWNLOAD_WAITING;
        }
    }


    public void getFileFromServer(String path,String filePath) {
        // The current task is copied into a local variable, so every write in this transfer stays
        // on that task even if startTask switches this.task meanwhile.
        Task task = this.task;
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile file = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            //从已下载的位置开始请求剩余部分
            conn.setRequestProperty("Range", "bytes=" + task.endPostion + "-");

            // For a ranged reply the content length counts only the remaining bytes;
            // HttpURLConnection returns -1 when the length is unknown.
            int totalSize = conn.getContentLength();
            // A 200 reply means the server ignored Range and is sending the whole file, so writing
            // restarts at offset 0; a 206 reply continues at the saved offset.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                task.endPostion = 0;
            }
            int startPostion = task.endPostion;
            is = conn.getInputStream();
            file = new RandomAccessFile(filePath,"rw");
            BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
            //从已下载的位置继续写入
            file.seek(task.endPostion);
            byte[] buffer = new byte[2048];
            int len = 0;
            LogUtil.e("progress start", task.endPostion + " / " + totalSize);

            int count = 0;
            while (!stop) {
                len = bufferedInputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                file.write(buffer, 0, len);
                task.endPostion += len;
                count++;
                // Progress is updated every 100 reads, about 200 KB apart with the 2048-byte
                // buffer, and only while this task is still current, because setProgress writes to
                // this.task. The total is startPostion plus the remaining length: 4000 bytes saved
                // and 6000 remaining give 10000. An unknown length of -1 is passed through
                // unchanged and then ignored.
                if(count % 100 == 0 && task == this.task) {
                    setProgress(task.endPostion, totalSize > 0 ? startPostion + totalSize : totalSize);
                }

                if(next){//切换下载
                    break;
                }
            }

            file.close();
            bufferedInputStream.close();
            if (is != null) {
                is.close();
            }

            if (conn != null) {
                conn.disconnect();
            }

            // len is -1 only when the stream has ended. Leaving the loop through stop or next
            // keeps endPostion, so the next attempt resumes from there.
            if (len == -1) {
                task.status = DownloadTask.STATUS_DOWNLOADED;
                if(listener != null){
                    listener.onSuccess(task);
                }
            }else{

                task.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
            }

        } catch (IOException e) {
            task.endPostion = 0;//下载失败后从头重新下载

            task.status = DownloadTask.STATUS_DOWNLOAD_FAILED;
            if(listener != null){
                listener.onFailure(task);
            }
        } catch (Exception e) {
            task.endPostion = 0;//下载失败后从头重新下载

            task.status = DownloadTask.STATUS_DOWNLOAD_FAILED;
            if(listener != null){
                listener.onFailure(task);
            }
        } finally {
            // The file, stream and connection are closed again here, so they are released even
            // when an exception skipped the closes above.
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void setProgress(int endPostion,int totalSize) {
        if (totalSize > 0) {
            // Stores the fraction downloaded, so 2500 of 10000 gives 0.25; nothing changes when
            // the total is not positive.
            task.progress = (float) endPostion / totalSize;
        }
    }

    public boolean isWork(){

        // True while the thread is alive, and also for a thread that has not started and has not
        // been stopped.
        return isAlive() || !stop;
    }

}
