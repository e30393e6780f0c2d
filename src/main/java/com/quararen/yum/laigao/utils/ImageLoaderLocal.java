/*
 * Loads local image files into ImageViews off the main thread. loadImage first checks an in-memory
 * LRU cache keyed by path. On a miss it adds a decode task to a shared list and submits a pool job
 * that takes one task from that list, so the list order, not the submission order, decides which
 * image decodes next. Decoded bitmaps are cached and handed to the main thread, where the view's
 * tag filters out stale results.
 */
package com.quararen.yum.laigao.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载本地图片: 固定数量的线程解码, 内存 LRU 缓存, 等待中的请求按 FIFO 或 LIFO 处理
 * (LIFO 时最新请求的图片, 即正在看的那些, 先出来)
 */
public class ImageLoaderLocal {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoaderLocal instance;

    private final Type type;
    private final ExecutorService pool;
    /**
     * Guarded by its own lock; each loadImage adds exactly one task and submits exactly one job
     * that removes one, so the list drains fully.
     */
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private final LruCache<String, Bitmap> cache;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageLoaderLocal(int threadCount, Type type) {
        this.type = type;
        this.pool = Executors.newFixedThreadPool(threadCount);
        // The budget is an eighth of the heap limit in bytes, matched by sizeOf counting bytes;
        // for example a 256 MB limit allows about 32 MB of bitmaps.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        this.cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Only the first call's threadCount and type take effect; later calls return the same
     * instance.
     */
    public static synchronized ImageLoaderLocal getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoaderLocal(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before the cache lookup so that a pending decode for an earlier path sees
        // that the view has moved on.
        imageView.setTag(path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A view not yet laid out measures 0, so a third of the screen width is used as
                // the target size instead.
                int size = Math.max(imageView.getWidth(), imageView.getHeight());
                if (size <= 0) {
                    size = imageView.getResources().getDisplayMetrics().widthPixels / 3;
                }
                final Bitmap bm = ImageUtils.decodeSampled(path, size);
                if (bm == null) {
                    return;
                }
                // LruCache synchronizes internally, so worker threads can put into it at the same
                // time.
                cache.put(path, bm);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表里的 ImageView 会被复用, 只显示它最后请求的那张
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bm);
                        }
                    }
                });
            }
        };
        synchronized (tasks) {
            if (type == Type.LIFO) {
                // LIFO puts the newest request at the head, so the next free worker decodes it
                // before older ones.
                tasks.addFirst(task);
            } else {
                tasks.addLast(task);
            }
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                synchronized (tasks) {
                    next = tasks.poll();
                }
                if (next != null) {
                    next.run();
                }
            }
        });
    }
}
