// Stand-in for SVGAPlayer-Android (com.github.yyued:SVGAPlayer-Android, the app's fork): playback callback.
package com.opensource.svgaplayer;

/**
 * Playback events of an {@link SVGAImageView}. The app implements two generations of this interface
 * (onStep(percentage) alone, or onPause/onRepeat/onStep(frame, percentage)), so all but onFinished have
 * empty defaults.
 */
public interface SVGACallback {
    void onFinished();

    default void onPause() {
    }

    default void onRepeat() {
    }

    default void onStep(int frame, double percentage) {
    }

    default void onStep(double percentage) {
    }
}
