package com.evrovan.upd.x1.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The phone's video hardware and decoder (robolectric.properties), with this machine's ffprobe and ffmpeg
 * (Debian's ffmpeg package) reading the video files as a phone's decoder reads them. The recorder records
 * the video the run gives (DATA/camera.mp4, DATA the system property phone.data) to the file it is given
 * (with none it writes nothing, as Robolectric's); the retriever gives a video file's width, height, length
 * and its frames; a video view prepares the video it is given (its length read from the file).
 */
public final class PhoneVideo {
    private PhoneVideo() {
    }

    /** The video file's width, height and length (ms) as ffprobe reads them, or null where it reads no video. */
    static int[] probe(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", path)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String[] out = new String(process.getInputStream().readAllBytes(), "ISO-8859-1").trim().split("\\s+");
            return new int[]{Integer.parseInt(out[0]), Integer.parseInt(out[1]), (int) Math.round(Double.parseDouble(out[2]) * 1000)};
        } catch (IOException | RuntimeException e) { // no video (or a picture, which has no length)
            return null;
        }
    }

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            File video = new File(String.valueOf(System.getProperty("phone.data")), "camera.mp4");
            if (video.isFile() && getOutputPath() != null) {
                try {
                    Files.copy(video.toPath(), new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            this.path = path;
        }

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            super.setDataSource(context, uri);
            path = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : null;
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            int[] video = path == null ? null : probe(path);
            int key = keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? 0
                    : keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? 1
                    : keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? 2 : -1;
            return video == null || key < 0 ? super.extractMetadata(keyCode) : String.valueOf(video[key]);
        }

        /** The frame shown at timeUs (the first one for a negative time), as a PNG from ffmpeg; null past the end. */
        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            if (path == null) {
                return super.getFrameAtTime(timeUs, option);
            }
            try {
                Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", Math.max(timeUs, 0) + "us",
                        "-i", path, "-frames:v", "1", "-f", "image2pipe", "-c:v", "png", "-")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                byte[] png = process.getInputStream().readAllBytes();
                return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Implements(VideoView.class)
    public static class Player extends ShadowVideoView {
        /** A video it can read is prepared (onPrepared, on the main looper) with its length. */
        @Implementation
        @Override
        protected void setVideoPath(String path) {
            super.setVideoPath(path);
            int[] video = probe(path);
            if (video != null) {
                setDuration(video[2]);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (getOnPreparedListener() != null) {
                        getOnPreparedListener().onPrepared(new MediaPlayer());
                    }
                });
            }
        }
    }
}
