/*
 * Shows one flash animation. setData copies the grid layout and frame count into a FrameDrawable,
 * sets rotation and mirroring on the view, and starts loading the image file, which is handed to
 * the drawable when it arrives. The size is width and height times the absolute scale, and the
 * top-left corner is the origin minus half that size; FlashContainer reads this corner. The frame
 * shown comes from whichever setter ran last: looping by time, or a progress fraction.
 */
package com.fenvezo.player.flash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenvezo.player.data.MovieFlashEntity;
import com.fenvezo.player.drawable.FrameDrawable;
import com.fenvezo.player.util.ResourceLoader;
import com.fenvezo.player.util.TargetCallback;

import java.io.File;

/**
 * Plays one MovieFlashEntity: the frames of its grid image, picked by play time
 * (setCurrentPlayTime) or by scroll progress (setCurrentProgress). Its size and top-left corner
 * come from the entity, whose origin is the centre.
 */
public class FlashView extends View {

    private final FrameDrawable frameDrawable = new FrameDrawable();

    private MovieFlashEntity data;

    private float currentProgress;

    private FileCallback fileCallback;

    public FlashView(Context context) {
        super(context);
        frameDrawable.setCallback(this);
    }

    public MovieFlashEntity getData() {
        return data;
    }

    public void setData(MovieFlashEntity data) {
        this.data = data;
        // A load still under way for earlier data is marked cancelled, so its file cannot replace
        // the frames of the new data.
        if (fileCallback != null) {
            fileCallback.cancelled = true;
            fileCallback = null;
        }
        // With null data the drawable keeps its previous grid and frames; only the size getters
        // drop to 0.
        if (data == null) {
            return;
        }
        frameDrawable.setRows(data.rows);
        frameDrawable.setColumns(data.columns);
        frameDrawable.setTotalFrames(data.frameCount);
        setRotation(data.properties.getRotation());
        // flipped is 1 normally and -1 when mirrored
        setScaleX(data.properties.getFlipped() < 0 ? -1f : 1f);
        fileCallback = new FileCallback(frameDrawable);
        // The image path goes through toLocalUrl before loading.
        ResourceLoader.INSTANCE.loadAsFile(getContext(), ResourceLoader.toLocalUrl(data.image_path), fileCallback);
        requestLayout();
    }

    public int getLayoutWidth() {
        // The absolute scale keeps a negative scale from giving a negative size. For example,
        // width 200 at scale -1.5 gives 300.
        return data == null ? 0 : Math.round(data.properties.getWidth() * Math.abs(data.properties.getScaleX()));
    }

    public int getLayoutHeight() {
        return data == null ? 0 : Math.round(data.properties.getHeight() * Math.abs(data.properties.getScaleY()));
    }

    public float getStartX() {
        // The origin is the centre: x 400 with a layout width of 300 gives a start of 250.
        return data == null ? 0f : data.origin.getX() - getLayoutWidth() / 2f;
    }

    public float getStartY() {
        return data == null ? 0f : data.origin.getY() - getLayoutHeight() / 2f;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    /**
     * 0 shows the first frame and 1 the last.
     */
    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        int count = frameDrawable.getFrameCount();
        // With 5 frames, progress 0.5 gives frame round(0.5 × 4) = 2.
        frameDrawable.setCurrentFrame(Math.round(progress * (count - 1)));
    }

    /**
     * Loops through the frames, frameDuration milliseconds each.
     */
    public void setCurrentPlayTime(long time) {
        int count = frameDrawable.getFrameCount();
        if (data == null || count <= 0) {
            return;
        }
        // The floor of 1 keeps a zero or negative frameDuration from dividing by zero. For
        // example, 100 ms frames, 8 frames and a time of 1250 give 12 % 8, which is frame 4.
        long frameDuration = Math.max(1, data.frameDuration);
        frameDrawable.setCurrentFrame((int) ((time / frameDuration) % count));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact or at-most spec from the parent cap or override the entity's
        // size.
        setMeasuredDimension(resolveSize(getLayoutWidth(), widthMeasureSpec), resolveSize(getLayoutHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frameDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        frameDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == frameDrawable || super.verifyDrawable(who);
    }

    private static class FileCallback implements TargetCallback<File> {
        private final FrameDrawable frameDrawable;

        volatile boolean cancelled;

        FileCallback(FrameDrawable frameDrawable) {
            this.frameDrawable = frameDrawable;
        }

        @Override
        public void onLoaded(File value) {
            if (cancelled) {
                return;
            }
            frameDrawable.setFile(value);
        }

        @Override
        public void onLoadFailed() {
            // Runs the Kotlin interface's default onLoadFailed body, which a Java class must reach
            // through DefaultImpls.
            TargetCallback.DefaultImpls.onLoadFailed(this);
        }
    }
}
