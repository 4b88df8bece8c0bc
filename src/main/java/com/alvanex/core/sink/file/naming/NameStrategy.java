/*
 * Maps a timestamp to a log file name. usesDate says whether that name can change over time.
 */
package com.alvanex.core.sink.file.naming;

public interface NameStrategy {

    String nameFor(long timestamp);

    boolean usesDate();
}
