/*
 * Writes log lines to a file on a background thread and rolls the file by size. Callers format a
 * line and put it on a bounded queue. A writer thread started by the constructor takes batches off
 * that queue, appends each batch to the file, and after each write shifts files along a numbered
 * chain once the live file reaches the size limit. The queue and mDone are the state shared
 * between callers and the writer. close sets mDone, after which new messages are dropped and the
 * writer ends once the queue is empty.
 */
package com.obmevel.android.p1.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class FileAppender implements Appender {
    /**
     * Queue capacity; when it is full, writeLogMessage blocks in put until the writer takes lines
     * off.
     */
    public static final int MAX_QUEUE_SIZE = 256;
    public final String mFileSuffix;
    public final String mFilename;
    public final BlockingQueue<String> mLogQueue;
    public final String mLocalFilePath;
    public final String mLocalFileUrl;
    /**
     * Set only by close. Callers check it to drop new messages, and the writer checks it to stop
     * waiting and end its loop.
     */
    public boolean mDone = false;
    /**
     * Size in bytes (1 MiB) at or above which the live file is rolled after a write.
     */
    public long mMaxFileSize = 1048576;
    /**
     * Files kept, the live file included: index 0 is the live file and indexes 1 to count-1 are
     * rolled copies.
     */
    public int mMaxRollCount = 5;

    public FileAppender(String localFileUrl) {
        if (localFileUrl != null && localFileUrl.length() > 0) {
            this.mLocalFileUrl = localFileUrl;
            File file = new File(this.mLocalFileUrl);
            this.mLocalFilePath = new File(this.mLocalFileUrl).getParent();
            String fileName = file.getName();
            String fileSuffix = "";
            // Splits at the last dot, so 'app.log' gives mFilename 'app' and mFileSuffix '.log'. A
            // name without a dot keeps the whole name and an empty suffix; getRollFileName puts
            // the roll index between the two parts.
            int pos = fileName.lastIndexOf(".");
            if (pos < 0 || pos >= fileName.length()) {
                this.mFilename = fileName;
            } else {
                this.mFilename = fileName.substring(0, pos);
                fileSuffix = fileName.substring(pos);
            }
            this.mFileSuffix = fileSuffix;
            // Fair queue, so callers blocked on a full queue are served in arrival order.
            this.mLogQueue = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE, true);
            // The writer starts as soon as the appender is built and runs until close and an empty
            // queue.
            new Thread("file.logger.thread") {
                public void run() {
                    FileAppender.this.printLog("[" + getName() + "] logger thread start ...");
                    try {
                        // After close, lines still queued are written before the thread ends.
                        while (!FileAppender.this.mDone || !FileAppender.this.mLogQueue.isEmpty()) {
                            String log = FileAppender.this.pollLogMessages(this);
                            // An empty batch comes back when a wait ends with no lines, as on
                            // close or interruption, and nothing is written.
                            if (log != null && log.length() > 0) {
                                FileAppender.this.writeLogToFile(this, log);
                            }
                        }
                    } catch (Throwable th) {
                        // Any throwable ends the writer loop, so lines still queued after that are
                        // not written.
                        System.out.println("[FileAppender] [" + getName() + "] dump log msgs failed\n" + StackTracePrinter.getStackTrace(th));
                    }
                    FileAppender.this.printLog("[" + getName() + "] logger thread done ...");
                }
            }.start();
            return;
        }
        throw new IllegalArgumentException("empty local file url");
    }

    public void writeLogMessage(String category, String level, String content) {
        // Messages that arrive after close are dropped without notice.
        if (!this.mDone) {
            try {
                // After put, notifyAll wakes the writer if it waits on the queue monitor in
                // pollLogMessages.
                this.mLogQueue.put(formatLogLine(category, level, content));
                synchronized (this.mLogQueue) {
                    this.mLogQueue.notifyAll();
                }
            } catch (Exception ex) {
                // Covers interruption during put; the message is lost and only reported on
                // standard output.
                printLog("[" + category + "][" + level + "][" + content + "] put log failed: " + ex);
            }
        }
    }

    public void writeLogMessage(String category, String level, String content, Throwable throwable) {
        // The trace is joined to the content so message and trace form one queue entry and stay
        // together in the file.
        writeLogMessage(category, level, content + "\n" + StackTracePrinter.getStackTrace(throwable));
    }

    /**
     * Only reports the value; this appender filters nothing by level.
     */
    public void setLogLevel(int level) {
        printLog("[" + level + "] set log level ...");
    }

    public void close() {
        // Rejects further messages; the writer loop stops once the lines already queued are
        // written. notifyAll releases a writer that is waiting on an empty queue.
        this.mDone = true;
        synchronized (this.mLogQueue) {
            this.mLogQueue.notifyAll();
        }
    }

    public void setMaxFileSize(int maxFileSize) {
        // Values of 1024 or less are refused, and the previous limit stays in force.
        if (maxFileSize > 1024) {
            printLog("[" + maxFileSize + "] set max file size ...");
            this.mMaxFileSize = maxFileSize;
            return;
        }
        printLog("[" + maxFileSize + "] max file size must larger than 1024 ...");
    }

    public void setMaxRollCount(int maxRollCount) {
        // Zero or negative counts are refused, and the previous count stays.
        if (maxRollCount > 0) {
            printLog("[" + maxRollCount + "] set max roll count ...");
            this.mMaxRollCount = maxRollCount;
            return;
        }
        printLog("[" + maxRollCount + "] roll count must larger than 0 ...");
    }

    /**
     * Builds 'time level category content' ending in CRLF, with null category or content written
     * as 'null'.
     */
    public final String formatLogLine(String category, String level, String content) {
        StringBuilder sb = new StringBuilder(128);
        String time = "";
        try {
            // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
            // shared across calling threads. On failure the time stays empty and the line starts
            // with a space.
            time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        } catch (Exception e) {
        }
        sb.append(time).append(" ");
        // INFO and WARN get a trailing space to match the width of ERROR and DEBUG. For example,
        // level 'INFO', category 'net' and content 'ok' give '<time> INFO  net ok' plus CRLF.
        // Other levels pass through unchanged.
        if (level == null) {
            level = "NA ";
        } else if ("INFO".equals(level)) {
            level = "INFO ";
        } else if ("WARN".equals(level)) {
            level = "WARN ";
        }
        sb.append(level).append(" ");
        sb.append(category == null ? "null" : category).append(" ");
        if (content == null) {
            content = "null";
        }
        return sb.append(content).append("\r\n").toString();
    }

    /**
     * Blocks on the queue monitor while the queue is empty and the appender open, checking both
     * inside the monitor so no notify is missed. writeLogMessage and close call notifyAll to wake
     * it. After waking, it drains lines until the queue is empty, the batch passes 2048 chars, or
     * the appender is closed.
     */
    public final String pollLogMessages(Thread thread) {
        StringBuilder sb = new StringBuilder(256);
        // This first poll does not block: a waiting line starts the batch. If no line is waiting,
        // the thread waits for a notify and then drains.
        String log = this.mLogQueue.poll();
        if (log == null) {
            try {
                synchronized (this.mLogQueue) {
                    while (this.mLogQueue.isEmpty() && !this.mDone) {
                        this.mLogQueue.wait();
                    }
                }
            } catch (InterruptedException ex) {
                // After an interruption it goes on to drain whatever is queued, possibly nothing,
                // and the run loop calls again.
                printLog("[" + thread.getName() + "] poll failed: " + ex);
            }
        } else {
            sb.append(log);
        }
        // After close this loop is skipped, so each remaining line leaves in its own call and its
        // own file write until the run loop sees an empty queue.
        while (!this.mDone) {
            String line = this.mLogQueue.poll();
            if (line == null) {
                break;
            }
            sb.append(line);
            // The limit is checked after appending, so a batch can pass 2048 chars by up to one
            // line.
            if (sb.length() > 2048) {
                break;
            }
        }
        return sb.toString();
    }

    public final void writeLogToFile(Thread thread, String log) {
        FileOutputStream fos = null;
        try {
            // The file is opened in append mode for each batch and closed in finally before any
            // rolling starts.
            fos = openLogFile();
            if (fos != null) {
                fos.write(log.getBytes("UTF-8"));
                fos.flush();
            }
        } catch (Exception ex) {
            printLog("[" + thread.getName() + "][" + this.mLocalFileUrl + "] write log failed: " + ex);
        } finally {
            closeStream(fos);
        }
        // Size is checked after every batch. length() is 0 for a missing file, so a file that was
        // never created does not roll.
        File logFile = new File(this.mLocalFileUrl);
        if (logFile.length() >= this.mMaxFileSize) {
            printLog("[" + thread.getName() + "] file(" + logFile.length() + ") beyond maxFileSize(" + this.mMaxFileSize + "), will roll log files");
            if (this.mMaxRollCount > 0) {
                // With count 5 this deletes app.4.log. With count 1 it is the live file itself,
                // which is deleted and nothing is renamed.
                String lastRollFile = getRollFileName(this.mMaxRollCount - 1);
                File file = new File(lastRollFile);
                if (file.exists()) {
                    printLog("[" + lastRollFile + "] delete file");
                    file.delete();
                }
                if (this.mMaxRollCount > 1) {
                    // Goes from the highest index down so each target name has just been freed.
                    // With count 5: app.3→app.4, app.2→app.3, app.1→app.2, then app.log→app.1.log.
                    // That leaves no live file until the next write creates one.
                    for (int i = this.mMaxRollCount - 2; i >= 0; i--) {
                        String rollFile = getRollFileName(i);
                        String newRollFile = getRollFileName(i + 1);
                        file = new File(rollFile);
                        if (file.exists()) {
                            printLog("file(" + rollFile + ") rename to file(" + newRollFile + ")");
                            file.renameTo(new File(newRollFile));
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates missing parent folders and the file, then opens it for appending. It returns null on
     * failure, and writeLogToFile then skips the batch.
     */
    public final FileOutputStream openLogFile() {
        try {
            File logFile = new File(this.mLocalFileUrl);
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // exists is checked again because the result of createNewFile is ignored.
            if (logFile.exists()) {
                return new FileOutputStream(logFile, true);
            }
            printLog("[" + this.mLocalFileUrl + "] create file failed ...");
            return null;
        } catch (IOException e) {
            printLog("[" + this.mLocalFileUrl + "] open file failed: " + e);
            return null;
        }
    }

    /**
     * Index 0 gives the live file path. Index n inserts '.n' before the suffix, so path
     * '/data/logs', name 'app', index 2 and suffix '.log' give '/data/logs/app.2.log'. A separator
     * is added only when the path does not already end with one.
     */
    public final String getRollFileName(int rollIndex) {
        String rollName = rollIndex > 0 ? ("." + rollIndex) : "";
        StringBuilder sb = new StringBuilder();
        sb.append(this.mLocalFilePath);
        sb.append(this.mLocalFilePath.endsWith(File.separator) ? "" : File.separator);
        sb.append(this.mFilename);
        sb.append(rollName);
        sb.append(this.mFileSuffix);
        return sb.toString();
    }

    /**
     * Accepts null. A failed close is only printed.
     */
    public final void closeStream(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ex) {
                printLog("[" + this.mLocalFileUrl + "] close file failed: " + ex);
            }
        }
    }

    /**
     * Reports to standard output, not the log file, so the appender's own messages never go back
     * into the queue.
     */
    public final void printLog(String log) {
        System.out.println("[FileAppender] " + log);
    }
}
