/*
 * Marks a file expired once its last modification is more than five days old, which is 432,000,000
 * ms.
 */
package com.alvanex.core.sink.file.clean;

import java.io.File;

public final class MaxAgePolicy implements AgePolicy {

    private long maxAge = 5 * 24 * 3600 * 1000;

    @Override
    public final boolean isExpired(File file) {
        return System.currentTimeMillis() - file.lastModified() > maxAge;
    }
}
