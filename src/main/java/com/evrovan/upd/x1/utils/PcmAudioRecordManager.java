/*
 * Records 16 kHz mono 16-bit microphone audio on worker threads into raw PCM files, plays them
 * back and converts the fixed file to WAV through one shared singleton. start() and
 * voiceChangeStart() each set statuInfo to start, launch a once-a-second progress loop and a
 * record loop. stop() or stopRecord() sets statuInfo to stop and clears isRecording, which ends
 * both loops. voiceChangeStart() also writes storytest.pcm and, when a
 * TrainingTextSequenceListener is set, cuts the stream into segment files of about 32 KB, kept in
 * a map keyed from 1. Sessions share soundFile, dos and audioRecord, so a new session replaces the
 * previous one's values.
 */
package com.evrovan.upd.x1.utils;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.fragment.story.StoryVoiceRecordFragment;
import com.evrovan.upd.x1.media.Pcm2Wav;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * pcm录音管理器
 */
public class PcmAudioRecordManager {

    private static final String TAG = "PcmAudioRecordManager";

    /**
     * Eagerly created single instance; the private constructor leaves getInstance() as the only
     * way to reach it.
     */
    private static final PcmAudioRecordManager instance = new PcmAudioRecordManager();

    /**
     * A cached pool hands each task a free or new thread, so the record loop and its progress loop
     * run at the same time.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    /**
     * Milliseconds: 60 s is enforced only by starProgress, and 10 s is only reported by stop(),
     * never enforced.
     */
    private static final int RECORD_DURATION_MAX = 60000;
    private static final int RECORD_DURATION_MIN = 10000;
    /**
     * Set by voiceChangeStart() to whole seconds since the epoch, e.g. 12345678 ms gives 12345.
     */
    public int sequenceId;

    private RecordListener recordListener;

    private File soundFile;

    private File wavFile;

    private long startTime;
    /**
     * Volatile because the record loop polls it on a worker thread while stop() or stopRecord()
     * clears it from another thread.
     */
    private volatile boolean isRecording;
    /**
     * While this is start, both progress loops keep ticking; only stop() and stopRecord() set it
     * to stop.
     */
    private StatuInfoEnum statuInfo = StatuInfoEnum.other;

    /**
     * Set by startPlayPcm(); cleared by stopPlay() or by the writer thread when the file runs out.
     */
    private boolean isPlaying;
    private AudioRecord audioRecord;
    /**
     * Shared by both record loops and their catch blocks; each session replaces it with a stream
     * on its own file.
     */
    private DataOutputStream dos;

    private StoryVoiceRecordFragment.TrainingTextSequenceListener trainingTextSequenceListener;

    /**
     * minDuration comes from stop() for recordings under 10 s, maxDuration from starProgress after
     * 60 s, and other from an exception in a record loop.
     */
    public enum ErrorInfoEnum {
        minDuration,
        maxDuration,
        other
    }

    /**
     * 分段录音文件
     */
    private HashMap<Integer, File> storyRecoreSequence = new HashMap<>();

    public enum StatuInfoEnum {
        start,
        stop,
        other
    }

    /**
     * Every callback here runs on a WORKER thread or on the thread that called stop(), not
     * necessarily the UI thread.
     */
    public interface RecordListener {

        void onStart();

        /**
         * countMills is the time elapsed since the session started, reported roughly once a
         * second.
         */
        void onProgress(long countMills);

        void onStop();

        void onError(ErrorInfoEnum errorinfo);
    }

    private PcmAudioRecordManager() {
    }

    public static PcmAudioRecordManager getInstance() {
        return instance;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Returns at once; startTime and statuInfo are set before the progress loop starts so that its
     * first check already sees start.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        statuInfo = StatuInfoEnum.start;
        starProgress();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (recordListener != null) {
                    recordListener.onStart();
                }
                // A random UUID name gives each session its own file, so earlier recordings are
                // not overwritten.
                String fileName = UUID.randomUUID().toString() + ".pcm";
                try {
                    soundFile = new File(AppContext.getInstance().getDirFile().getCanonicalFile() + "/" + fileName);
                    if (soundFile.exists()) {
                        soundFile.delete();
                    }
                    LogUtil.e(TAG, "删除文件");

                    soundFile.createNewFile();
                    LogUtil.e(TAG, "生成文件 AbsolutePath===" + soundFile.getAbsolutePath() + ", path===" + soundFile.getPath());

                    FileOutputStream fos = new FileOutputStream(soundFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    dos = new DataOutputStream(bos);

                    // The minimum size is given in bytes but is used below as a count of shorts,
                    // so each read asks for up to bufferSize samples.
                    int bufferSize = AudioRecord.getMinBufferSize(16000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                    short[] buffer = new short[bufferSize];
                    audioRecord.startRecording();
                    LogUtil.e(TAG, "开始录音");
                    // isRecording is taken from statuInfo only after startRecording(), so a stop()
                    // that ran during setup leaves it false and skips the loop.
                    synchronized (PcmAudioRecordManager.this) {
                        isRecording = StatuInfoEnum.start.equals(statuInfo);
                    }
                    while (isRecording) {
                        // read() returns the number of shorts delivered; a negative error code
                        // makes the inner loop write nothing.
                        int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);

                        for (int i = 0; i < bufferReadResult; i++) {
                            // DataOutputStream writes big-endian, so swapping first stores each
                            // sample little-endian, e.g. 0x1234 lands as bytes 34 12, the order
                            // WAV data uses.
                            dos.writeShort(Short.reverseBytes(buffer[i]));
                        }
                    }
                    // Runs once stop() has cleared isRecording; closing dos flushes the buffered
                    // tail of the file.
                    audioRecord.release();
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e1) {
                            // ignore
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e(TAG, "录音失败|" + e.getMessage(), e);
                    // stop() here resets state and ends the progress loop, so it does not keep
                    // reporting after a failure.
                    stop();
                    if (recordListener != null) {
                        recordListener.onError(ErrorInfoEnum.other);
                    }
                    if (null != dos) {
                        try {
                            dos.close();
                        } catch (IOException e1) {
                            // ignore
                        }
                    }
                }
            }
        });
    }

    public void setTrainingTextSequenceListener(StoryVoiceRecordFragment.TrainingTextSequenceListener trainingTextSequenceListener) {
        this.trainingTextSequenceListener = trainingTextSequenceListener;
    }

    /**
     * Like start(), but it uses a fixed file and optional segmenting, and its progress loop has no
     * 60 s limit.
     */
    public void voiceChangeStart() {
        sequenceId = (int) (System.currentTimeMillis() / 1000L);
        startTime = System.currentTimeMillis();
        statuInfo = StatuInfoEnum.start;
        starVoiceMagicProgress();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (recordListener != null) {
                    recordListener.onStart();
                }
                try {
                    // The fixed name is overwritten each session; startPlayPcm() and pcmTowav()
                    // read this same path.
                    soundFile = new File(AppContext.getInstance().getDirFile().getCanonicalFile() + "/storytest.pcm");
                    if (soundFile.exists()) {
                        soundFile.delete();
                    }
                    LogUtil.e(TAG, "删除文件");
                    soundFile.createNewFile();
                    LogUtil.e(TAG, "生成文件 AbsolutePath===" + soundFile.getAbsolutePath() + ", path===" + soundFile.getPath());

                    FileOutputStream fos = new FileOutputStream(soundFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    dos = new DataOutputStream(bos);

                    int bufferSize = AudioRecord.getMinBufferSize(16000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                    short[] buffer = new short[bufferSize];
                    audioRecord.startRecording();
                    LogUtil.e(TAG, "开始录音");
                    synchronized (PcmAudioRecordManager.this) {
                        isRecording = StatuInfoEnum.start.equals(statuInfo);
                    }

                    // 录音数据流
                    ByteArrayOutputStream inputs = new ByteArrayOutputStream();
                    // inputs holds only the current segment's bytes, while dos receives the whole
                    // recording.
                    DataOutputStream dos1 = new DataOutputStream(inputs);
                    int sequence = 1;
                    // Cleared so that keys from an earlier session do not mix with this one.
                    storyRecoreSequence.clear();
                    while (isRecording) {
                        int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                        for (int i = 0; i < bufferReadResult; i++) {

                            dos.writeShort(Short.reverseBytes(buffer[i]));
                            // 分段写入文件
                            if (trainingTextSequenceListener != null) {
                                dos1.writeShort(Short.reverseBytes(buffer[i]));
                                // 每段写入32K大小 = 1024 * 32 byte
                                int byte_32KSize = 1024 * 32;
                                // dos.size() counts every byte written this session; with sequence
                                // 1 the cut happens once the total passes 32768, then at 65536,
                                // and so on, so each segment is about 32 KB.
                                if (dos.size() > byte_32KSize * sequence) {
                                    sequence++;
                                    LogUtil.e(TAG, "录音文件大小----dos===" + dos.size());
                                    // key is the number of the segment just finished, starting at
                                    // 1.
                                    int key = sequence - 1;
                                    LogUtil.e(TAG, "inputs.size=====" + inputs.size() + " key====" + key);
                                    String tagPath = Constants.SAVEBASEPATH + "audio_record" + File.separator;
                                    // 创建路径目录
                                    Files.mkdir(tagPath);
                                    //创建文件
                                    File file = new File(tagPath, "storytest.pcm_" + key + ".pcm");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    file.createNewFile();
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    fileOutputStream.write(inputs.toByteArray());
                                    fileOutputStream.close();
                                    // The file is stored before inputs is replaced and the
                                    // listener is told, so getInputStream(key) already works
                                    // inside onStart.
                                    storyRecoreSequence.put(key, file);
                                    inputs = new ByteArrayOutputStream();
                                    dos1 = new DataOutputStream(inputs);
                                    trainingTextSequenceListener.onStart(storyRecoreSequence.get(key), key);
                                }
                            }
                        }
                    }
                    audioRecord.release();
                    if (dos != null) {
                        try {
                            dos.close();
                            // After recording ends, whatever is left in inputs becomes the last
                            // segment under key sequence. Without a listener inputs stays empty,
                            // so key 1 holds an empty file.
                            String tagPath = Constants.SAVEBASEPATH + "audio_record" + File.separator;
                            // 创建路径目录
                            Files.mkdir(tagPath);
                            //创建文件
                            int key = sequence;
                            File file = new File(tagPath, "storytest.pcm_" + key + ".pcm");
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(inputs.toByteArray());
                            fileOutputStream.close();
                            storyRecoreSequence.put(key, file);
                            if (trainingTextSequenceListener != null) {
                                // onEnd(true) is sent only after the last segment file has been
                                // written and stored.
                                trainingTextSequenceListener.onEnd(true);
                            }
                            dos1.close();
                        } catch (IOException e1) {
                            // ignore
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e(TAG, "录音失败|" + e.getMessage(), e);
                    // stopRecord() rather than stop(), so a failure here never reports
                    // minDuration.
                    stopRecord();
                    if (recordListener != null) {
                        recordListener.onError(ErrorInfoEnum.other);
                    }
                    if (null != dos) {
                        try {
                            dos.close();
                        } catch (IOException e1) {
                            // ignore
                        }
                    }
                }
            }
        });
    }

    /**
     * Keys run from 1 to size, so size >= i admits every stored key; 0 or a negative i also passes
     * the check but get() returns null.
     */
    public File getInputStream(int i) {
        if (storyRecoreSequence != null && storyRecoreSequence.size() >= i) {
            return storyRecoreSequence.get(i);
        } else {
            return null;
        }
    }

    public int getSequenceSize() {
        return storyRecoreSequence.size();
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Synchronized with the record loops' read of statuInfo. The elapsed time is taken before
     * startTime is reset. The recorder stops and onStop fires only if recording was live; e.g.
     * stopping after 8000 ms gives onStop and then onError(minDuration).
     */
    public synchronized void stop() {
        long countMills = System.currentTimeMillis() - startTime;
        if (isRecording) {
            audioRecord.stop();
        }
        startTime = 0;
        statuInfo = StatuInfoEnum.stop;
        if (recordListener != null && isRecording) {
            recordListener.onStop();
            if (countMills < RECORD_DURATION_MIN) {
                recordListener.onError(ErrorInfoEnum.minDuration);
            }
        }
        isRecording = false;
    }

    public void play() {
        if (soundFile == null) {
            return;
        }
        // Two bytes per sample; the whole file is loaded into memory before playback.
        int musicLength = (int) (soundFile.length() / 2);
        short[] music = new short[musicLength];
        try {
            FileInputStream fis = new FileInputStream(soundFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);
            int i = 0;
            while (dis.available() > 0) {
                // Swaps back from the file's little-endian order to the short value that was
                // recorded.
                music[i] = Short.reverseBytes(dis.readShort());
                i++;
            }
            dis.close();
            // The track buffer holds the whole clip in bytes; in MODE_STREAM write() blocks until
            // all samples are queued, so play() holds the calling thread about as long as the
            // clip.
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, musicLength * 2,
                    AudioTrack.MODE_STREAM);
            audioTrack.play();
            audioTrack.write(music, 0, musicLength);
            audioTrack.stop();
            audioTrack.release();
        } catch (Throwable t) {
            LogUtil.e(TAG, "播放失败");
        }
    }

    private void starProgress() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // Once the elapsed time passes 60000 ms it reports maxDuration and calls stop(),
                // which sets statuInfo to stop and ends this loop. The check needs a listener, so
                // without one there is no limit.
                while (StatuInfoEnum.start.equals(statuInfo)) {
                    long count = System.currentTimeMillis() - startTime;
                    if (recordListener != null && count > RECORD_DURATION_MAX) {
                        recordListener.onError(ErrorInfoEnum.maxDuration);
                        stop();
                    }
                    // No progress is reported until the record thread has set isRecording.
                    if (recordListener != null && isRecording) {
                        recordListener.onProgress(count);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }
            }
        });
    }

    private void starVoiceMagicProgress() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // Same ticking as starProgress, but without the maximum-duration check.
                while (StatuInfoEnum.start.equals(statuInfo)) {
                    long count = System.currentTimeMillis() - startTime;
                    if (recordListener != null && isRecording) {
                        recordListener.onProgress(count);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }
            }
        });
    }

    public StatuInfoEnum getStatuInfo() {
        return statuInfo;
    }

    public File getSoundFile() {
        return soundFile;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    /************** AudioTrack 版本 *******************/
    private AudioTrack audioTrack;

    /**
     * Streams storytest.pcm to a new AudioTrack on its own thread in chunks of the minimum buffer
     * size. The bytes are passed unchanged because the file already holds little-endian samples.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startPlayPcm() {
        //参数
        final int mBufferSizeInBytes = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);  //这个参数是计算出来的

        // 实例化 AudioTrack
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA) // 播放的usage.
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(16000).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(
                        AudioFormat.CHANNEL_OUT_MONO).build();
        audioTrack = new AudioTrack(attributes, format, mBufferSizeInBytes,
                AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        //播放
        audioTrack.play();
        // Set before the writer thread starts, since that thread's loop runs only while this is
        // true.
        isPlaying = true;

        // 新开一个线程写入播放数据
        File pcmfile = new File(AppContext.getInstance().getDirFile() + "/storytest.pcm");
        Log.e("tag","file==="+pcmfile.getPath());
        try {
            final FileInputStream fileInputStream = new FileInputStream(pcmfile);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] tempBuffer = new byte[mBufferSizeInBytes];
                        int readCount = 0;
                        // stopPlay() clearing isPlaying ends this loop between chunks.
                        while (fileInputStream.available() > 0 && isPlaying) {
                            readCount = fileInputStream.read(tempBuffer);
                            if (readCount == AudioTrack.ERROR_INVALID_OPERATION ||
                                    readCount == AudioTrack.ERROR_BAD_VALUE ||
                                    readCount == 0 ||
                                    readCount == -1) {
                                // Zero or negative counts, including the AudioTrack error codes,
                                // are skipped without writing.
                                continue;
                            } else {
                                // A local copy because stopPlay() may null audioTrack between the
                                // check and the write.
                                final AudioTrack track = audioTrack;
                                if (track != null) {
                                    track.write(tempBuffer, 0, readCount);
                                }
                            }
                        }
                        // Reached at end of file or after stopPlay(), so isPlaying() reports false
                        // once the stream is done.
                        isPlaying = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isPlaying first so the writer thread stops feeding the track that is released next.
     */
    public void stopPlay() {
        if (audioTrack != null) {
            isPlaying = false;
            Log.d(TAG, "Stopping");
            audioTrack.stop();
            Log.d(TAG, "Releasing");
            audioTrack.release();
            Log.d(TAG, "Nulling");
            audioTrack = null;
        }
    }

    /**
     * Same as stop() but never checks the minimum duration; voiceChangeStart() uses it on failure.
     */
    public synchronized void stopRecord() {
        if (isRecording) {
            audioRecord.stop();
        }
        startTime = 0;
        statuInfo = StatuInfoEnum.stop;
        if (recordListener != null && isRecording) {
            recordListener.onStop();
        }
        isRecording = false;
    }

    /**
     * The guard tests the last session's soundFile, while the conversion reads the fixed
     * storytest.pcm, so the two match only after voiceChangeStart(). It returns null when the file
     * is empty or missing or the conversion throws.
     */
    public File pcmTowav(String fileName) {
        Pcm2Wav pw = new Pcm2Wav();
        String filePath = AppContext.getInstance().getDirFile() + "/" + fileName;
        try {
            if (soundFile.exists() && soundFile.length() > 0) {
                pw.convertAudioFiles16(AppContext.getInstance().getDirFile() + "/storytest.pcm", filePath);
            } else {
                LogUtil.e(TAG, "pcm2wav error," + soundFile.exists() + " # " + soundFile.length());
                return null;
            }
        } catch (Exception e) {
            LogUtil.e("SoundMeter", "pcm failed to convert into wav File:" + e.getMessage());
            return null;
        }
        return new File(filePath);
    }

}
