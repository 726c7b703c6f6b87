/*
 * Converts a recorded PCM file into an AMR ring file for the local user. Every path is built from
 * the local user id and fileName: PCM and WAV live under SAVESOUNDPATH and AMR under RING_PATH.
 * amrFormat runs pcm2wav and then wav2amr, checks that the AMR exists, and only then deletes the
 * PCM and WAV intermediates.
 */
package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.media.Pcm2Wav;
import com.evrovan.upd.x1.media.Wav2amr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhoneRingUtils {
    /**
     * pcm 转为 amr，完成后删除中间的 pcm 和 wav 文件
     *
     * @param fileName
     * @return pcm 转 amr 是否成功
     */
    public static boolean amrFormat(String fileName) {
        // The return value is false when either the pcm-to-wav step or the amr step fails. Errors in
        // the amr step are logged inside wav2amr, which then removes the amr file.
        if (!pcm2wav(fileName)) {
            return false;
        }
        wav2amr(fileName);
        // The AMR file's existence is the success test because wav2amr returns nothing. Example:
        // user id 7 and fileName "a" give RING_PATH + "7_a.amr".
        String amrPath = Constants.RING_PATH + LocalVariable.getInstance().getLocalUserId() + "_" + fileName + ".amr";
        if (!new File(amrPath).exists()) {
            return false;
        }
        String pcmPath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + fileName + ".pcm";
        String wavPath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + fileName + ".wav";
        //删除pcm和wav文件
        File pcmFile = new File(pcmPath);
        // The intermediate files are deleted only after the amr conversion produced output.
        if (pcmFile.exists()) pcmFile.delete();
        File wavFile = new File(wavPath);
        if (wavFile.exists()) wavFile.delete();
        LogUtil.e("delete", "转码成功delete pcm & wav");
        return true;
    }

    private static boolean pcm2wav(String fileName) {
        Pcm2Wav converter = new Pcm2Wav();
        try {
            String pcmPath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + fileName + ".pcm";
            String wavPath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + fileName + ".wav";
            File file = new File(pcmPath);
            // A missing or zero-length PCM file makes the conversion fail early, before any WAV is
            // written.
            if (!file.exists() || file.length() <= 0) {
                LogUtil.e("pcm2wav # " + pcmPath);
                LogUtil.e("pcm2wav error," + file.exists() + " # " + file.length());
                return false;
            }
            converter.convertAudioFiles(pcmPath, wavPath);
            return true;
        } catch (Exception e) {
            LogUtil.e("SoundMeter", "pcm failed to convert into wav File:" + e.getMessage());
            return false;
        }
    }

    private static void wav2amr(String fileName) {
        Wav2amr converter = new Wav2amr();
        String wavPath = Constants.SAVESOUNDPATH + LocalVariable.getInstance().getLocalUserId() + "_" + fileName + ".wav";
        String amrPath = Constants.RING_PATH + LocalVariable.getInstance().getLocalUserId() + "_" + fileName + ".amr";
        File wavFile = new File(wavPath);
        File amrFile = new File(amrPath);
        try {
            // A stale AMR from an earlier run is removed first; when there is none, the ring
            // directory is created so createNewFile has a parent.
            if (amrFile.exists()) {
                amrFile.delete();
            } else {
                Files.mkdir(Constants.RING_PATH);
            }
            // An empty target file is created before conversion writes into it; either catch
            // deletes it so amrFormat sees no output.
            amrFile.createNewFile();
            converter.convertwav(wavFile, amrFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            amrFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            amrFile.delete();
        }
    }

}
