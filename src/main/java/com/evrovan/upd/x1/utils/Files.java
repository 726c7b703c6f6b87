package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * File and folder helpers for the app's storage paths (Constants.SAVE*PATH).
 */
public class Files {

    private static final String TAG = "Files";

    public static void mkdir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean fileIfExist(String path) {
        return !Utils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (Utils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void DeleteFolder(String path) {
        if (!Utils.isEmpty(path)) {
            delete(new File(path));
        }
    }

    public static void deleteDirectory(String path) {
        DeleteFolder(path);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes the files in the folder (keeping the folder unless deleteDir) and tells the media
     * scanner about each one.
     */
    public static void delFolderMedia(String path, boolean deleteDir, Context context) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(child)));
            }
        }
        if (deleteDir) {
            dir.delete();
        }
    }

    /**
     * The app's disk cache folder: external cache when the sd card is there, else the internal one.
     */
    public static String getFileDiskCache(Context context) {
        File cache = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : null;
        if (cache == null) {
            cache = context.getCacheDir();
        }
        return cache.getPath();
    }

    /**
     * The last path segment of the url, without its query and extension.
     */
    public static String getFileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void synchronizeMediaLib(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        AppContext.getContext().sendBroadcast(intent);
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "copyFile " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Renames the file keeping its folder and extension; the new path, or null when it failed.
     */
    public static String renameFile(String oldPath, String newName) {
        if (Utils.isEmpty(oldPath)) {
            return null;
        }
        File file = new File(oldPath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File newFile = new File(file.getParent(), newName + (dot > 0 ? name.substring(dot) : ""));
        return file.renameTo(newFile) ? newFile.getPath() : null;
    }

    /**
     * Saves a voice message under Constants.SAVESOUNDPATH; the saved file's path.
     */
    public static String saveSound(String fileName, byte[] data) throws IOException {
        mkdir(Constants.SAVESOUNDPATH);
        String path = Constants.SAVESOUNDPATH + fileName;
        write(path, data);
        return path;
    }

    /**
     * Saves a collected voice clip under Constants.SAVESOUNDPATH; the saved path, or null.
     */
    public static String saveSoundColl(String fileName, byte[] data) {
        try {
            return saveSound(fileName, data);
        } catch (IOException e) {
            LogUtil.e(TAG, "saveSoundColl " + e);
            return null;
        }
    }

    /**
     * The bytes of a saved voice file, or null when it cannot be read.
     */
    public static byte[] readSoundData(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int read;
            while (off < data.length && (read = in.read(data, off, data.length - off)) != -1) {
                off += read;
            }
            return data;
        } catch (IOException e) {
            LogUtil.e(TAG, "readSoundData " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Downloads url to path (waiting for it, so not on the main thread); the file, or null when
     * the download failed. A part written before a failure is removed.
     */
    public static File getFileFromServer(String url, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        File tmp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            out = null;
            return tmp.renameTo(file) ? file : null;
        } catch (IOException e) {
            LogUtil.e(TAG, "getFileFromServer " + e);
            tmp.delete();
            return null;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The video call SDK's log files in dir whose name holds the date.
     */
    public static List<File> getTencentSDKLog(String dir, String date) {
        List<File> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (Utils.isEmpty(date) || file.getName().contains(date))) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    private static void write(String path, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
