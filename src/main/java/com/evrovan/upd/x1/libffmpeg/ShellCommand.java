/*
 * Runs an external command through Runtime.exec. run only starts the process and returns null on
 * IOException. runWaitFor starts it, reads its output, waits for exit and wraps the outcome in a
 * CommandResult.
 */
package com.evrovan.upd.x1.libffmpeg;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class ShellCommand {

    Process run(String[] cmds) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmds);
        } catch (IOException e) {
            Log.e("Exception while trying to run: " + cmds, e);
        }
        return process;
    }

    CommandResult runWaitFor(String[] cmds) {
        String output = null;
        final Process process = run(cmds);
        // Stays null if the process never started or waiting was interrupted, and is passed to
        // CommandResult.success as is.
        Integer exitValue = null;
        try {
            if (process != null) {
                // Both streams are drained while the process runs (stderr on its own thread), so a
                // full pipe cannot block it. Output is stdout on success and stderr otherwise.
                FutureTask<String> errorOutput = new FutureTask<String>(new Callable<String>() {
                    @Override
                    public String call() {
                        return Util.convertInputStreamToString(process.getErrorStream());
                    }
                });
                new Thread(errorOutput).start();
                String standardOutput = Util.convertInputStreamToString(process.getInputStream());
                exitValue = process.waitFor();
                // errorOutput.get blocks until the stderr thread has read to the end of that
                // stream.
                output = CommandResult.success(exitValue) ? standardOutput : errorOutput.get();
            }
        } catch (InterruptedException e) {
            Log.e("Interrupt exception", e);
        } catch (ExecutionException e) {
            Log.e("Exception while reading the error output", e);
        } finally {
            // Called on every path, even when process is null or an exception was caught.
            Util.destroyProcess(process);
        }
        return new CommandResult(CommandResult.success(exitValue), output);
    }

}
