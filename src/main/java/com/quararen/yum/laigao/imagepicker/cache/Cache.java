/*
 * Defines a url-keyed file cache: subclasses supply lookup, per-item delete, path and directory,
 * and clear() deletes the whole directory through FileUtil.
 */
package com.quararen.yum.laigao.imagepicker.cache;

import com.imnjh.imagepicker.util.FileUtil;

import java.io.File;

public abstract class Cache {
    abstract public boolean exist(String url);
    abstract public File getDirectory();
    abstract public boolean deleteCacheItem(String url);
    abstract public String getAbsolutePath(String url);

    public void clear() {
        FileUtil.deleteDirectory(getDirectory());
    }
}
