/*
 * Lets the user pick device pictures and returns their file paths. load fills allImages and the
 * folder list off the main thread; showImages builds a new grid adapter for whichever folder is
 * chosen; toggle or pickOne change or end the selection. The selected path set is the state every
 * view reads, and it outlives each adapter, so switching folders keeps the marks and counts. In
 * crop mode the chosen picture goes through ImageCropActivity and comes back in onActivityResult
 * before finishWith sets the result.
 */
package com.evneren.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.evneren.imagepicker.imagecrop.ImageCropActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The picture picker (AppRouter.openImageSelector): the device's pictures from MediaStore, newest
 * first, in a grid by folder. With [EXTRA_SINGLE] a tap picks one picture, cropped first by
 * ImageCropActivity when [EXTRA_CROP] is set; otherwise taps select several and the done button
 * returns them. The picked file paths come back under [ImageSelector.SELECT_RESULT].
 */
class ImageSelectorActivity : AppCompatActivity() {

    /**
     * The two extras are read once in onCreate; REQUEST_CROP tells the crop reply apart in
     * onActivityResult, and COLUMNS sets both the grid's column count and the thumbnail size.
     */
    companion object {
        const val EXTRA_SINGLE = "single"
        const val EXTRA_CROP = "crop"
        private const val REQUEST_CROP = 1
        private const val COLUMNS = 3
    }

    private var single = false
    private var crop = false
    /**
     * The file the crop screen was asked to write; onActivityResult returns it only if that file
     * exists.
     */
    private var cropOutput: String? = null

    /**
     * Both adapters share this config: Glide loads each thumbnail straight from its file, and
     * showCount turns on the selected-count badge in folder rows.
     */
    private val config = ImageSelectorConfig(object : ImageSelectorConfig.ImageLoader {
        override fun load(context: Context, path: String, imageView: ImageView) {
            Glide.with(context).load(File(path)).into(imageView)
        }
    }, showCount = true)

    /**
     * Every loaded picture, newest first; it backs the grid when list position 0, the all-pictures
     * row, is chosen.
     */
    private val allImages = ArrayList<Image>()
    /** The paths picked so far, in the order they were picked, whichever folder shows. */
    private val selected = LinkedHashSet<String>()
    private lateinit var folderAdapter: FolderAdapter
    private lateinit var imageAdapter: ImageAdapter
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        single = intent.getBooleanExtra(EXTRA_SINGLE, false)
        crop = intent.getBooleanExtra(EXTRA_CROP, false)
        setContentView(R.layout.activity_image_selector)

        folderAdapter = FolderAdapter(this, config)
        val folderList = findViewById<ListView>(R.id.folderListView)
        folderList.adapter = folderAdapter
        // Position 0 is the all-pictures row, so folder rows are offset by one: tapping position 2
        // shows folders[1].
        folderList.setOnItemClickListener { _, _, position, _ ->
            folderAdapter.selectedIndex = position
            folderAdapter.notifyDataSetChanged()
            showImages(if (position == 0) allImages else folderAdapter.folders[position - 1].images)
            findViewById<TextView>(R.id.folderButton).text =
                if (position == 0) getString(R.string.all_folder) else folderAdapter.folders[position - 1].name
            // The folder list closes once a choice is made; the folder button toggles it open
            // again.
            folderList.visibility = View.GONE
        }
        findViewById<TextView>(R.id.folderButton).setOnClickListener {
            folderList.visibility = if (folderList.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        val grid = findViewById<GridView>(R.id.imageGridView)
        grid.numColumns = COLUMNS
        // A tap on an item that is not an Image returns without acting.
        grid.setOnItemClickListener { _, _, position, _ ->
            val image = imageAdapter.getItem(position) as? Image ?: return@setOnItemClickListener
            if (single) pickOne(image) else toggle(image)
        }
        // Showing the still-empty list first creates imageAdapter before any tap can reach it;
        // load replaces it when the pictures arrive.
        showImages(allImages)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        val done = findViewById<TextView>(R.id.btnDone)
        // Single mode has no done button, because one tap already finishes the picker.
        done.visibility = if (single) View.GONE else View.VISIBLE
        done.setOnClickListener {
            // Taps with nothing selected are ignored; updateDone also disables the button in that
            // case.
            if (selected.isNotEmpty()) finishWith(ArrayList(selected))
        }
        // Sets the initial disabled label before any picture is selected.
        updateDone()
        load()
    }

    /** Reads the pictures from MediaStore on an io thread; each lands in the folder of its file. */
    private fun load() {
        // The query runs on an io thread and the result is handled on the main thread; the
        // Disposable is kept so onDestroy can stop delivery.
        loading = Observable.fromCallable {
            val images = ArrayList<Image>()
            contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED),
                null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows without a file path are skipped, as are paths that are not an existing
                    // file; a missing display name falls back to the file name.
                    val path = cursor.getString(0) ?: continue
                    if (File(path).isFile) images.add(Image(path, cursor.getString(1) ?: File(path).name, cursor.getLong(2)))
                }
            }
            images
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { images ->
                allImages.clear()
                allImages.addAll(images)
                // Folders are rebuilt from scratch. A folder is created on the first picture found
                // in its directory, which with the DATE_ADDED DESC order is the newest one there,
                // and each later picture is matched by absolute directory path.
                folderAdapter.folders.clear()
                for (image in images) {
                    val dir = File(image.path).parentFile ?: continue
                    val folder = folderAdapter.folders.firstOrNull { it.path == dir.absolutePath }
                        ?: Folder(dir.name, dir.absolutePath, image).also { folderAdapter.folders.add(it) }
                    folder.images.add(image)
                }
                folderAdapter.notifyDataSetChanged()
                // The grid is rebuilt on all pictures, even if another folder was chosen before
                // the load finished.
                showImages(allImages)
            }
    }

    /** Shows [images] in the grid, marking the pictures already selected. */
    private fun showImages(images: List<Image>) {
        // A new adapter per call; selectByPaths re-marks the pictures whose paths are already in
        // selected, so marks survive a folder switch.
        imageAdapter = ImageAdapter(this, images, config)
        imageAdapter.setShowCamera(false)
        // Square cells one column wide: on a 1080-pixel-wide screen each thumbnail is 1080 / 3 =
        // 360 pixels.
        imageAdapter.thumbSize = resources.displayMetrics.widthPixels / COLUMNS
        imageAdapter.itemLayoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imageAdapter.thumbSize)
        imageAdapter.selectByPaths(ArrayList(selected))
        findViewById<GridView>(R.id.imageGridView).adapter = imageAdapter
    }

    private fun toggle(image: Image) {
        // remove returns true when the path was already selected, so the tap deselects; otherwise
        // the path is added. Both the path set and the adapter's own Image set are updated.
        if (selected.remove(image.path)) imageAdapter.selected.remove(image) else {
            selected.add(image.path)
            imageAdapter.selected.add(image)
        }
        imageAdapter.notifyDataSetChanged()
        // Each folder's badge is recounted from the path set: two picks in one folder and one in
        // another give counts 2 and 1, and a total of 3.
        for (folder in folderAdapter.folders) folder.count = folder.images.count { it.path in selected }
        folderAdapter.selectedTotal = selected.size
        folderAdapter.notifyDataSetChanged()
        updateDone()
    }

    private fun updateDone() {
        val count = selected.size
        findViewById<TextView>(R.id.btnDone).apply {
            text = if (count > 0) getString(R.string.image_selector_done_count, count) else getString(R.string.image_selector_done)
            isEnabled = count > 0
        }
    }

    private fun pickOne(image: Image) {
        if (!crop) {
            finishWith(arrayListOf(image.path))
            return
        }
        // The timestamp gives each crop attempt its own file in the cache directory.
        val output = File(cacheDir, "crop-${System.currentTimeMillis()}.jpg").absolutePath
        cropOutput = output
        startActivityForResult(Intent(this, ImageCropActivity::class.java)
            .putExtra("path", image.path).putExtra("output", output), REQUEST_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val output = cropOutput
        // The picker stays open unless the crop succeeded and its output file exists, so a
        // cancelled crop lets the user pick again.
        if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK && output != null && File(output).isFile) {
            finishWith(arrayListOf(output))
        }
    }

    private fun finishWith(paths: ArrayList<String>) {
        // ImageSelector.onResult reads this list under the same key.
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths))
        finish()
    }

    override fun onDestroy() {
        // Disposing first keeps a late load result from touching the adapters of a destroyed
        // activity.
        loading?.dispose()
        super.onDestroy()
    }
}
