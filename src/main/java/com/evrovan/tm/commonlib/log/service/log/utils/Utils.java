package com.evrovan.tm.commonlib.log.service.log.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class Utils {

    /**
     * Adds every file below root (sub folders too) that the filter accepts to list; a null filter
     * accepts all.
     */
    public static void searchFile(File root, List<File> list, FilenameFilter filter) {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                searchFile(f, list, filter);
            } else if (filter == null || filter.accept(root, f.getName())) {
                list.add(f);
            }
        }
    }

    /**
     * Total bytes of the files below path, 0 when it does not exist.
     */
    public static long getFolderSize(String path) {
        return getFolderSize(new File(path));
    }

    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /**
     * Free bytes on the external storage, 0 when it cannot be read.
     */
    public static long getSDAvailableSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
