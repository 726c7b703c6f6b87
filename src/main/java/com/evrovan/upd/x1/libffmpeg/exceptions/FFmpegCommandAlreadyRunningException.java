/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.evrovan.upd.x1.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
