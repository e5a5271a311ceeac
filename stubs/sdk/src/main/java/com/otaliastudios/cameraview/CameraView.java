// Stand-in for otaliastudios CameraView 1.x (only 2.x is served, with another listener API): no camera device; capturePicture hands the listeners a small generated JPEG.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview without a camera. {@link #start()} opens it, {@link #stop()} closes it,
 * {@link #destroy()} releases it. While open, {@link #capturePicture()} makes a 64x48 JPEG (grey
 * for the back camera, blue for the front one) and delivers it on the main thread to every
 * {@link CameraListener#onPictureTaken(byte[])}.
 */
public class CameraView extends FrameLayout {

    private static final int PICTURE_WIDTH = 64;
    private static final int PICTURE_HEIGHT = 48;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Facing facing = Facing.BACK;
    private boolean started = false;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addCameraListener(CameraListener cameraListener) {
        if (cameraListener != null) {
            listeners.add(cameraListener);
        }
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Stops the camera and forgets the listeners. */
    public void destroy() {
        stop();
        listeners.clear();
    }

    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        return facing;
    }

    /**
     * Takes a picture if the camera is open; the JPEG reaches the listeners on the main thread.
     */
    public void capturePicture() {
        if (!started) {
            return;
        }
        final byte[] jpeg = makePicture();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    private byte[] makePicture() {
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(facing == Facing.BACK ? Color.GRAY : Color.rgb(0x30, 0x60, 0xC0));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(PICTURE_WIDTH / 2f, PICTURE_HEIGHT / 2f, PICTURE_HEIGHT / 4f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
