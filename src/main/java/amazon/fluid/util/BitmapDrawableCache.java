package amazon.fluid.util;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * An in-memory cache of bitmap drawables by key, holding at most an eighth of the heap (counted in
 * kilobytes of bitmap); the least recently used go first.
 */
public class BitmapDrawableCache {
    private final LruCache<String, BitmapDrawable> mMemoryCache;

    public BitmapDrawableCache() {
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                return Math.max(1, drawable.getBitmap().getByteCount() / 1024);
            }
        };
    }

    public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, drawable);
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
