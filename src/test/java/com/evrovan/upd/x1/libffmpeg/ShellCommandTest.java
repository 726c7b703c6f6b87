package com.evrovan.upd.x1.libffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShellCommandTest {

    /** A command that writes more than a pipe holds before it exits ends, and its whole output is returned. */
    @Test(timeout = 10000)
    public void bigOutputDoesNotHoldTheCommand() {
        CommandResult result = new ShellCommand().runWaitFor(new String[]{"sh", "-c", "head -c 300000 /dev/zero | tr '\\0' a"});
        assertTrue(result.success);
        assertEquals(300001, result.output.length()); // the 300000 a's as one line, with its line end
    }
}
