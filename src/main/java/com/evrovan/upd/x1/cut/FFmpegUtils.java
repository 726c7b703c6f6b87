package com.evrovan.upd.x1.cut;

import android.content.Context;

import com.evrovan.upd.x1.libffmpeg.ExecuteBinaryResponseHandler;
import com.evrovan.upd.x1.libffmpeg.FFmpeg;
import com.evrovan.upd.x1.libffmpeg.LoadBinaryResponseHandler;
import com.evrovan.upd.x1.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.evrovan.upd.x1.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * Video compression with the ffmpeg binary; results go to the handler.
 */
public class FFmpegUtils {

    /** Re-encodes srcPath into a smaller H.264 file at destPath. */
    public static void compress(Context context, final String srcPath, final String destPath, final ExecuteBinaryResponseHandler handler) {
        final FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    String[] command = {"-y", "-i", srcPath, "-vcodec", "libx264", "-preset", "ultrafast",
                            "-crf", "28", "-acodec", "copy", destPath};
                    try {
                        ffmpeg.execute(command, handler);
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        handler.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure() {
                    handler.onFailure("ffmpeg binary not loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            handler.onFailure(e.getMessage());
        }
    }
}
