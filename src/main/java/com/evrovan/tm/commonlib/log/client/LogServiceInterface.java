/*
 * Contract for sending plain log lines, ANR records and crashes with their throwable, and for
 * flushing buffered logs.
 */
package com.evrovan.tm.commonlib.log.client;

public interface LogServiceInterface {
    void logu(int level, int type, String logBody);

    void flushLog();

    void anr(int level, int type, String anrBody);

    void crash(int level, int type, String crashBody, Throwable throwable);
}
