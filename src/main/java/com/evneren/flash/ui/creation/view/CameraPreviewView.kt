package com.evneren.flash.ui.creation.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

/**
 * The camera preview surface TakeVideoFragment hands to PLShortVideoRecorder.prepare. The
 * recorder draws into it; the fragment only adds it behind its controls and listens for taps.
 */
class CameraPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs)
