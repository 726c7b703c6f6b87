package com.evrovan.upd.x1.libffmpeg;

/**
 * Outcome of a finished command: whether it exited with 0, and its output.
 */
class CommandResult {
    final String output;
    final boolean success;

    CommandResult(boolean success, String output) {
        this.success = success;
        this.output = output;
    }

    static boolean success(Integer exitValue) {
        return exitValue != null && exitValue == 0;
    }
}
