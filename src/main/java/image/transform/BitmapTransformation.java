/*
 * Adapts Glide's Transformation contract to a simpler applyTransform hook. transform checks the
 * requested size, gets the Glide bitmap pool, hands the source bitmap to the subclass, and wraps a
 * different result as a pooled BitmapResource. If the subclass returns a bitmap equal to the
 * source, the original resource is returned unchanged.
 */
package image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

public abstract class BitmapTransformation implements Transformation<Bitmap> {

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int width, int height) {
        // Util.isValidDimensions accepts positive sizes or Target.SIZE_ORIGINAL; anything else
        // reaches the exception below.
        if (Util.isValidDimensions(width, height)) {
            BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
            Bitmap bitmap = resource.get();
            // The resolved sizes are not used by the transformation.
            if (width == Integer.MIN_VALUE) {
                bitmap.getWidth();
            }
            if (height == Integer.MIN_VALUE) {
                bitmap.getHeight();
            }
            context.getApplicationContext();
            // Subclasses receive only the pool and the source, never the requested width and
            // height.
            Bitmap applyTransform = this.applyTransform(bitmapPool, bitmap);
            if (!bitmap.equals(applyTransform)) {
                // BitmapResource.obtain wraps the new bitmap with the pool, so Glide can return it
                // there when the resource is released.
                resource = BitmapResource.obtain(applyTransform, bitmapPool);
            }
            return resource;
        } else {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + width + " or height: " + height + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }

    }

    protected abstract Bitmap applyTransform(BitmapPool bitmapPool, Bitmap source);
}
