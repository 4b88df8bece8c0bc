package cn.almenex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    /**
     * Copies until end of stream; neither stream is closed here, so the caller keeps ownership.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while (true) {
            bytesRead = input.read(buffer);
            if (bytesRead < 0) {
                return;
            }
            output.write(buffer, 0, bytesRead);
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (!parent.exists()) {
            // The mkdirs result is not checked; a failure shows up when the output stream is
            // opened.
            parent.mkdirs();
        }
        // Both streams close automatically, output before input.
        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(target)) {
            copyStream(input, output);
        }
    }
}
