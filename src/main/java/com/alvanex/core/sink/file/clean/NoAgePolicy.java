/*
 * Never marks a file expired, so cleanup deletes nothing.
 */
package com.alvanex.core.sink.file.clean;

import java.io.File;

public final class NoAgePolicy implements AgePolicy {

    @Override
    public final boolean isExpired(File file) {
        return false;
    }
}
