/*
 * Process-wide singleton that decodes local image files with power-of-two downsampling and keeps
 * results in an 8 MiB LruCache measured in bitmap bytes. loadBitmap reads only the bounds first,
 * picks a sample size from them, then decodes and caches.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * 本地图片加载: 按需要的尺寸采样解码, 解码结果缓存在内存中
 */
public class ImageLoader {

    private static final int CACHE_SIZE = 8 * 1024 * 1024;

    private static ImageLoader mInstance;

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    private ImageLoader() {
    }

    /**
     * 解码本地图片, 宽高都不超过 maxSize 的两倍; 文件不存在或无法解码时返回 null
     */
    public Bitmap loadBitmap(String path, int maxSize) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // Path, size and modification time form the key, so an edited file or a different maxSize
        // gets its own entry.
        String key = path + "#" + maxSize + "#" + new File(path).lastModified();
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample while half the scaled size still reaches maxSize, e.g. 4000x3000 with
        // maxSize 500 stops at 8, giving about 500x375; a maxSize of 0 or less decodes at full
        // size.
        while (maxSize > 0 && (options.outWidth / (sampleSize * 2) >= maxSize
                || options.outHeight / (sampleSize * 2) >= maxSize)) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Failed decodes are not cached, so they are retried on the next call.
        if (bitmap != null) {
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * 清空缓存
     */
    public void release() {
        mCache.evictAll();
    }
}
