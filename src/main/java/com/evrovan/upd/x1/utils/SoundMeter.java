/*
 * Records 8 kHz mono 16-bit microphone audio on a background thread into a raw PCM file named
 * after the local user and the start time, and computes a decibel-style level from each buffer.
 * One shared instance holds the recording flag, the stream chain, the timestamps and the file
 * paths. start() first stops any earlier recording, then launches RecordThread, which runs
 * startRecord() until stop() clears the flag and interrupts it. stop() then waits for the thread
 * and reports the start time to the RecordListener. It returns whether a non-empty file with
 * audible data was kept; otherwise the file is deleted.
 */
package com.evrovan.upd.x1.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.evrovan.upd.x1.Constant.Constants;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SoundMeter
{
    /**
     * Weight of the newest reading in the moving average: each new level counts 60% and the
     * previous average 40%.
     */
    private static final double EMA_FILTER = 0.6;
    private static final String TAG = "SoundMeter";

    private static SoundMeter mInstance;

    private double mEMA = 0.0;
    private boolean isRecording = false;
    private String pcmFilePath = null;
    private String wavFilePath = null;
    private String amrFilePath = null;
    private OutputStream os = null;
    private BufferedOutputStream bos = null;
    private DataOutputStream dos = null;
    private RecordThread recordThread;
    private AudioRecord audioRecord = null;
    /**
     * Wall-clock millis at recording start and end; start() and startRecord() reset both to 0, and
     * they are set again during and after the loop.
     */
    public long startVoiceT;
    public long endVoiceT;
    private double amplitude;
    public boolean valid = false;// 是否已读到录音数据并算出音量

    /**
     * Lazily creates the one shared instance that start(), stop() and the record thread all reach
     * through mInstance.
     */
    public static SoundMeter getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SoundMeter();
        }
        return mInstance;
    }

    /**
     * 不需单独线程调用
     */
    public void start()
    {
        endVoiceT = 0;
        startVoiceT = 0;
        // Ends and joins any running recording first, so the previous record thread has finished
        // before a new one opens the shared streams.
        stop();
        mInstance.recordThread = new RecordThread();
        mInstance.recordThread.start();
    }


    /**
     * Runs one recording to completion on its own thread; super.run() adds nothing because no
     * Runnable was passed to the Thread.
     */
    public class RecordThread extends Thread
    {
        @Override
        public void run()
        {
            startRecord();
            super.run();
        }
    }

    /**
     * Stays true until some buffer yields a positive level; if it is still true after the loop,
     * the PCM file is deleted and stop() reports no recording.
     */
    private boolean needDelete = true;

    public void startRecord()
    {
        // Locking the instance keeps a second startRecord() waiting until the previous one has
        // closed its streams.
        synchronized (this)
        {
            LogUtil.e(TAG, "startRecord pos 1");
            valid = false;
            endVoiceT = 0;
            startVoiceT = 0;
            int bufferSizeInBytes = 0;

            // Minimum buffer size in bytes for 8000 Hz mono 16-bit; the same number is used as the
            // short-array length and the read count, so each read asks for that many samples.
            bufferSizeInBytes = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            LogUtil.e(TAG, "startRecord pos 3");

            try
            {
                audioRecord = new AudioRecord(AudioSource.MIC, 8000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSizeInBytes);
                short[] buffer = new short[bufferSizeInBytes];


                audioRecord.startRecording();
                // This start time becomes the file-name suffix that stop() later parses back out.
                startVoiceT = System.currentTimeMillis();
                pcmFilePath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + startVoiceT + ".pcm";

                wavFilePath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + startVoiceT + ".wav";
                amrFilePath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + startVoiceT + Constants.recorder_extension;

                File file = new File(pcmFilePath);
                if (file.exists())
                {
                    file.delete();
                }
                file.createNewFile();
                LogUtil.e(TAG, "创建pcm文件，是否成功：" + file.exists());
                File fileWav = new File(wavFilePath);
                if (fileWav.exists())
                {
                    fileWav.delete();
                }
                // dos wraps bos, which wraps os; samples pass through the buffered layer and reach
                // the file when the buffer fills or the chain is closed.
                os = new FileOutputStream(file);
                bos = new BufferedOutputStream(os);
                dos = new DataOutputStream(bos);

                mInstance.isRecording = true;// 开始录制
                needDelete = true;
                int readSize = 0;
                // The loop ends when stop() clears isRecording or interrupts the thread, or when
                // the recorder has been cleared.
                while (mInstance.isRecording && !Thread.currentThread().isInterrupted())
                {
                    if (audioRecord == null)
                    {
                        Utils.setLog("audioRecord is null");
                        break;
                    }
                    try
                    {
                        // read returns the number of samples read or a negative error code; a
                        // NullPointerException here means the recorder was cleared elsewhere, so
                        // recording ends.
                        readSize = audioRecord.read(buffer, 0, bufferSizeInBytes);
                    } catch (NullPointerException e)
                    {
                        if (mInstance.audioRecord == null)
                        {
                            LogUtil.e(TAG, "audioRecord==null");
                        }
                        mInstance.isRecording = false;
                        break;
                    }

                    // Each sample is written as two little-endian bytes; a zero or negative
                    // readSize writes nothing and skips the level calculation below.
                    for (int i = 0; i < readSize; i++)
                    {
                        if (dos != null)
                        {
                            dos.write(getBytes(buffer[i]));
                        }
                    }

                    if (readSize <= 0)
                    {
                        continue;
                    }
                    // The level is 10·log10 of the mean square of the samples: a mean square of
                    // 1000 gives 30, and an all-zero buffer gives negative infinity, which never
                    // counts as audible.
                    long v = 0;
                    // 将 buffer 内容取出，进行平方和运算

                    for (int i = 0; i < readSize; i++)
                    {
                        // Each product is at most 32768 squared, which fits an int; the running
                        // sum is a long, so a whole buffer cannot overflow it.
                        v += buffer[i] * buffer[i];
                    }

                    // 平方和除以数据总长度，得到音量大小。
                    amplitude = 10 * Math.log10(v / (double) readSize);
                    valid = true;
                    // Any buffer whose mean square is above 1 marks the file as worth keeping.
                    if (amplitude > 0)
                    {
                        needDelete = false;
                    }

                }

                // A recording with no audible buffer is removed here, before stop() checks the
                // file.
                if (needDelete && file.exists())
                {
                    file.delete();
                }
                LogUtil.e(TAG, "stopRecording:" + System.currentTimeMillis() + "");
                endVoiceT = System.currentTimeMillis();
                // Stops only if still recording, then releases the recorder and clears it so the
                // cleanup below does not release it a second time.
                if (mInstance.audioRecord != null)
                {
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                    {
                        mInstance.audioRecord.stop();
                    }
                    mInstance.audioRecord.release();
                    mInstance.audioRecord = null;
                }
            } catch (IllegalStateException e)
            {
                // Failures are reported through recordListener, so setRecordListener has to be
                // called before recording starts.
                Utils.setLog("Failed to recording pcm File:" + e.getMessage());
                recordListener.error();
            } catch (IOException e)
            {
                Utils.setLog("Failed to recording pcm File:" + e.getMessage());
                recordListener.error();
            } catch (Exception e)
            {
                Utils.setLog("Failed to recording pcm File:" + e.getMessage());
                recordListener.error();
            }

            try
            {
                // Runs after success or failure: it releases a recorder left behind by an
                // exception and closes the chain outermost first, which flushes buffered samples
                // into the file.
                if (mInstance.audioRecord != null)
                {
                    mInstance.audioRecord.release();
                    mInstance.audioRecord = null;
                }
                if (dos != null)
                {
                    dos.close();
                    dos = null;
                }
                if (bos != null)
                {
                    bos.close();
                    bos = null;
                }
                if (os != null)
                {
                    os.close();
                    os = null;
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits a sample into two bytes, low byte first: 0x1234 gives {0x34, 0x12}.
     */
    public byte[] getBytes(short s)
    {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++)
        {
            buf[i] = (byte) (s & 0x00ff);
            s >>= 8;
        }
        return buf;
    }

    // 不需单独线程调用
    public boolean stop()
    {
        // Returns true only when the last recording left a non-empty PCM file that had at least
        // one audible buffer; otherwise any leftover file is deleted.
        if (mInstance == null)
        {
            LogUtil.e(TAG, "stop() false");
            return false;
        }
        // Signals the loop to end and waits for the record thread to finish.
        if (mInstance.recordThread != null && mInstance.recordThread.isAlive())
        {
            mInstance.isRecording = false;
            mInstance.recordThread.interrupt();
            endVoiceT = System.currentTimeMillis();
            // Join is skipped when stop() runs on the record thread itself, because a thread
            // joining itself would wait forever.
            if (mInstance.recordThread != Thread.currentThread())
            {
                try
                {
                    mInstance.recordThread.join();
                } catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
        }

        if (pcmFilePath == null)
        {
            LogUtil.e(TAG, "stop() pcmFilePath==null");
            return false;
        }
        // Recovers the start time from the path: for "..._123.pcm", the text between the last
        // underscore and the four-character extension is "123".
        int nameIndex = pcmFilePath.lastIndexOf("_") + 1;
        String timeStr = pcmFilePath.substring(nameIndex, pcmFilePath.length() - 4);
        long startTime = Long.parseLong(timeStr);
        recordListener.setStartTime(startTime);
        File file = null;
        file = new File(pcmFilePath);
        if (!needDelete && file.exists() && file.length() > 0)
        {
            LogUtil.e(TAG, "stop() 语音文件存在" + pcmFilePath);
            return true;
        }
        else
        {
            if (file.exists())
                file.delete();
        }
        LogUtil.e(TAG, "stop() 语音文件不存在");
        return false;
    }

    /**
     * Divides the decibel value by 10, giving log10 of the mean square: a level of 30 returns 3.
     */
    public double getAmplitude()
    {
        return (amplitude / 10.0);
    }


    // return smoothed volume to simulate VU
    private double getAmplitudeEMA()
    {
        double amp = getAmplitude();
        // With a previous average of 0 and a reading of 5, the result is 0.6·5 + 0.4·0 = 3.
        mEMA = EMA_FILTER * amp + (1 - EMA_FILTER) * mEMA;
        return mEMA;
    }

    /**
     * Private, so the instance is only obtained through getInstance().
     */
    private SoundMeter()
    {
    }

    /**
     * Called from the record thread on failure (error) and from stop() with the start time parsed
     * from the file name.
     */
    public interface RecordListener
    {
        public void error();

        public void setStartTime(long startTime);
    }

    private RecordListener recordListener;

    public void setRecordListener(RecordListener listener)
    {
        recordListener = listener;
    }
}
