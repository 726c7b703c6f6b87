/*
 * Checked exception holding only a message string and no other state.
 */
package com.evrovan.upd.x1.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
