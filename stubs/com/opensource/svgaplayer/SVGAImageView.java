// Stand-in for SVGAPlayer-Android (com.github.yyued:SVGAPlayer-Android, the app's fork): an ImageView that "plays"
// an SVGA file without decoding it; a run lasts PLAY_DURATION_MS per loop and ends through SVGACallback.onFinished.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Nothing is drawn: a loaded source shows as a transparent drawable, so {@code getDrawable() != null}
 * after loading as with the real movie drawable. loops <= 0 plays until stopped.
 */
public class SVGAImageView extends ImageView {
    /** How long one loop of any source lasts here (the real length comes from the file's frames and fps). */
    public static final long PLAY_DURATION_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            animating = false;
            SVGACallback cb = callback;
            if (cb != null) {
                cb.onFinished();
            }
        }
    };
    private String source;
    private boolean animating;
    private boolean loading;
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /** The layout's source (loaded at once), loopCount and autoPlay (true unless set). */
    private void readAttributes(AttributeSet attrs) {
        String xmlSource = null;
        boolean autoPlay = true;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("source".equals(name)) {
                xmlSource = attrs.getAttributeValue(i);
            } else if ("loopCount".equals(name)) {
                loops = attrs.getAttributeIntValue(i, 0);
            } else if ("autoPlay".equals(name)) {
                autoPlay = attrs.getAttributeBooleanValue(i, true);
            }
        }
        if (xmlSource != null) {
            load(xmlSource, autoPlay, null);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /** True from {@link #load} until the source is ready. */
    public boolean isLoading() {
        return loading;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void load(String source, boolean autoPlay) {
        load(source, autoPlay, null);
    }

    /**
     * The fork's loader: takes an asset path ("svga/x.svga"), a URL or a file URI; once ready, runs
     * onLoaded and, if autoPlay, starts playing. Loading finishes on the next main-loop turn.
     */
    public void load(final String source, final boolean autoPlay, final Runnable onLoaded) {
        this.source = source;
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!source.equals(SVGAImageView.this.source)) {
                    return;
                }
                loading = false;
                setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (onLoaded != null) {
                    onLoaded.run();
                }
                if (autoPlay) {
                    startAnimation();
                }
            }
        });
    }

    /** Plays the loaded source from the start; without one (or while loading) nothing happens. */
    public void startAnimation() {
        if (source == null || loading) {
            return;
        }
        handler.removeCallbacks(finishTask);
        animating = true;
        if (getDrawable() == null) {
            setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (loops > 0) {
            handler.postDelayed(finishTask, PLAY_DURATION_MS * loops);
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        handler.removeCallbacks(finishTask);
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
    }
}
