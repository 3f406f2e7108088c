/*
 * Shared image loading state: the memory cache of bitmaps by key, a handler on a background
 * thread for loading, and a handler on the main thread for answers.
 */
package obritro;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageManager {
    public static final BitmapCache bitmapCache = new BitmapCache();
    public static final Handler handler;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        HandlerThread thread = new HandlerThread("dypay_image");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static class BitmapCache {
        public final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Reads the whole image at an address.
     */
    static byte[] read(String address) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(address).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
