/*
 * Bundles a list of files into a tar archive at the given path, then gzips that tar into a second
 * file with ".gz" appended. Each entry is named by its parent folder and file name. By default
 * these names are nested under a folder built from the device serial and the current time.
 * Progress and failures are logged, and the boolean result reports success.
 */
package com.evrovan.tm.commonlib.log.service.log.utils;

import android.os.Build;

import com.evrovan.tm.commonlib.log.client.Logu;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;

public class GzipUtils {

    /**
     * @param listFiles   文件列表
     * @param packageName 输出的tar文件路径，压缩结果写到该路径加上".gz"
     * @return true:压缩成功 false:压缩失败或者listFiles==null
     * @des 将文件列表listFiles打包成tar，再压缩成gzip
     */
    public static boolean compressedGzip(List<File> listFiles, String packageName) {
        // Defaults appendSerial to true, so entries go under the serial-and-timestamp folder.
        return compressedGzip(listFiles, packageName, true);
    }

    /**
     * Works in two passes, tar first and gzip second, and the tar file at packageName is not
     * deleted afterwards. Returns false on a null or empty list or on any I/O failure.
     */
    public static boolean compressedGzip(List<File> listFiles, String packageName, boolean appendSerial) {
        if (listFiles == null) {
            Logu.e("GzipUtils", "listFiles is null");
            return false;
        }
        int len = listFiles.size();
        Logu.e("GzipUtils", packageName + "");
        if (len <= 0) {
            Logu.e("GzipUtils", "length:" + len);
            return false;
        }
        // Missing parent directories are created first, so opening the output stream does not fail
        // on a fresh log folder.
        File file = new File(packageName);//目录是否存在
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Formatted once per call, so every entry in one archive shares the same top folder, at
        // minute resolution.
        SimpleDateFormat formatter = new SimpleDateFormat("_yyyyMMddHHmm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间

        byte[] tmps = new byte[1024];
        FileOutputStream fos = null;
        TarOutputStream out = null;
        FileInputStream fis = null;
        FileOutputStream fosgzip = null;
        GZIPOutputStream gzipos = null;
        FileInputStream fisgzip = null;
        try {
            fos = new FileOutputStream(packageName);
            out = new TarOutputStream(fos);
            int size = listFiles.size();
            for (int i = 0; i < size; i++) {
                File fn = listFiles.get(i);
                String path = fn.getAbsolutePath();
                fis = new FileInputStream(path);
                TarEntry entry = new TarEntry(fn);
                // A file at .../logs/a.txt becomes the entry "logs/a.txt". With appendSerial it
                // gets the serial and the "_yyyyMMddHHmm" suffix as a leading folder.
                String name = fn.getParentFile().getName() + "/" + fn.getName();
                if (appendSerial) {
                    name = Build.SERIAL + formatter.format(curDate) + "/" + fn.getParentFile().getName() + "/" + fn.getName();
                }
                entry.setName(name);
                // The entry size is fixed from the file length before copying, and the loop below
                // copies at most that many bytes.
                long remain = fn.length();
                entry.setSize(remain);
                out.putNextEntry(entry);
                int count;
                int bufCount = 1024;
                // 按条目声明的长度读取，最后一块只读剩余的字节数
                while (remain > 0) {
                    try {
                        count = fis.read(tmps, 0, bufCount);
                        if (count != -1) {
                            out.write(tmps, 0, count);
                            remain -= count;
                            // Example with a 2500-byte file: it reads 1024 bytes, leaving 1476,
                            // then 1024 more, leaving 452. The buffer then shrinks to 452, the
                            // last read brings remain to 0, and the loop ends.
                            if (remain < 1024)
                                bufCount = (int) remain;
                        } else {
                            // Hitting end of file before the declared length stops the copy early
                            // for this entry.
                            break;
                        }
                    } catch (Exception e) {
                        Logu.e("GzipUtils", "write error:" + e.getMessage());
                        // The exception is wrapped so the outer IOException handler logs it and
                        // the method returns false.
                        throw new IOException(e);
                    }
                }
                try {
                    out.closeEntry();
                } catch (Exception e) {
                    Logu.e("GzipUtils", "write error:" + e.getMessage());
                    throw new IOException(e);
                }
                fis.close();
            }
            // The tar must be closed, finishing the archive, before it is read back for
            // compression.
            out.close();
            fos.close();
            //--输出
            fosgzip = new FileOutputStream(packageName + ".gz");
            gzipos = new GZIPOutputStream(fosgzip);
            // The second pass streams the finished tar through GZIP into packageName + ".gz".
            fisgzip = new FileInputStream(packageName);
            int nget;
            while ((nget = fisgzip.read(tmps)) != -1)
                gzipos.write(tmps, 0, nget);

            gzipos.close();
            fosgzip.close();
            fisgzip.close();

            Logu.e("GzipUtils", "return true " + packageName);
            return true;
        } catch (FileNotFoundException e) {
            Logu.e("GzipUtils", e.getMessage(), e);
        } catch (IOException e) {
            Logu.e("GzipUtils", e.getMessage(), e);
            try {
                if (e.getMessage().contains("ENOSPC")) {
                }
            } catch (Exception e1) {
                Logu.e("GzipUtils", e1.getMessage(), e1);
            }
        } finally {
            // Releases whichever streams are still open after an exception; errors on close are
            // logged and ignored.
            closeQuietly(fis);
            closeQuietly(out);
            closeQuietly(fos);
            closeQuietly(fisgzip);
            closeQuietly(gzipos);
            closeQuietly(fosgzip);
        }
        // Reached only after one of the caught exceptions.
        return false;
    }

    /**
     * Accepts null, so streams that were never opened can be passed from the finally block.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            Logu.e("GzipUtils", "close error:" + e.getMessage());
        }
    }

}
