/*
 * Receives one log record as a level, a tag and message text.
 */
package com.alvanex.core.sink;

public interface LogSink {
    void write(int level, String tag, String msg);
}
