package com.alvanex.core.format;

/** Turns one log entry into the text a sink writes (the caller appends it as is, line end included). */
public interface LogFormatter {

    CharSequence format(long timestamp, int level, String tag, String msg);
}
