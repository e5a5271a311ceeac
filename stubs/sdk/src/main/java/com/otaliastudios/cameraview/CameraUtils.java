// Stand-in for otaliastudios CameraView 1.x CameraUtils: decodes picture bytes and answers on the main thread.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {

    /**
     * Decodes JPEG bytes into a Bitmap and hands it to the callback through the main thread's
     * queue (null if the bytes cannot be decoded).
     */
    public static void decodeBitmap(byte[] source, final BitmapCallback callback) {
        final Bitmap bitmap = source == null ? null
                : BitmapFactory.decodeByteArray(source, 0, source.length);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(bitmap);
            }
        });
    }

    /**
     * Receives a decoded Bitmap.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
