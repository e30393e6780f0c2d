/*
 * Provides one process-wide image cache in a subfolder of the app's private cache directory.
 * Callers get it through the lazily created singleton and address entries by plain file name.
 */
package com.quararen.yum.laigao.imagepicker.cache;

import com.quararen.yum.laigao.App;

import java.io.File;

/**
 * 图片缓存目录; 内部缓存在应用私有的缓存目录下
 */
public class CacheManager {
    private static CacheManager instance;

    /**
     * Built on the first getInstance call, so App.instance() must already be set by then.
     */
    private final Cache imageInnerCache = new DirCache(new File(App.instance().getCacheDir(), "images"));

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public Cache getImageInnerCache() {
        return imageInnerCache;
    }

    /**
     * 以文件名为键的目录缓存
     */
    private static class DirCache extends Cache {
        private final File dir;

        DirCache(File dir) {
            this.dir = dir;
        }

        @Override
        public boolean exist(String url) {
            return new File(dir, url).exists();
        }

        @Override
        public File getDirectory() {
            // The folder is created only here, on demand, so exist and deleteCacheItem work
            // without it and simply find nothing.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }

        @Override
        public boolean deleteCacheItem(String url) {
            return new File(dir, url).delete();
        }

        @Override
        public String getAbsolutePath(String url) {
            // Goes through getDirectory so the folder exists before a caller writes to the
            // returned path.
            return new File(getDirectory(), url).getAbsolutePath();
        }
    }
}
