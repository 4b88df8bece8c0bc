/*
 * Contract for a view that renders video: it exposes its Android View, accepts video size,
 * rotation, aspect ratio and surface size, and reports surface creation, size changes and
 * destruction to registered callbacks. Each callback receives a holder that leads back to the view
 * and can bind the surface to an IMediaPlayer.
 */
package com.evneren.flash.widget.player;

import android.view.View;

import com.tencent.ijk.media.player.IMediaPlayer;

@SuppressWarnings("unused")
public interface RenderView {

    interface RenderCallback {
        void onSurfaceCreated(RenderSurfaceHolder holder);
        void onSurfaceChanged(RenderSurfaceHolder holder, int width, int height);
        void onSurfaceDestroyed(RenderSurfaceHolder holder);
    }

    interface RenderSurfaceHolder {
        RenderView getRenderView();
        void bindToMediaPlayer(IMediaPlayer player);
    }

    View getView();
    boolean isValid();
    void setAspectRatio(int aspectRatio);
    void setVideoSize(int videoWidth, int videoHeight);
    void setVideoRotation(int degree);
    void setSurfaceSize(int width, int height);
    void addRenderCallback(RenderCallback callback);
    void removeRenderCallback(RenderCallback callback);
}
