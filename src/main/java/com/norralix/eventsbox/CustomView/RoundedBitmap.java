/*
 * Picasso transformation that crops each image to the largest centred circle. It draws the circle
 * through a clamped bitmap shader onto a new square bitmap, then recycles the source.
 */
package com.norralix.eventsbox.CustomView;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Round images for Picasso.
 */
public class RoundedBitmap {

    /**
     * Crops the loaded image to the largest circle in its centre.
     */
    public static class BitmapTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Canvas canvas = new Canvas(rounded);
            // Shifts the canvas so the source's centre lands on the square's centre. For example,
            // a 300x200 source gives size 200 and a shift of -50 on x, so the circle centred at
            // (150,100) is drawn at (100,100).
            canvas.translate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            paint.setShader(shader);
            canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, size / 2f, paint);
            source.recycle();
            return rounded;
        }

        @Override
        public String key() {
            return "rounded";
        }
    }
}
