/*
 * Hosts the crop fragment declared in the layout, handing it this activity's intent extras as
 * arguments. Close finishes without setting a result; OK saves the crop and finishes with
 * RESULT_OK only when a file was written, otherwise RESULT_CANCELED.
 */
package com.evneren.imagepicker.imagecrop

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.evneren.flash.R

class ImageCropActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)

        val imageCropFragment: ImageCropFragment =
            supportFragmentManager.findFragmentById(R.id.fragImageCrop) as ImageCropFragment

        // Goes through the fragment's overridden setArguments, so aspect and image path are
        // applied at once.
        imageCropFragment.arguments = intent.extras

        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.btnOk).setOnClickListener {
            // setResult gets no data Intent here, so only the result code reaches the caller.
            if (imageCropFragment.saveCroppedFile() == null) {
                setResult(Activity.RESULT_CANCELED)
            } else {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }
    }
}
