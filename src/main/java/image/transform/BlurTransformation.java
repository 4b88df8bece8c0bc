/*
 * Blurs images for Glide. It first draws the source, scaled down by sampling, into a pooled
 * ARGB_8888 bitmap, then blurs that smaller copy with FastBlur at radius. equals, hashCode and
 * updateDiskCacheKey all depend only on radius and sampling, so two instances with the same pair
 * are treated as the same key.
 */
package image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.image.glide.transform.blur.FastBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

/**
 * Downsamples an image by the sampling factor and blurs it with the given radius.
 */
public final class BlurTransformation extends BitmapTransformation {

    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation.1";

    /**
     * By default the radius is 25 with no downsampling (sampling 1).
     */
    private static int DEFAULT_RADIUS = 25;

    private static int DEFAULT_SAMPLING = 1;

    private int radius;
    private int sampling;

    public BlurTransformation() {
        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap applyTransform(BitmapPool pool, Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division drops remainders, so a 101x50 source with sampling 4 gives a 25x12
        // target. A sampling of 0 throws ArithmeticException here.
        int scaledWidth = width / this.sampling;
        int scaledHeight = height / this.sampling;
        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the full-size source, drawn at the origin, fit the
        // smaller bitmap.
        canvas.scale(1.0F / this.sampling, 1.0F / this.sampling);
        Paint paint = new Paint();
        // Paint.FILTER_BITMAP_FLAG
        paint.setFlags(2);
        canvas.drawBitmap(source, 0.0F, 0.0F, paint);
        // The blurred result keeps the reduced size, not the source size.
        return FastBlur.blur(bitmap, this.radius);
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + this.radius + ", sampling=" + this.sampling + ")";
    }

    @Override
    public boolean equals(Object o) {
        if ((o instanceof BlurTransformation)) {
            BlurTransformation other = (BlurTransformation) o;
            if ((other.radius == this.radius) && (other.sampling == this.sampling)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Weights radius by 1000 and sampling by 10, so the defaults give ID.hashCode() + 25000 +
        // 10.
        return ID.hashCode() + 1000 * this.radius + 10 * this.sampling;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        // The cache key appends radius and sampling as decimal text separated by a comma, e.g.
        // radius 25 and sampling 1 append "25,1".
        digest.update((ID + this.radius + "," + this.sampling).getBytes(CHARSET));
    }
}
