/*
 * Replacement for SImagePicker's FileUtil (com.imnjh.imagepicker.util), library not served by any
 * registry. Own code, written from this app's callers: only deleteDirectory.
 */
package com.imnjh.imagepicker.util;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes the directory with everything under it; true when nothing of it is left. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
