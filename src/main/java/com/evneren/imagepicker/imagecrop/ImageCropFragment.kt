/*
 * Shows an ImageCropView configured from the argument keys "aspectX", "aspectY" and "path", and
 * writes the cropped bitmap as a JPEG. Arguments are applied both in setArguments and in
 * onViewCreated. Every view lookup is null-tolerant, so an early call only updates the aspect
 * fields.
 */
package com.evneren.imagepicker.imagecrop

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evneren.flash.R
import com.evneren.imagepicker.imagecrop.view.ImageCropView
import java.io.File
import java.io.FileOutputStream

class ImageCropFragment : Fragment() {
    /**
     * Aspect defaults to 400:400, a square ratio, until arguments override it.
     */
    private var aspectX: Int = 400
    private var aspectY: Int = 400

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_crop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyArguments(arguments)
    }

    private fun setAspect(aspectX: Int, aspectY: Int) {
        this.aspectY = aspectY
        this.aspectX = aspectX
        // Before the view exists only the fields change; onViewCreated later pushes them to the
        // view.
        view?.findViewById<ImageCropView>(R.id.imageCropView)?.setAspect(aspectX, aspectY)
    }

    /**
     * Returns null when there is no view or no cropped image, or when writing fails; the failure
     * is logged, not thrown.
     */
    fun saveCroppedFile(): File? {
        val bitmap = view?.findViewById<ImageCropView>(R.id.imageCropView)?.croppedImage
        var file: File? = null

        if (bitmap != null) {
            try {
                // Uses the caller's "output" path if given, else a timestamped name in filesDir.
                val path = arguments?.getString("output")
                    ?: "${context?.filesDir}/crop-${System.currentTimeMillis()}.jpg"
                val outputFile = File(path)
                // JPEG at quality 90; use closes the stream even if compress throws.
                FileOutputStream(outputFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                file = outputFile
            } catch (e: Exception) {
                Log.e("ImageCropFragment", "getCroppedFile", e)
            }
        }

        return file
    }

    /**
     * A null bundle changes nothing; missing aspect keys fall back to 400, and "path" is applied
     * only when present and the view exists.
     */
    private fun applyArguments(bundle: Bundle?) {
        bundle?.let {
            setAspect(
                aspectX = it.getInt("aspectX", 400),
                aspectY = it.getInt("aspectY", 400)
            )
            it.getString("path")?.let { path ->
                view?.findViewById<ImageCropView>(R.id.imageCropView)?.setImageFilePath(path)
            }
        }
    }

    /**
     * Lets arguments assigned after the view exists take effect immediately; if assigned earlier,
     * onViewCreated applies them again.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        applyArguments(args)
    }

    companion object {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
