/*
 * Decides, one file at a time, whether cleanup should delete it.
 */
package com.alvanex.core.sink.file.clean;

import java.io.File;

public interface AgePolicy {

    boolean isExpired(File file);
}
