/*
 * Appends log text to one file and, before each write, checks whether the formatted day has
 * changed; if it has, the file is renamed to the previous day's dated name and the plain name is
 * reopened in append mode. activateOptions must run before any write: it builds sdf from
 * datePattern, archives a file left by an earlier run under its last-modified day, and seeds
 * scheduledFilename with a sentinel. Both subAppend overloads call rollOver first, so rolling
 * happens on writes, not on a timer.
 */
package com.evrovan.teemo.log;

import com.evrovan.teemo.log.lib.FileAppender;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DailyRollingFileAppender extends FileAppender {
    /**
     * Sentinel day suffix: while scheduledFilename ends with it, rollOver adopts today's name
     * instead of renaming.
     */
    public static final String STARTING_UP_TIME = "2017-01-01";

    private String datePattern = "'.'yyyy-MM-dd";
    private String scheduledFilename;
    private long nextCheck = System.currentTimeMillis() - 1;
    SimpleDateFormat sdf;

    public DailyRollingFileAppender() {}

    public DailyRollingFileAppender(String filename, String datePattern) throws IOException {
        super(filename, true);
        this.datePattern = datePattern;
        activateOptions();
    }

    public void setDatePattern(String datePattern) {
        this.datePattern = datePattern;
    }

    public String getDatePattern() {
        return datePattern;
    }

    @Override
    public void activateOptions() {
        if (datePattern != null && fileName != null) {
            sdf = new SimpleDateFormat(datePattern);
            File file = new File(fileName);
            if (file.exists()) {
                // Example: log_a.tm last modified on day D is moved to log_a.tm.D, which keeps a
                // previous run's lines under the day they were written.
                String newFileName = fileName + sdf.format(new Date(file.lastModified()));
                renameFile(fileName, newFileName);
            }
            scheduledFilename = fileName + "." + STARTING_UP_TIME;
        } else {
            Loge("Either File or DatePattern options are not set for appender [" + name + "].");
        }
        super.activateOptions();
    }

    void renameFile(String sourceFile, String targetFile) {
        // If the target name is taken, append _1, _2, ... until a free name is found.
        try {
            File old = new File(targetFile);
            int count = 0;
            File old2 = old;
            // Probes target, target_1, target_2, ... and uses the first name not on disk, so no
            // existing archive is overwritten.
            while (old2.exists()) {
                old2 = new File(targetFile + "_" + (++count));
            }
            old = old2;
            File target = new File(sourceFile);
            if (target.renameTo(old)) {
                Log(sourceFile + " ->>> " + targetFile);
            } else {
                Loge("Failed to rename [" + sourceFile + "] to [" + targetFile + "].");
            }
        } catch (Exception e) {
            Log(e.getMessage(), e);
        }
    }

    void rollOver() throws IOException {
        if (datePattern == null) {
            Loge("datePattern is null");
            return;
        }
        final long n = System.currentTimeMillis();
        nextCheck = n;

        final String datedFilename = fileName + sdf.format(nextCheck);
        // Keeps the current file on the first call after activation, on the same day as before, or
        // when today's name itself ends with the sentinel. It returns only if the live file still
        // exists; otherwise the rename and reopen below recreate it.
        if (scheduledFilename.endsWith(STARTING_UP_TIME) || datedFilename.endsWith(STARTING_UP_TIME)
                || scheduledFilename.equals(datedFilename)) {
            scheduledFilename = datedFilename;
            if (new File(fileName).exists()) {
                return;
            }
        }
        Loge("2 scheduledFilename:" + scheduledFilename + ",datedFilename:" + datedFilename);
        this.reset();

        // close current file and rename it to the scheduled dated name
        renameFile(fileName, scheduledFilename);

        try {
            this.setFile(fileName, true, bufferedIO, bufferSize);
        } catch (IOException e) {
            Loge("setFile(" + fileName + ", true) call failed.");
        }

        // Example: scheduled log_a.tm.D1 and today D2 means the D1 lines now sit in log_a.tm.D1,
        // and the reopened log_a.tm belongs to D2.
        scheduledFilename = datedFilename;
    }

    /**
     * Rolls the file over if needed before appending.
     *
     * @param log
     */
    @Override
    protected void subAppend (String log) {
        try {
            // A roll-over failure never blocks the write; for InterruptedIOException the interrupt
            // flag is restored.
            this.rollOver();
        } catch(java.io.IOException ioe) {
            if (ioe instanceof java.io.InterruptedIOException) {
                Thread.currentThread().interrupt();
            }
            Log("rollOver() failed.", ioe);
        }

        try {
            // Write failures are printed and swallowed, so appending never throws to the caller.
            super.subAppend(log);
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void subAppend(List<String> logs) {
        try {
            this.rollOver();
        } catch(java.io.IOException ioe) {
            if (ioe instanceof java.io.InterruptedIOException) {
                Thread.currentThread().interrupt();
            }
            Log("rollOver() failed.", ioe);
        }

        try {
            super.subAppend(logs);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
