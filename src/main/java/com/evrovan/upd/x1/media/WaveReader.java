package com.evrovan.upd.x1.media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 读 WAV 文件：openWave() 解析 RIFF 头直到 data 块，read() 读出 16 位小端样本
 */
public class WaveReader {

    private final File mFile;
    private DataInputStream mInput;
    private int mSampleRate;
    private int mChannels;
    private int mBitsPerSample;

    public WaveReader(File file) {
        this.mFile = file;
    }

    public void openWave() throws IOException {
        mInput = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile), 16384));
        if (readId() != 0x46464952) { // "RIFF"
            throw new IOException("not a RIFF file");
        }
        readInt();
        if (readId() != 0x45564157) { // "WAVE"
            throw new IOException("not a WAVE file");
        }
        while (true) {
            int chunkId = readId();
            int chunkSize = readInt();
            if (chunkId == 0x20746d66) { // "fmt "
                readShort(); // format tag
                mChannels = readShort();
                mSampleRate = readInt();
                readInt(); // bytes per second
                readShort(); // block align
                mBitsPerSample = readShort();
                skip(chunkSize - 16);
            } else if (chunkId == 0x61746164) { // "data"
                return;
            } else {
                skip(chunkSize + (chunkSize & 1));
            }
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    /**
     * @return 每个样本的位数
     */
    public int getPcmFormat() {
        return mBitsPerSample;
    }

    /**
     * 读至多 numSamples 个 16 位样本到 dst（不超过 dst 的长度）
     *
     * @return 读到的样本数，文件结束时为 0
     */
    public int read(short[] dst, int numSamples) throws IOException {
        int count = Math.min(numSamples, dst.length);
        int i = 0;
        try {
            for (; i < count; i++) {
                dst[i] = readShort();
            }
        } catch (EOFException e) {
            // the last frame may be short
        }
        return i;
    }

    public void closeWaveFile() throws IOException {
        if (mInput != null) {
            mInput.close();
            mInput = null;
        }
    }

    private int readId() throws IOException {
        return readInt();
    }

    private int readInt() throws IOException {
        int b0 = mInput.readUnsignedByte();
        int b1 = mInput.readUnsignedByte();
        int b2 = mInput.readUnsignedByte();
        int b3 = mInput.readUnsignedByte();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private short readShort() throws IOException {
        int b0 = mInput.readUnsignedByte();
        int b1 = mInput.readUnsignedByte();
        return (short) (b0 | (b1 << 8));
    }

    private void skip(int n) throws IOException {
        while (n > 0) {
            int skipped = mInput.skipBytes(n);
            if (skipped <= 0) {
                throw new EOFException();
            }
            n -= skipped;
        }
    }
}
