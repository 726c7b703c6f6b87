/*
 * Wraps a raw PCM file in a WAV header for 16-bit mono audio, at 8 kHz or at 16 kHz. Each method
 * reads the input twice: once to count its bytes, then again to copy them after the header built
 * from that count, so the file must not change between passes. Both streams are closed in finally
 * even if writing fails, and any error is thrown to the caller.
 */
package com.evrovan.upd.x1.media;

import com.evrovan.upd.x1.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Pcm2Wav {

    /**
     * The output file is opened before counting, so it may exist even when a later step fails.
     */
    public void convertAudioFiles(String Path, String OutPath) throws Exception {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(Path);
            out = new FileOutputStream(OutPath);
            byte[] byte_buffer = new byte[4096];
            int temp = 0;
            int size;
            // An empty file skips the loop and leaves the count at 0, giving a header with no data
            // after it.
            if ((size = in.read(byte_buffer)) != -1) {
                do {
                    temp += size;
                } while ((size = in.read(byte_buffer)) != -1);
            }
            in.close();
            WaveHeader wHeader = new WaveHeader();

            //长度字段 = 内容的大小（bytes）+ 44（头部字段的大小） - 8（不包括前8个字节）
            wHeader.fileLength = temp + (44 - 8);
            wHeader.FmtHdrLeth = 16;

            // 量化位数
            wHeader.BitsPerSample = 16;

            //声道数目
            wHeader.Channels = 1;

            //格式种类 （PCM）
            wHeader.FormatTag = 0x0001;

            // 采样频率
            wHeader.SamplesPerSec = 8000;
            // With one channel at 16 bits, BlockAlign is 2 and AvgBytesPerSec is 2 * 8000 = 16000.
            wHeader.BlockAlign = (short) (wHeader.Channels * wHeader.BitsPerSample / 8);
            //每秒的数据量：确保建立一个缓冲区一次性存储的字节
            wHeader.AvgBytesPerSec = wHeader.BlockAlign * wHeader.SamplesPerSec;
            wHeader.DataHdrLeth = temp;
            byte[] h = wHeader.getHeader();
            out.write(h, 0, h.length);
            in = new FileInputStream(Path);
            while ((temp = in.read(byte_buffer)) != -1) {
                out.write(byte_buffer, 0, temp);
            }
        } finally {
            try {
                if (in != null) in.close(); // 关闭输入流
            } finally {
                if (out != null) out.close();// 关闭输出流
            }
        }
        LogUtil.e("Convert OK!");
    }

    /**
     * Same steps as convertAudioFiles except the sample rate, so AvgBytesPerSec becomes 2 * 16000
     * = 32000.
     */
    public void convertAudioFiles16(String Path, String OutPath) throws Exception {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            fin = new FileInputStream(Path);//源pcm文件
            fout = new FileOutputStream(OutPath);//写入到的文件路径
            byte[] buffer = new byte[4096]; // 4k的大小
            int length;
            int fileLength = 0;
            if ((length = fin.read(buffer)) != -1) {
                do {
                    fileLength += length;//进行循环，算出整个文件的长度
                } while ((length = fin.read(buffer)) != -1);
            }
            fin.close();//关闭输入流
            WaveHeader wHeader = new WaveHeader();//wav文件头，填写输出wav文件格式发头信息
            //值根据一些计算方法得出来的固定值
            wHeader.fileLength = fileLength + (44 - 8);//wav文件的长度
            wHeader.FmtHdrLeth = 16;// 这个是规定的
            wHeader.BitsPerSample = 16;// 量化位数 pcm格式 2字节 一般是8或16
            wHeader.Channels = 1;// 声道数目 1单声道，2双声道
            wHeader.FormatTag = 0x0001;// 编码方式 一般为0x0001
            wHeader.SamplesPerSec = 16000;// 采样频率(每秒样本数), 表示每个通道的播放速度
            wHeader.BlockAlign = (short) (wHeader.Channels * wHeader.BitsPerSample / 8);// 2 数据块对齐单位(每个采样需要的字节数)
            wHeader.AvgBytesPerSec = wHeader.BlockAlign * wHeader.SamplesPerSec;// 波形音频数据传送速率
            wHeader.DataHdrLeth = fileLength;// 数据的长度,
            byte[] h = wHeader.getHeader(); // 根据wHeader得到一个44个字节的数据
            fout.write(h, 0, h.length);//先写入44个数据的数组
            fin = new FileInputStream(Path);//再次打开流，准备开始写入
            // fileLength is reused as the chunk size here; the header has already been written
            // from its earlier value.
            while ((fileLength = fin.read(buffer)) != -1) {//开始循环写入
                fout.write(buffer, 0, fileLength);
            }
        } finally {
            try {
                if (fin != null) fin.close(); // 关闭输入流
            } finally {
                if (fout != null) fout.close();// 关闭输出流
            }
        }
        LogUtil.e("Convert OK!");
    }
}
