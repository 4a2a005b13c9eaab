package com.myapp.New.York.City.Hd.Wallpapers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The photos decoded from the assets, by asset path, up to an eighth of the app's memory.
 */
public class ImageCache {
    private static ImageCache instance;
    final LruCache<String, BitmapDrawable> bitmaps;

    private ImageCache(int maxBytes) {
        bitmaps = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable bitmap) {
                return bitmap.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            instance = new ImageCache(activityManager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * @return the cached photo at path, or null after starting the task that loads it.
     */
    public BitmapDrawable getBitmap(String path, ImageLoadTask task) {
        BitmapDrawable bitmap = bitmaps.get(path);
        if (bitmap == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return bitmap;
    }
}
