/*
 * Packs a file or a directory tree into a .zip placed beside it, and unpacks a zip into the
 * directory that holds it. zip names the archive after the source or a given name, replaces any
 * existing archive of that name, and walks the tree through addEntry, which writes one entry for
 * each regular file. unzip reads the entries in order, skips directory entries and entries that
 * would land outside the archive's directory, creates parent directories, and copies each file's
 * bytes. Either direction rethrows an IOException as a RuntimeException.
 */
package com.evrovan.upd.x1.videocall.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static File zip(String path) {
        return zip(path, null);
    }

    public static File zip(String path, String zipName) {

        // A path that does not exist returns null and creates no archive.
        File file = new File(path);
        if (file.exists()) {
            // For example, /data/logs with a null name gives /data/logs.zip.
            zipName = zipName == null ? file.getName() : zipName;

            zipName = zipName + ".zip";
            File zipFile = new File(file.getParent(), zipName);


            if (zipFile.exists()) {

                zipFile.delete();
            }

            OutputStream ioOutput = null;
            ZipOutputStream zipOutput = null;
            try {
                ioOutput = new FileOutputStream(zipFile);
                zipOutput = new ZipOutputStream(new BufferedOutputStream(
                        ioOutput));

                // Entry names start with "/" followed by the source name; zipping directory logs
                // that holds a.txt writes the entry "/logs/a.txt".
                addEntry("/", file, zipOutput);
                zipOutput.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                IOUtils.closeQuietly(zipOutput, ioOutput);
            }

            return zipFile;
        } else {
            return null;
        }

    }

    private static void addEntry(String basePath, File file,
            ZipOutputStream zipOutput) throws IOException {
        String path = basePath + file.getName();
        // Directories get no entry of their own, so empty directories do not appear in the
        // archive.
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                addEntry(path + "/", f, zipOutput);
            }
        } else {
            FileInputStream ioInput = null;
            BufferedInputStream bufInput = null;
            // This 10 KB buffer serves both as the BufferedInputStream size and as the copy chunk.
            byte[] inOutBuffer = new byte[10240];
            try {
                ioInput = new FileInputStream(file);
                bufInput = new BufferedInputStream(
                        ioInput, inOutBuffer.length);
                // The entry is opened before its bytes are copied and ended by closeEntry.
                zipOutput.putNextEntry(new ZipEntry(path));
                int length;
                while ((length = bufInput.read(inOutBuffer, 0,
                        inOutBuffer.length)) != -1) {
                    zipOutput.write(inOutBuffer, 0, length);
                }
                zipOutput.closeEntry();
            } finally {
                IOUtils.closeQuietly(bufInput, ioInput);
            }
        }
    }

    public static void unzip(String path) {

        File file = new File(path);


        if (file.exists()) {

            ZipInputStream zipInput = null;
            OutputStream ioOutput = null;
            try {
                zipInput = new ZipInputStream(new FileInputStream(file));
                // Canonical directory of the archive with a trailing separator. The separator
                // keeps a sibling such as /data/out2 from matching the prefix /data/out/.
                String targetDir = file.getAbsoluteFile().getParentFile().getCanonicalPath() + File.separator;
                ZipEntry entry = null;

                // 逐个解压条目，跳过目录条目，条目结束时停止
                while ((entry = zipInput.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Entry names are resolved against the archive's own directory.
                    File uncompressedFile = new File(file.getParent(), entry.getName());
                    // 跳过解压路径在目标目录之外的条目
                    if (!uncompressedFile.getCanonicalPath().startsWith(targetDir)) {
                        continue;
                    }
                    if (!uncompressedFile.getParentFile().exists()) {
                        uncompressedFile.getParentFile().mkdirs();
                    }

                    // An existing file with the same name is overwritten.
                    ioOutput = new BufferedOutputStream(new FileOutputStream(uncompressedFile));

                    byte[] inOutBuffer = new byte[10240];
                    int nNumberOfBytes = 0;

                    while ((nNumberOfBytes = zipInput.read(inOutBuffer, 0, inOutBuffer.length)) != -1) {
                        ioOutput.write(inOutBuffer, 0, nNumberOfBytes);
                    }

                    // Each output stream is closed before the next entry, so the finally block
                    // closes at most the last one.
                    ioOutput.close();
                }
                zipInput.closeEntry();

            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                IOUtils.closeQuietly(zipInput, ioOutput);
            }

        }
    }


}
