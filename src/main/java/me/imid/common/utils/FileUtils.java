/*
 * File helpers: recursive folder deletion, copying a file, reading a whole file into memory, and
 * extracting a zip stream under a folder. Copying and extraction share writeAll, which pumps bytes
 * between streams but closes neither. Each caller closes its own streams, through
 * IOUtils.closeSilently or in finally blocks.
 */
package me.imid.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.imid.common.utils.io.IOUtils;

public class FileUtils {

    /**
     * Deletes the folder with everything in it. True when nothing of it is left.
     */
    public static boolean deleteFolder(File folder) {
        // listFiles gives null for a plain file or an unreadable folder, so then only the delete
        // below runs.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // A failure deep inside is not reported here; it shows up as the final delete
                    // of the outer folder failing.
                    deleteFolder(child);
                } else {
                    child.delete();
                }
            }
        }
        // A folder that was already gone also counts as success, so a second call on the same path
        // returns true.
        return folder.delete() || !folder.exists();
    }

    /**
     * Copies the file at srcPath to dstPath, making the missing folders. An existing dstPath is
     * kept (and false returned) unless overwrite is set.
     */
    public static boolean copy(String srcPath, String dstPath, boolean overwrite) {
        File dst = new File(dstPath);
        // An existing destination with overwrite off is a refusal, not an error; nothing is opened
        // or created.
        if (dst.exists() && !overwrite) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dst);
            writeAll(in, out);
            return true;
        } catch (IOException e) {
            // Whatever was partly written is removed, so a failed copy leaves no truncated file at
            // dstPath.
            dst.delete();
            return false;
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
    }

    /**
     * The whole file, or null when it can't be read.
     */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length on disk; an empty file gives an empty array, not
            // null.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // The file ended before its reported length, for example because it shrank while
                // being read, so the partial data is dropped.
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeSilently(in);
        }
    }

    private static void writeAll(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read reports -1; with a ZipInputStream that is the end of
        // the current entry, not of the whole zip.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static class ZipUtils {

        /**
         * Extracts every entry of the zip stream under dstFolder, keeping the entries' paths, and
         * closes the stream.
         */
        public static void decompress(InputStream zipStream, String dstFolder) throws IOException {
            ZipInputStream zis = new ZipInputStream(zipStream);
            try {
                ZipEntry entry;
                // Both paths are canonical so "..", "." and symbolic links are resolved before
                // comparing.
                String root = new File(dstFolder).getCanonicalPath();
                while ((entry = zis.getNextEntry()) != null) {
                    File file = new File(dstFolder, entry.getName());
                    String path = file.getCanonicalPath();
                    // The separator suffix makes a sibling such as "/data/outside" fail against
                    // root "/data/out"; an entry named "../x" resolves outside root and aborts the
                    // whole extraction with an IOException.
                    if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                        throw new IOException("Entry outside target folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // The parent exists because the path lies under root; it is made here
                        // since zips may omit directory entries.
                        file.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            writeAll(zis, out);
                        } finally {
                            out.close();
                        }
                    }
                    zis.closeEntry();
                }
            } finally {
                // Closing the ZipInputStream also closes the zipStream it wraps.
                zis.close();
            }
        }
    }
}
