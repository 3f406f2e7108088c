/*
 * Loads the loading page's logo drawable from its address on ImageManager's background handler
 * and hands it, or null on failure, to the callback on the main thread.
 */
package obritro;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public class ImageLoadRunnable implements Runnable {
    private final Ref.ObjectRef<Drawable> drawableRef;
    private final String url;
    private final Function1<Drawable, Unit> callback;

    public ImageLoadRunnable(Ref.ObjectRef<Drawable> drawableRef, String url, Function1<Drawable, Unit> callback) {
        this.drawableRef = drawableRef;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        ImageManager.handler.post(() -> {
            try {
                byte[] bytes = ImageManager.read(url);
                drawableRef.element = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            } catch (Throwable e) {
                drawableRef.element = null;
            }
            ImageManager.mainHandler.post(() -> callback.invoke(drawableRef.element));
        });
    }
}
