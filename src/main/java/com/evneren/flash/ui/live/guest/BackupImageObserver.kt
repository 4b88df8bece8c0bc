/*
 * Shows each bitmap from a LiveData in backupImageView; a null emission clears the image, because
 * setImageBitmap(null) removes the drawable.
 */
package com.evneren.flash.ui.live.guest

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class BackupImageObserver(private val activity: LiveGuestActivity) : Observer<Bitmap> {
    override fun onChanged(t: Bitmap?) {
        activity.findViewById<ImageView>(R.id.backupImageView).setImageBitmap(t)
    }
}
