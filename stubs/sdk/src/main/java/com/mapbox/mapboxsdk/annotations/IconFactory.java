// Stand-in for the Mapbox Maps SDK IconFactory: turns drawable resources into marker Icons.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class IconFactory {

    private static IconFactory instance;

    private final Context context;
    private int nextId;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory(context.getApplicationContext());
        }
        return instance;
    }

    /** Draws the drawable (bitmap, vector or shape) at its intrinsic size, at least 1 x 1 px. */
    public Icon fromResource(int resourceId) {
        // This stub also rasterises vector and shape drawables, while the Mapbox IconFactory
        // accepts only bitmap drawables here and throws IllegalArgumentException for any other
        // kind.
        Drawable drawable = context.getResources().getDrawable(resourceId, context.getTheme());
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        synchronized (this) {
            nextId++;
            return new Icon("icon_" + nextId, bitmap);
        }
    }
}
