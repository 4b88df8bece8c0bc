/*
 * Turns each write call into a queued entry, and a single background worker thread turns that
 * entry into a line in a file under dir. The public write stamps the time, starts the worker if it
 * is not running, and enqueues the entry. The worker loop then calls the private write. That
 * method picks the file name from the name strategy, switches files and cleans up old ones when
 * the name changes, moves an oversized file aside to a .bak copy, then formats and appends. The
 * open file lives in currentFile, which the worker loop reads and changes. Every Builder field
 * except dir must be set, because each is used without a null check.
 */
package com.alvanex.core.sink.file;

import com.alvanex.core.format.LogFormatter;
import com.alvanex.core.sink.LogSink;
import com.alvanex.core.sink.file.clean.AgePolicy;
import com.alvanex.core.sink.file.naming.NameStrategy;
import com.alvanex.core.sink.file.size.SizePolicy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class FileLogSink implements LogSink {

    /**
     * Collects the settings that the constructor copies once, so changing a Builder afterwards
     * does not affect a sink already built.
     */
    public static final class Builder {

        String dir;

        public NameStrategy nameStrategy;

        public SizePolicy sizePolicy;

        public AgePolicy agePolicy;

        public LogFormatter formatter;

        public Builder(String dir) {
            this.dir = dir;
        }
    }

    /**
     * One queued record. The timestamp is taken in the caller's thread, so the formatted time is
     * the time of the call, not of the disk write.
     */
    static final class LogEntry {

        long timestamp;
        int level;
        String tag;
        String message;

        LogEntry(long timestamp, int level, String tag, String message) {
            this.timestamp = timestamp;
            this.level = level;
            this.tag = tag;
            this.message = message;
        }
    }

    final class CurrentFile {

        BufferedWriter writer;
        String fileName;
        File file;

        /**
         * Points at dir/fileName, creates missing parent directories and the file, then opens it
         * in append mode so earlier lines are kept. On failure it prints the trace, clears
         * fileName and file, and returns false, so the caller skips the entry.
         */
        final boolean open(String fileName) {
            this.fileName = fileName;
            this.file = new File(dir, fileName);
            if (!file.exists()) {
                try {
                    File pf = file.getParentFile();
                    if (!pf.exists()) {
                        pf.mkdirs();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    this.fileName = null;
                    this.file = null;
                    return false;
                }
            }
            try {
                FileWriter fw = new FileWriter(file, true);
                writer = new BufferedWriter(fw);
            } catch (Exception e) {
                e.printStackTrace();
                this.fileName = null;
                this.file = null;
                return false;
            }
            return true;
        }

        /**
         * Clears writer, fileName and file in finally even when close throws, so the next write
         * sees no open file and opens one again. Returns false only on that failure.
         */
        final boolean close() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    writer = null;
                    fileName = null;
                    file = null;
                }
            }
            return true;
        }

        final void append(String log) {
            try {
                writer.write(log);
                writer.newLine();
                // Flushing after each line hands it to the file before the next entry is taken, at
                // the cost of one write per entry.
                writer.flush();
            } catch (IOException e) {
                // a line that fails to write is dropped
            }
        }
    }

    /**
     * Runs the consumer loop on its own thread. The queue's capacity is Integer.MAX_VALUE, so
     * producers in practice never wait for the disk.
     */
    final class WriteWorker implements Runnable {

        volatile boolean running;
        BlockingQueue<LogEntry> queue = new LinkedBlockingQueue<LogEntry>();

        final boolean isRunning() {
            synchronized (this) {
                return running;
            }
        }

        /**
         * Starts the thread before setting running. Both happen under this lock, which isRunning
         * also takes, so a caller never sees the flag change halfway.
         */
        final void schedule() {
            synchronized (this) {
                new Thread(this).start();
                running = true;
            }
        }

        /**
         * put waits only when the queue is full. If the calling thread is interrupted, the entry
         * is dropped after the trace is printed.
         */
        final void offer(long timestamp, int level, String tag, String message) {
            try {
                queue.put(new LogEntry(timestamp, level, tag, message));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void run() {
            try {
                for (; ; ) {
                    LogEntry e = queue.take();
                    if (e == null) {
                        return;
                    }
                    write(e.timestamp, e.level, e.tag, e.message);
                }
            } catch (InterruptedException | RuntimeException e) {
                // the worker ends and the next write starts a new one
                e.printStackTrace();
                // A RuntimeException here includes the IllegalArgumentException thrown for an
                // empty file name. Clearing running under the lock lets the next public write
                // start a fresh thread, and that thread drains the entries still left in the same
                // queue.
                synchronized (this) {
                    running = false;
                }
            }
        }
    }

    final String dir;
    final NameStrategy nameStrategy;
    final SizePolicy sizePolicy;
    private final AgePolicy agePolicy;

    LogFormatter formatter;

    CurrentFile currentFile;

    private volatile WriteWorker worker;

    /**
     * Copies every Builder field and creates the worker, but no thread starts until the first
     * write.
     */
    public FileLogSink(Builder builder) {
        dir = builder.dir;
        nameStrategy = builder.nameStrategy;
        sizePolicy = builder.sizePolicy;
        agePolicy = builder.agePolicy;
        formatter = builder.formatter;

        currentFile = new CurrentFile();
        worker = new WriteWorker();

        // create the log directory if it does not exist
        File df = new File(dir);
        if (!df.exists()) {
            df.mkdirs();
        }
    }

    @Override
    public final void write(int level, String tag, String msg) {
        long now = System.currentTimeMillis();
        // checked and started under the worker's lock, so two first writers start one thread
        synchronized (worker) {
            if (!worker.isRunning()) {
                worker.schedule();
            }
        }
        worker.offer(now, level, tag, msg);
    }

    /**
     * Runs on the worker thread. It returns without writing when a file cannot be opened, so that
     * entry is lost but the loop goes on.
     */
    private void write(long timestamp, int level, String tag, String msg) {
        // switch files when the generated name changes
        String file = currentFile.fileName;
        // With a fixed name, the strategy is asked only while no file is open. With a date-based
        // name, it is asked for every entry, using the worker's current time rather than the
        // entry's timestamp. For example, when the daily name changes, the old file is closed,
        // cleanUp runs and the new name is opened.
        if (file == null || nameStrategy.usesDate()) {
            String newFile = nameStrategy.nameFor(System.currentTimeMillis());
            if (newFile == null || newFile.trim().length() == 0) {
                throw new IllegalArgumentException("File name should not be empty.");
            }

            if (!newFile.equals(file)) {
                if (currentFile.writer != null) {
                    currentFile.close();
                }
                cleanUp();
                if (!currentFile.open(newFile)) {
                    return;
                }
                file = newFile;
            }
        }

        File oldFile = currentFile.file;
        // Checked on every entry before writing, so the entry that finds the file over the limit
        // goes into a fresh file. With MaxSizePolicy, once the file grows past 1,048,576 bytes it
        // is renamed to name.bak, replacing any earlier .bak, and an empty file with the same name
        // is opened. Only one backup per name is kept.
        if (sizePolicy.exceeds(oldFile)) {
            currentFile.close();
            File targetFile = new File(dir, file + ".bak");
            if (targetFile.exists()) {
                targetFile.delete();
            }
            oldFile.renameTo(targetFile);

            if (!currentFile.open(file)) {
                return;
            }
        }

        String logStr = formatter.format(timestamp, level, tag, msg).toString();
        currentFile.append(logStr);
    }

    /**
     * Deletes every entry in dir that the age policy marks expired, .bak files included. listFiles
     * gives null when dir cannot be listed, and then nothing happens. It runs only when the file
     * name changes, before the new file is opened.
     */
    final void cleanUp() {
        File[] fs = new File(dir).listFiles();
        if (fs == null) {
            return;
        }
        for (File f : fs) {
            if (agePolicy.isExpired(f)) {
                f.delete();
            }
        }
    }
}
