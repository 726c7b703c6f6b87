package com.evrovan.upd.x1.media;

/**
 * 音频文件的类型、大小与格式
 */
public class FileInfor {
    public String fileType;
    public int fileSize;
    public int sampleRate;
    public int bitsPerSample;
    public int channels;
}
