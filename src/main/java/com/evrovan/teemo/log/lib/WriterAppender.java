/*
 * Writes log lines to a Writer through a QuietWriter, adding one line per message. It writes a
 * START banner when a writer is installed and a FOOTER banner when the appender is closed.
 * setWriter closes the current writer through reset and close before installing the new one, so
 * each output is bracketed by a header and a footer. With immediateFlush true, the default, every
 * append flushes. log ignores the level and appends the message text.
 */
package com.evrovan.teemo.log.lib;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public class WriterAppender extends AppenderSkeleton {

    /**
     * 使用的写入器
     */
    protected QuietWriter qw;


    /**
     * Immediate flush means that the underlying writer
     * will be flushed at the end of each append operation. Immediate
     * flush is slower but ensures that each append request is actually
     * written.
     */
    protected boolean immediateFlush = true;

    /**
     * 编码
     */
    protected String encoding;

    /**
        默认构造方法
     */
    public WriterAppender() {
    }

    /**
     * Instantiate a WriterAppender and set the output destination to
     * <code>writer</code>.
     */
    public WriterAppender(Writer writer) {
        setWriter(writer);
    }

    /**
     * Instantiate a WriterAppender and set the output destination to a
     * new {@link OutputStreamWriter} wrapping <code>stream</code>.
     *
     * @param stream An output stream.
     */
    public WriterAppender(OutputStream stream) {
        // The OutputStreamWriter made here uses the platform default charset. The encoding field
        // is not consulted on this path.
        this(new OutputStreamWriter(stream));
    }

    /**
     * 设置是否每次写入后立即刷新
     */
    public void setImmediateFlush(boolean value) {
        immediateFlush = value;
    }

    /**
     * 获取当前的刷新策略
     */
    public boolean getImmediateFlush() {
        return immediateFlush;
    }

    /**
     * 写入后是否需要刷新
     */
    protected boolean shouldFlush() {
        return immediateFlush;
    }

    /**
     * 刷新写入器
     */
    public void flush() {
        // The null check makes flush do nothing before setWriter or after close. Failures are
        // logged through Log and not rethrown.
        if (qw != null) {
            try {
                qw.flush();
            } catch (Exception e) {
                Log(e.getMessage(), e);
            }
        }
    }

    /**
     * 写入结尾并关闭IO流
     */
    public synchronized void close() {
        // The footer must be written first, because closeWriter sets qw to null and writeFooter
        // skips a null writer.
        writeFooter();
        closeWriter();
    }

    /**
     * 关闭流方法
     */
    protected void closeWriter() {
        if (qw != null) {
            try {
                qw.close();
            } catch (IOException e) {
                // Restores the thread's interrupt status, which the InterruptedIOException
                // consumed.
                if (e instanceof InterruptedIOException) {
                    Thread.currentThread().interrupt();
                }
                Log(e.getMessage(), e);
            }
        }
        // qw is cleared even when close failed. Later flush, footer and close calls then become
        // no-ops.
        qw = null;
    }

    /**
     * Creates and opens the encoded <code>Writer</code>.
     *
     */
    protected OutputStreamWriter createWriter(OutputStream os) {
        OutputStreamWriter retval = null;

        // When the encoding is null or the OutputStreamWriter constructor throws for it, the
        // writer falls back to the platform default charset.
        String encoding = getEncoding();
        if (encoding != null) {
            try {
                retval = new OutputStreamWriter(os, encoding);
            } catch (IOException e) {
                if (e instanceof InterruptedIOException) {
                    Thread.currentThread().interrupt();
                }
                Log(e.getMessage(), e);
            }
        }
        if (retval == null) {
            retval = new OutputStreamWriter(os);
        }
        return retval;
    }


    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    /**
         关闭原有写入器，并设置新的内容输出流
     */
    public synchronized void setWriter(Writer writer) {
        // Closes any current writer, writing its footer first. On the first call qw is null, so
        // nothing is written or closed.
        reset();
        qw = new QuietWriter(writer);
        closed = false;
        // Runs after qw is assigned, because writeHeader skips a null writer.
        writeHeader();
    }

    @Override
    public void log(int level, String msg) {
        append(msg);
    }

    @Override
    public void append(String message) {
        subAppend(message);
    }

    @Override
    public void append(List<String> events) {
        subAppend(events);
    }

    protected void subAppend(String message) {
        if (message == null) {
            return;
        }
        // Writes to the writer installed by setWriter. Each message gets a trailing newline, so
        // one message is one line.
        qw.write(message + "\n");

        if (shouldFlush()) {
            qw.flush();
        }
    }

    /**
     * Null entries are skipped. A single flush happens after the whole batch, even when the list
     * is null.
     */
    protected void subAppend(List<String> events) {
        if (events != null) {
            for (String event : events) {
                if (event == null) {
                    continue;
                }
                qw.write(event + "\n");
            }
        }
        if (shouldFlush()) {
            qw.flush();
        }
    }

    @Override
    public void activateOptions() {
    }

    public boolean requiresLayout() {
        return true;
    }

    protected void reset() {
        close();
    }

    protected void writeFooter() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n")
                .append("====================FOOTER==========================")
                .append("\n");
        if (qw != null) {
            qw.write(builder.toString());
        }
    }

    protected void writeHeader() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n")
                .append("====================START==========================")
                .append("\n");
        if (qw != null) {
            qw.write(builder.toString());
        }
    }
}
