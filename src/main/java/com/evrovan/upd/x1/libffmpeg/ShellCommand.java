package com.evrovan.upd.x1.libffmpeg;

import java.io.IOException;

class ShellCommand {

    /**
     * Returns null when exec() throws IOException, so callers must check the result.
     */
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
        Process process = run(cmds);
        Integer exitValue = null;
        try {
            if (process != null) {
                // Blocks until the process exits. Output is read from stdout on success and from
                // stderr otherwise.
                exitValue = process.waitFor();
                output = CommandResult.success(exitValue)
                        ? Util.convertInputStreamToString(process.getInputStream())
                        : Util.convertInputStreamToString(process.getErrorStream());
            }
        } catch (InterruptedException e) {
            Log.e("Interrupt exception", e);
        } finally {
            // Runs on every path, including when process is null.
            Util.destroyProcess(process);
        }
        // exitValue stays null if the process never started or the wait was interrupted.
        return new CommandResult(CommandResult.success(exitValue), output);
    }

}
