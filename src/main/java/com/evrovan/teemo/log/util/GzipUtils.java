/*
 * Gathers every file a filter accepts from a list of directories, writes them into a tar archive
 * at the target path, then gzips that archive into a second file named target plus ".gz". The tar
 * stage and the gzip stage run one after the other over the same target file, so the tar stream is
 * fully closed before it is read back. Failures are logged and reported as false instead of
 * thrown, and the finally block closes whatever streams are still open through closeQuietly.
 */
package com.evrovan.teemo.log.util;

import com.evrovan.teemo.log.Logu;
import com.evrovan.teemo.log.tar.TarEntry;
import com.evrovan.teemo.log.tar.TarOutputStream;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    /**
     * Returns true only after both the tar and the .gz file are written; no matching files, or an
     * I/O failure, gives false. The uncompressed tar is left at target next to its .gz copy.
     */
    public static boolean compressedGzip(List<String> src, String target, FilenameFilter filter) {

        //read source files
        List<File> allFiles = new ArrayList<>();
        int length = 0;

        String tarName = "";
        Iterator<String> iter = src.iterator();
        while (iter.hasNext()) {
            String dir = iter.next();
            File[] files = new File(dir).listFiles(filter);
            // listFiles returns null when the path is not a readable directory, so such entries
            // are skipped instead of failing the whole call.
            if (files == null) {
                continue;
            }
            allFiles.addAll(Arrays.asList(files));
            length += files.length;
        }

        // If no directory gave any file, nothing is archived and no output file is created.
        if (length <= 0) {
            Logu.e("GzipUtils", "length:" + length);
            return false;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        tarName = simpleDateFormat.format(new Date());
        byte[] tmp = new byte[1024];
        int len = 0;


        FileOutputStream fos = null;
        TarOutputStream tarOut = null;
        FileInputStream in = null;
        FileOutputStream gzfos = null;
        GZIPOutputStream gzos = null;
        try {
            fos = new FileOutputStream(target);
            tarOut = new TarOutputStream(fos);

            // length equals allFiles.size(), because both grew from the same arrays above.
            for (int i = 0; i < length; i++) {
                File element = allFiles.get(i);
                String name = element.getAbsolutePath();
                in = new FileInputStream(name);
                TarEntry entry = new TarEntry(element);
                // Each entry is named by its parent directory and file name only, so
                // /data/logs/a.txt is stored as logs/a.txt.
                entry.setName(element.getParentFile().getName() + "/" + element.getName());
                long rem = element.length();
                entry.setSize(rem);
                tarOut.putNextEntry(entry);
                // len caps each read at the bytes still owed to this entry. For a 2500-byte file
                // the reads are 1024 and 1024, then rem is 452 and len becomes 452, so the entry
                // never gets more than the size written in its header.
                len = 1024;
                while (rem > 0) {
                    try {
                        int read;
                        if ((read = in.read(tmp, 0, len)) != -1) {
                            tarOut.write(tmp, 0, read);
                            rem -= read;
                            if (rem < 1024)
                                len = (int) rem;
                        } else {
                            // Stops copying this file if its stream ends before the recorded
                            // length has been read.
                            break;
                        }
                    } catch (Exception e) {
                        Logu.e("GzipUtils", "write error:" + e.getMessage());
                        return false;
                    }
                }
                try {
                    tarOut.closeEntry();
                } catch (Exception e) {
                    Logu.e("GzipUtils", "write error:" + e.getMessage());
                    return false;
                }
                // Closed before the next pass, because in is reassigned for every file.
                in.close();

            }
            tarOut.close();
            // Cleared so the finally block does not close the tar stream a second time.
            tarOut = null;
            fos.close();
            //gzip tar
            gzfos = new FileOutputStream(target + ".gz");
            gzos = new GZIPOutputStream(gzfos);
            in = new FileInputStream(target);
            while ((len = in.read(tmp)) != -1) {
                gzos.write(tmp, 0, len);
            }


            // Closing the gzip stream writes its trailer; the .gz file is incomplete until this
            // runs.
            gzos.close();
            gzfos.close();
            in.close();

            return true;
        } catch (FileNotFoundException e) {

            Logu.e("GzipUtils", e.getMessage(), e);

        } catch (IOException e) {
            Logu.e("GzipUtils", e.getMessage(), e);
            try {
                if (e.getMessage().contains("ENOSPC")){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                }
            } catch (Exception e1) {
                Logu.e("GzipUtils", e1.getMessage(), e1);
            }
        } finally {
            // Runs on every exit, including the early returns inside the copy loop, so streams
            // left open by a failure are closed here.
            if (tarOut != null) {
                try {
                    tarOut.close();
                } catch (Exception e) {
                    Logu.e("GzipUtils", "close error:" + e.getMessage());
                }
            }
            closeQuietly(in);
            closeQuietly(gzos);
            closeQuietly(gzfos);
            closeQuietly(fos);
        }
        return false;
    }

    /**
     * Closes c when it is not null and drops any IOException, so cleanup in finally cannot replace
     * the method's own result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
