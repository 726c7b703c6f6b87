/*
 * Decodes an AMR file to 8 kHz, 16-bit mono WAV through the native decoder and reports details of
 * both files. It skips the six-byte file header, then reads frames one at a time. Each frame is a
 * header byte whose bits pick a payload length from sizes, then that payload, which is decoded
 * into 160 samples and written as 320 little-endian bytes. Decoding stops at end of file, on a
 * short read or on a zero-length entry. The decoder is released on both the normal and the
 * IOException paths.
 */
package com.evrovan.upd.x1.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Amr2wav {
    private static int mNativeAmrDecoder = 0;

    /**
     * Indexed by bits 3 to 6 of a frame's first byte; for example a byte of 0x3C gives (0x3C &
     * 0x78) >> 3 = 7, so 31 payload bytes follow.
     */
    int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};// 单位byte！！！
    public FileInfor[] convertamr(File amrFile, File wavFile) {
        int frameCount;

        byte[] FrameBufferIn = new byte[500];//为了吻合Amr-nb的编码原理
        byte[] FrameBufferOut = new byte[320];
        short[] pData = new short[160];
        byte[] amrHeader = new byte[6];
        //判断文件两个信息的存储
        FileInfor[] fileInfors = new FileInfor[2];
        fileInfors[0] = new FileInfor();
        fileInfors[1] = new FileInfor();
        fileInfors[0].fileType = "amr";
        int amrFileSize = (int) amrFile.length();
        fileInfors[0].fileSize = amrFileSize;
        fileInfors[0].sampleRate = 8000;
        fileInfors[0].bitsPerSample = 16;
        fileInfors[0].channels = 1;//默认为1，单声道
        FileInputStream fis = null;
        //读入amr文件数据
        try {
            fis = new FileInputStream(amrFile);
            fis.read(amrHeader, 0, 6);
        } catch (Exception e) {
            e.printStackTrace();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
            // If the file cannot be opened or read, only the AMR entry is filled in and the WAV
            // entry keeps its defaults.
            return fileInfors;
        }
        mNativeAmrDecoder = AmrDecInterface.initDecamr();
        WaveWriter wavWriter = null;
        try {
            fileInfors[1].fileType = "wav";
            fileInfors[1].sampleRate = 8000;
            fileInfors[1].bitsPerSample = 16;
            fileInfors[1].channels = 1;//默认为1，单声道
            wavWriter = new WaveWriter(wavFile, fileInfors[1].sampleRate, fileInfors[1].channels, fileInfors[1].bitsPerSample);
            if (!wavWriter.createWaveFile()) {
                fis.close();
                AmrDecInterface.exitDecamr(mNativeAmrDecoder);
                return fileInfors;
            }
            while (true) {
                //找一帧的数据
                if (fis.read(FrameBufferIn, 0, 1) != 1) break;
                frameCount = sizes[(FrameBufferIn[0] & 0x78) >> 3];
                // The payload is read right after the header byte at offset 1, so the decoder sees
                // the whole frame.
                if (frameCount <= 0 || fis.read(FrameBufferIn, 1 * 1, frameCount * 1) != frameCount)
                    break;

                //解码一个AMR音频帧成PCM数据
                AmrDecInterface.Decodeamr(mNativeAmrDecoder, FrameBufferIn, pData, 0);

                for (int i = 0, k = 0; i < 160; i++, k++) {
                    FrameBufferOut[k] = (byte) (pData[i] >> 0 & 0xff);
                    k++;
                    FrameBufferOut[k] = (byte) (pData[i] >> 8 & 0xff);
                }
                //写入WAV吧
                wavWriter.write(FrameBufferOut, 0, FrameBufferOut.length);
            }
            // The 44 added bytes account for the WAV header on top of the sample data.
            fileInfors[1].fileSize = wavWriter.mBytesWritten + 44;
            wavWriter.closeWaveFile();
            fis.close();
            AmrDecInterface.exitDecamr(mNativeAmrDecoder);
        } catch (IOException e) {
            if (wavWriter != null) {
                try {
                    wavWriter.closeWaveFile();
                } catch (Exception ignored) {
                }
            }
            try {
                fis.close();
            } catch (IOException ignored) {
            }
            AmrDecInterface.exitDecamr(mNativeAmrDecoder);
        }
        return fileInfors;
    }

}
