package com.evrovan.upd.x1.videocall.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流操作
 */
public class IOUtils {

    /**
     * 依次关闭，忽略 null 和关闭时的异常
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
