package com.evrovan.upd.x1.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 写 PCM 数据到 WAV 文件：先留出 44 字节文件头，关闭时按写入的字节数填好文件头
 */
public class WaveWriter {

    private static final int HEADER_SIZE = 44;

    private final File mFile;
    private final int mSampleRate;
    private final int mChannels;
    private final int mBitsPerSample;
    private RandomAccessFile mOutput;
    public int mBytesWritten;

    public WaveWriter(File file, int sampleRate, int channels, int bitsPerSample) {
        this.mFile = file;
        this.mSampleRate = sampleRate;
        this.mChannels = channels;
        this.mBitsPerSample = bitsPerSample;
    }

    public boolean createWaveFile() throws IOException {
        if (mFile.exists() && !mFile.delete()) {
            return false;
        }
        if (!mFile.createNewFile()) {
            return false;
        }
        mOutput = new RandomAccessFile(mFile, "rw");
        mOutput.write(new byte[HEADER_SIZE]);
        mBytesWritten = 0;
        return true;
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        mOutput.write(buffer, offset, length);
        mBytesWritten += length;
    }

    public void closeWaveFile() throws IOException {
        WaveHeader header = new WaveHeader();
        header.fileLength = mBytesWritten + HEADER_SIZE - 8;
        header.FmtHdrLeth = 16;
        header.FormatTag = 0x0001;
        header.Channels = (short) mChannels;
        header.SamplesPerSec = mSampleRate;
        header.BitsPerSample = (short) mBitsPerSample;
        header.BlockAlign = (short) (mChannels * mBitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * mSampleRate;
        header.DataHdrLeth = mBytesWritten;
        mOutput.seek(0);
        mOutput.write(header.getHeader());
        mOutput.close();
        mOutput = null;
    }
}
