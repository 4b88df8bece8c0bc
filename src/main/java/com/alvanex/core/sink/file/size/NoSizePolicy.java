/*
 * Never reports a file as too large, so no rotation happens.
 */
package com.alvanex.core.sink.file.size;

import java.io.File;

public final class NoSizePolicy implements SizePolicy {

    @Override
    public final boolean exceeds(File file) {
        return false;
    }
}
