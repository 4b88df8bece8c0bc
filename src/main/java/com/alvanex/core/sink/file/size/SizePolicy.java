package com.alvanex.core.sink.file.size;

import java.io.File;

/** Whether a log file has grown too large, so that the sink starts a new one. */
public interface SizePolicy {

    boolean exceeds(File file);
}
