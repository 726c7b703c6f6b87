/*
 * Contract for log sinks: level-tagged logging, single or batched appends, flush and close.
 */
package com.evrovan.teemo.log.lib;

import java.util.List;

public interface Logger {
    void log(final int level, final String msg);

    void append(final String message);

    void append(final List<String> events);

    void flush();

    void close();
}
