/*
 * Provides stream and file copying, quiet closing and recursive zipping. copyFile and zip both
 * move bytes through copyStream, and zip walks folders by calling itself for each child.
 */
package cn.almenex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Closeable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class IoUtils {

    /**
     * Copies in 1 KB chunks until read returns a negative count. Neither stream is flushed or
     * closed here, so the caller owns both.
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
        // Creates missing parent folders first so FileOutputStream can open the target. A null
        // parent means the target path has no folder part.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // try-with-resources closes both streams even when copying throws.
        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(target)) {
            copyStream(input, output);
        }
    }

    /**
     * Closes without throwing; a null stream is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Adds basePath + name to the archive under the entry name; a folder is added with all its
     * files, recursively.
     */
    public static void zip(String basePath, String name, ZipOutputStream zipOut) throws IOException {
        // basePath and name are joined without a separator, so basePath must end with one unless
        // name starts with one.
        File file = new File(basePath + name);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // A folder gets its own entry ending in the separator, for example "docs" plus the
            // separator. Its children are then added under names of the form name, separator,
            // child name.
            zipOut.putNextEntry(new ZipEntry(name + File.separator));
            zipOut.closeEntry();
            // listFiles returns null on an I/O error; in that case only the folder entry is
            // written.
            if (children != null) {
                for (File child : children) {
                    zip(basePath, name + File.separator + child.getName(), zipOut);
                }
            }
        } else if (file.exists()) {
            // Files are streamed into the current entry. A path that is neither a folder nor an
            // existing file is skipped without error.
            zipOut.putNextEntry(new ZipEntry(name));
            try (InputStream input = new FileInputStream(file)) {
                copyStream(input, zipOut);
            }
            zipOut.closeEntry();
        }
    }
}
