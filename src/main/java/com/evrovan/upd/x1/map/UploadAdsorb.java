/*
 * Writes diagnostic text lines to one file per day and later uploads the files of past days.
 * contentToTxt(content) hands the line to ThreadPoolManager, whose task appends it through the
 * synchronized contentToTxt(path, content) to a file named by the current date plus .txt under the
 * adsorblog directory; writeToTxtStepLog does the same under steplog. upload() does nothing when
 * the stored upload date equals today. Otherwise it queues a task that prunes the adsorblog
 * directory through getTxts and sends each remaining file through TracLog when the network check
 * returned 2.
 */
package com.evrovan.upd.x1.map;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class UploadAdsorb {
    /**
     * Directory for the daily adsorb logs; each file in it is named
     * TimestampUtils.getCurrentDate() plus .txt.
     */
    private static String TXT_ADSORB = Constants.SAVEBASEPATH
            + "adsorblog/";

    public static boolean createFile(File fileName) throws Exception {
        // Always returns true; a failure to create the file is only printed.
        boolean flag = true;
        try {
            if (!fileName.exists()) {
                fileName.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static String readTxtFile(File fileName) throws Exception {
        String result = null;
        FileReader ReadHandle = null;
        BufferedReader reader = null;
        // Each line is re-terminated with a newline. A read error is printed and whatever was read
        // so far is returned, so a failed read gives a possibly empty string rather than null.
        StringBuffer sbf = new StringBuffer();
        try {
            ReadHandle = new FileReader(fileName);
            reader = new BufferedReader(ReadHandle);
            String temp;
            while ((temp = reader.readLine()) != null) {
                sbf.append(temp + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (ReadHandle != null) {
                ReadHandle.close();
            }
        }
        result = sbf.toString();
        return result;
    }

    public static boolean writeTxtFile(String res, File targetname)
            throws Exception {
        boolean flag = false;
        try {
            // Overwrites the target rather than appending and encodes the text as GBK; returns
            // false if opening or writing fails.
            FileOutputStream fo = new FileOutputStream(targetname);
            byte[] bt = res.getBytes("GBK");
            fo.write(bt);
            fo.close();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * Synchronized on the class, so pooled tasks appending to the same daily file do not
     * interleave lines. If opening in append mode fails, the line is dropped after the error is
     * printed.
     */
    public static synchronized void contentToTxt(String filePath, String content) {

        FileWriter fw = null;
        try {
            File file = new File(filePath);
            fw = new FileWriter(file, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fw != null) {
            PrintWriter pw = new PrintWriter(fw);
            pw.println(content);
            pw.flush();
            try {
                fw.flush();
                pw.close();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without writing; a pool task queued by addTask appends the line later.
     */
    public static synchronized void contentToTxt(String content) {
        addTask(content);
    }

    private static List<File> getTxts(String filepath) {
        List<File> txtFiles = new ArrayList<File>();
        long currentTimeStamp = System.currentTimeMillis();

        File file = new File(filepath);
        // listFiles gives null when the path is missing or is not a directory, and then this
        // method returns null instead of an empty list.
        File[] files = file.listFiles();
        // 处理目录为空的情况
        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            // The file date is the part of the name before the dot that precedes txt. A name
            // without txt gets stamp 0 and so counts as more than ten days old.
            int index = files[i].getName().lastIndexOf("txt");
            long timeAgoStamp = index > 0 ? TimestampUtils.str2Stamp(fileName.substring(0, index - 1)) : 0;
            // 只处理10天内的数据
            boolean inDateOverTime = currentTimeStamp - timeAgoStamp < 10l * 24 * 60 * 60 * 1000 ? false
                    : true;

            // Deletes directories, names without txt, files over 0.5 MB and files ten or more days
            // old. Today's file also matches here but is never deleted, so it is neither removed
            // nor uploaded. Only txt files from earlier days that are within the size and age
            // limits are returned.
            if ((files[i].isDirectory()
                    || files[i].getName().lastIndexOf("txt") == -1
                    || files[i].getName().equals(TimestampUtils.getCurrentDate() + ".txt") || getFileSizes(files[i]) > 0.5) || inDateOverTime) {
                if (!files[i].getName().equals(TimestampUtils.getCurrentDate() + ".txt")) {
                    files[i].delete();
                }
            } else if (!inDateOverTime) {
                txtFiles.add(files[i]);
            }
        }
        return txtFiles;
    }

    /**
     * Size comes from FileInputStream.available() divided by 1048576 bytes per MB; a missing file
     * or an exception gives 0.
     */
    public static double getFileSizes(File f) {// 取得文件大小（MB）
        double s = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                s = fis.available();
                fis.close();
            } catch (Exception e) {
            }

        } else {
            return 0;
        }
        return s / 1048576;
    }

    private static void addTask(final String content) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // The file name is chosen when the task runs, not when the line was queued, so a
                // line queued just before midnight can land in the next day's file.
                String path = TXT_ADSORB
                        + TimestampUtils.getCurrentDate() + ".txt";
                File parentFile = new File(TXT_ADSORB);
                if (!parentFile.exists()) {
                    // mkdir creates only the last directory, so this step needs SAVEBASEPATH to
                    // exist already; if it does not, the append below only prints an IOException.
                    parentFile.mkdir();
                }
                contentToTxt(path, content);
            }
        });
    }

    public static void writeToTxtStepLog(final String content) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String TXT_STEP = Constants.SAVEBASEPATH
                        + "steplog/";
                String path = TXT_STEP
                        + TimestampUtils.getCurrentDate() + ".txt";
                File parentFile = new File(TXT_STEP);
                if (!parentFile.exists()) {
                    parentFile.mkdir();
                }
                contentToTxt(path, content);
            }
        });
    }

    public synchronized static void upload() {

        LocalVariable localVariable = LocalVariable.getInstance();

        // The network type is read on the calling thread before the task is queued, and the task
        // captures it.
        final boolean isWifi = NetUtils.checkNetworkType() == 2;

        // The comparison calls equals on getUploadLogDate(), so that value must not be null here.
        if (!localVariable.getUploadLogDate().equals(TimestampUtils.getCurrentDate())) {//当天没有上传数据
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    // getTxts prunes before the network check, so old, oversized and stray files
                    // are deleted even when nothing is sent.
                    final List<File> files = getTxts(TXT_ADSORB);
                    if (files != null) {
                        if (isWifi) {
                            for (File file : files) {
                                try {
                                    String s = UploadAdsorb.readTxtFile(file);
                                    // Each file is sent separately; an exception for one file is
                                    // printed and the loop moves on to the next.
                                    TracLog.sendAdsorbLog(TracLog.InteractType.HTTP, s, file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }


            });
        }

    }


}
