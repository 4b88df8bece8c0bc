/*
 * Reports a file as too large once it exceeds 1,048,576 bytes (1 MiB).
 */
package com.alvanex.core.sink.file.size;

import java.io.File;

public final class MaxSizePolicy implements SizePolicy {

    private long maxBytes = 1024 * 1024;

    @Override
    public final boolean exceeds(File file) {
        return file.length() > maxBytes;
    }
}
