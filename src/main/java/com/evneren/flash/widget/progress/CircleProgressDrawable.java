/*
 * Draws a circular progress ring: a full oval track in a translucent color, then an arc from
 * twelve o'clock whose sweep follows the drawable level from 0 to 10000. Bounds changes recompute
 * the drawing rectangle, and level or alpha changes invalidate the drawable so it is redrawn. The
 * drawable alpha scales each color's own alpha rather than replacing it.
 */
package com.evneren.flash.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class CircleProgressDrawable extends Drawable {
    public RectF arcBounds = new RectF();
    public Paint paint;
    public float strokeWidth;
    public int progressColor = Color.WHITE;
    public int trackColor = 0x99dddddd;
    private int drawAlpha = 255;

    public CircleProgressDrawable(Context context) {
        // Stroke is 3 dp in pixels, e.g. 6 px at density 2.
        strokeWidth = context.getResources().getDisplayMetrics().density * 3.0f;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // The rectangle is still empty here; onBoundsChange replaces it once bounds are known.
        arcBounds.inset(strokeWidth, strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // Level 2500 gives ratio 0.25, a 90 degree sweep.
        float ratio = (float)getLevel() / 10000;
        paint.setColor(trackColor);
        // Scales the color's own alpha, e.g. track alpha 153 at drawAlpha 128 gives 76.
        paint.setAlpha(Color.alpha(trackColor) * drawAlpha / 255);
        canvas.drawOval(arcBounds, paint);
        paint.setColor(progressColor);
        paint.setAlpha(Color.alpha(progressColor) * drawAlpha / 255);
        // The arc starts at -90 degrees, the top, and sweeps clockwise without joining the center.
        canvas.drawArc(arcBounds, -90.0f, ratio * 360.0f, false, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        arcBounds.set(getBounds());
        // The stroke is centered on the path, so a half-stroke inset keeps the full stroke inside
        // the bounds.
        arcBounds.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the track color is partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells the framework that the level change altered the drawn appearance.
        return true;
    }
}
