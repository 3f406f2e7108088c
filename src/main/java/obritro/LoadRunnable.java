/*
 * Runs on ImageManager's background handler: loads the bitmap whose key is its address, keeps it
 * in the memory cache and hands it, or null on failure, to the callback on the main thread.
 */
package obritro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public class LoadRunnable implements Runnable {
    private final Ref.ObjectRef<Bitmap> bitmapRef;
    private final String key;
    private final Function1<Bitmap, Unit> callback;

    public LoadRunnable(Ref.ObjectRef<Bitmap> bitmapRef, String key, Function1<Bitmap, Unit> callback) {
        this.bitmapRef = bitmapRef;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            byte[] bytes = ImageManager.read(key);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                ImageManager.bitmapCache.memoryCache.put(key, bitmap);
            }
            bitmapRef.element = bitmap;
        } catch (Throwable e) {
            bitmapRef.element = null;
        }
        ImageManager.mainHandler.post(() -> callback.invoke(bitmapRef.element));
    }
}
