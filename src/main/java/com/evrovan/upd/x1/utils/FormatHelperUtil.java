package com.evrovan.upd.x1.utils;

import java.util.Locale;

/**
 * Text for play times, titles and sizes.
 */
public class FormatHelperUtil {

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds as a length in words: "3分20秒", "45秒".
     */
    public static String formatLength(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return seconds >= 60 ? seconds / 60 + "分" + (seconds % 60 > 0 ? seconds % 60 + "秒" : "") : seconds + "秒";
    }

    /**
     * The title cut to maxLength characters, with "..." when it was longer.
     */
    public static String formatTitle(String title, int maxLength) {
        if (title == null || title.length() <= maxLength) {
            return title;
        }
        return title.substring(0, maxLength) + "...";
    }

    /**
     * Bytes as "512B", "1.5K", "2.3M" or "1.1G".
     */
    public static String formatSize(long bytes) {
        if (bytes >= 1L << 30) {
            return String.format(Locale.US, "%.1fG", bytes / (float) (1L << 30));
        } else if (bytes >= 1L << 20) {
            return String.format(Locale.US, "%.1fM", bytes / (float) (1L << 20));
        } else if (bytes >= 1L << 10) {
            return String.format(Locale.US, "%.1fK", bytes / (float) (1L << 10));
        }
        return bytes + "B";
    }
}
