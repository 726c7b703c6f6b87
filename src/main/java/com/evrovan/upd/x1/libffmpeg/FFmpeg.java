package com.evrovan.upd.x1.libffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import com.evrovan.upd.x1.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.evrovan.upd.x1.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the ffmpeg program of the machine. loadBinary() looks for an executable "ffmpeg" on the
 * PATH; execute() runs it with the given arguments, one command at a time, reporting each line
 * ffmpeg prints on stderr as progress.
 */
public class FFmpeg {

    private static FFmpeg instance = null;

    private final ShellCommand shellCommand = new ShellCommand();
    private String ffmpegPath;
    private FFmpegExecuteAsyncTask executeTask;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        String path = System.getenv("PATH");
        if (path == null) {
            throw new FFmpegNotSupportedException("no PATH to look for ffmpeg");
        }
        handler.onStart();
        ffmpegPath = null;
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                ffmpegPath = file.getAbsolutePath();
                break;
            }
        }
        if (ffmpegPath != null) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    public void execute(String[] cmd, FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        if (cmd.length == 0) {
            throw new IllegalArgumentException("shell command cannot be empty");
        }
        String[] command = new String[cmd.length + 1];
        command[0] = ffmpegPath != null ? ffmpegPath : "ffmpeg";
        System.arraycopy(cmd, 0, command, 1, cmd.length);
        executeTask = new FFmpegExecuteAsyncTask(command, handler);
        executeTask.execute();
    }

    public boolean isFFmpegCommandRunning() {
        return executeTask != null && !executeTask.isProcessCompleted();
    }

    public boolean killRunningProcesses() {
        if (executeTask != null) {
            boolean running = !executeTask.isProcessCompleted();
            executeTask.cancel(true);
            Util.destroyProcess(executeTask.process);
            executeTask = null;
            return running;
        }
        return false;
    }

    private class FFmpegExecuteAsyncTask extends AsyncTask<Void, String, CommandResult> {

        private final String[] cmd;
        private final FFmpegExecuteResponseHandler handler;
        private Process process;
        private boolean finished;

        FFmpegExecuteAsyncTask(String[] cmd, FFmpegExecuteResponseHandler handler) {
            this.cmd = cmd;
            this.handler = handler;
        }

        boolean isProcessCompleted() {
            return finished || (process != null && Util.isProcessCompleted(process));
        }

        @Override
        protected void onPreExecute() {
            if (handler != null) {
                handler.onStart();
            }
        }

        @Override
        protected CommandResult doInBackground(Void... params) {
            process = shellCommand.run(cmd);
            if (process == null) {
                return new CommandResult(false, "cannot run " + cmd[0]);
            }
            StringBuilder output = new StringBuilder();
            try {
                // ffmpeg reports its progress on stderr
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while (!isCancelled() && (line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    publishProgress(line);
                }
                return new CommandResult(CommandResult.success(process.waitFor()), output.toString());
            } catch (IOException e) {
                Log.e(e);
            } catch (InterruptedException e) {
                Log.e(e);
            } finally {
                Util.destroyProcess(process);
            }
            return new CommandResult(false, output.toString());
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (values != null && values[0] != null && handler != null) {
                handler.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(CommandResult commandResult) {
            finished = true;
            if (handler != null) {
                if (commandResult.success) {
                    handler.onSuccess(commandResult.output);
                } else {
                    handler.onFailure(commandResult.output);
                }
                handler.onFinish();
            }
        }
    }
}
