/*
 * Encodes a WAV file to AMR with the native encoder and returns details of the source and output.
 * It writes the six-byte AMR magic, then reads 160-sample frames, encodes each one and appends the
 * bytes the encoder reports. Nested finally blocks release the encoder, close the reader and close
 * the output, in that order.
 */
package com.evrovan.upd.x1.media;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Wav2amr {

    AmrEncInterface.Mode req_mode = AmrEncInterface.Mode.MR475;// 默认用4.75kbit/s的编码模式

    int dtx = 0;
    /**
     * One frame is 160 samples; the loop only encodes full frames.
     */
    int PCM_FRAME_SIZE = 160; // 8khz 8000*0.02=160
    byte[] header = new byte[]{
            (byte) '#', (byte) '!', (byte) 'A', (byte) 'M', (byte) 'R', (byte) '\n' // magic
    };

    private static int mNativeAmrEncoder = 0;

    public FileInfor[] convertwav(File wavFile, File amrFile) throws FileNotFoundException, IOException {
        FileInfor[] fileInfors = new FileInfor[2];//存储源文件和输出文件的相关信息
        fileInfors[0] = new FileInfor();
        fileInfors[1] = new FileInfor();

        int frameSize;
        int len = 0;

        int fileSize = (int) wavFile.length();//源文件大小
        fileInfors[0].fileType = "wav";
        fileInfors[0].fileSize = fileSize;

        // The output file is opened before the WAV is read, so it is created even when opening the
        // WAV fails.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(amrFile), 16384);
        try {
        WaveReader wavReader = new WaveReader(wavFile);
        try {
        wavReader.openWave();
        fileInfors[0].sampleRate = wavReader.getSampleRate();
        fileInfors[0].bitsPerSample = wavReader.getPcmFormat();
        fileInfors[0].channels = wavReader.getChannels();
        fileInfors[1].fileType = "amr";
        fileInfors[1].sampleRate = 8000;
        fileInfors[1].bitsPerSample = 16;
        fileInfors[1].channels = 1;//默认为1，单声道
        mNativeAmrEncoder = AmrEncInterface.initEncamr(dtx);//初始化
        try {
        if (header.length != 6) {
            bos.close();
            return fileInfors;
        }
        bos.write(header, 0, 6);
        do {
            //数据读到pcmArray字节组里
            short[] pcmArray = new short[PCM_FRAME_SIZE];//16bit是short组
            byte[] amrFrameArray = new byte[500];//一帧大小，不应固定
            frameSize = wavReader.read(pcmArray, wavReader.getChannels() * PCM_FRAME_SIZE);
            // Samples left in a short final read are dropped rather than padded and encoded.
            if (frameSize != PCM_FRAME_SIZE) break;//一帧一帧读，当发生不是读到完整的才退出

            //AmrEncInterface的Encode，完成一帧的转换
            frameSize = AmrEncInterface.Encodeamr(mNativeAmrEncoder, req_mode, pcmArray, amrFrameArray, 0);
            bos.write(amrFrameArray, 0, frameSize);
            len += frameSize;
        } while (true);
        // The six header bytes are added to the summed frame sizes.
        fileInfors[1].fileSize = len + 6;
        } finally {
            AmrEncInterface.exitEncamr(mNativeAmrEncoder);
        }
        } finally {
            wavReader.closeWaveFile();
        }
        } finally {
            bos.close();
        }

        return fileInfors;
    }

}
