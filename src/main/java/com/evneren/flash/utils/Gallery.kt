/*
 * Loads image and video entries from the MediaStore provider into lists of MediaItem, keeps the
 * latest list in a BehaviorSubject and groups items into albums by their parent directory.
 * Constructing a Gallery registers one content observer on the external and internal image and
 * video URIs and starts a forced load of all types; every later change reloads the last requested
 * type. A load runs loadMedia on the IO scheduler: MediaQuery merges the provider cursors, rows
 * become MediaItems, missing sizes are filled in, lists are merged newest first and filtered by
 * MIME type, and the result is pushed into listChangeSubject. loadAlbums maps each emitted list
 * through a type filter and buildAlbums, and MediaQuery also offers first-item lookups, saving a
 * bitmap to the album and scanning a file.
 */
package com.evneren.flash.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.database.MergeCursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore.Images
import android.provider.MediaStore.Video
import androidx.core.content.ContentResolverCompat
import androidx.core.content.MimeTypeFilter
import androidx.core.os.CancellationSignal
import androidx.core.os.OperationCanceledException
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.CountDownLatch

class Gallery(val context: Context) {

    /**
     * Stateless query and row-reading helpers; the Gallery companion reaches them through its
     * query alias.
     */
    @SuppressLint("RestrictedApi")
    object MediaQuery {

        /**
         * Runs one provider query with no selection. Any failure other than cancellation is
         * printed and turned into null, so a merged query can skip that URI.
         * OperationCanceledException is rethrown, so a disposed load stops instead of returning
         * partial data.
         */
        private fun queryUri(
            context: Context,
            uri: Uri,
            projection: Array<out String>?,
            order: String?,
            signal: CancellationSignal?
        ): Cursor? {
            return try {
                ContentResolverCompat.query(
                    context.contentResolver,
                    uri, projection, null, null, order, signal
                )
            } catch (e: Exception) {
                e.printStackTrace()
                if (e is OperationCanceledException) {
                    throw e
                }
                return null
            }
        }

        /**
         * query uris and get merged cursor
         */
        private fun queryMerged(
            context: Context,
            uris: Array<Uri>,
            projection: Array<String>?,
            order: String?,
            signal: CancellationSignal?
        ): Cursor? {
            // Cursors from URIs that fail are left out. For example, if the internal URI fails and
            // the external one succeeds, the result is a MergeCursor over that one cursor.
            val list = arrayListOf<Cursor>()
            val startTime = System.currentTimeMillis()
            uris.forEach { uri ->
                queryUri(context, uri, projection, order, signal)?.let {
                    list += it
                }
            }
            // With no cursor at all the result is null, which the load methods turn into an error.
            val cursor = if (list.size > 0) {
                val mergedCursor = MergeCursor(list.toTypedArray()) as Cursor
                try {
                    // Reading count makes the query run now, so an error surfaces here and the
                    // merged cursor is closed before the rethrow instead of being handed out.
                    mergedCursor.count
                } catch (e: RuntimeException) {
                    mergedCursor.close()
                    throw e
                }
                mergedCursor
            } else null
            Logger.debug("Galley", "loadCursorFromUris:use time=${System.currentTimeMillis() - startTime}, uris=$uris")
            return cursor
        }


        /**
         * Public entry point for the merged query; loadImages and loadVideos call it with both the
         * external and the internal URI.
         */
        fun queryUris(
            context: Context,
            uris: Array<Uri>,
            projection: Array<String>?,
            order: String?,
            signal: CancellationSignal?
        ): Cursor? {
            return queryMerged(context, uris, projection, order, signal)
        }

        /**
         * Reads the current row by fixed column position: 0 path, 1 MIME type, 2 date, 3 size, 4
         * width, 5 height. It does not move the cursor. Rows whose file no longer exists on disk
         * give null, so stale provider entries are dropped.
         */
        fun readImageRow(cursor: Cursor): MediaItem? {
            val filePath = cursor.getString(0)
            val file = File(filePath)
            if (!file.exists()) {
                return null
            }
            val mime = cursor.getString(1)
            val date = cursor.getLong(2)
            var fileSize = cursor.getLong(3)
            // A stored size of 0 is replaced by the file's real length. A width or height of 0 is
            // kept here and filled in later by ImageSizeFunction.
            if (fileSize == 0L) {
                fileSize = file.length()
            }
            val width = cursor.getInt(4)
            val height = cursor.getInt(5)
            return MediaItem(
                filePath,
                date,
                width, height,
                mime,
                fileSize = fileSize
            )
        }

        /**
         * Uses the same column layout as images, plus column 6 for the duration. A failure while
         * reading the path column is reported and the row is skipped.
         */
        fun readVideoRow(cursor: Cursor): MediaItem? {
            val videoPath = try {
                cursor.getString(0)
            } catch (ex: Exception) {
                ExceptionUtils.reportException(ex)
                return null
            }
            val file = File(videoPath)
            if (!file.exists()) {
                return null
            }
            val mime = cursor.getString(1)
            val date = cursor.getLong(2)
            val width = cursor.getInt(4)
            val height = cursor.getInt(5)
            var size = cursor.getLong(3)
            val duration = cursor.getLong(6)
            if (size == 0L) {
                size = file.length()
            }
            return MediaItem(
                videoPath,
                date,
                width, height,
                mime,
                fileSize = size,
                duration = duration
            )
        }

        /**
         * Returns the first row in imageSortOrder whose file still exists, checking at most 100
         * rows. If the query fails or none of those rows has a file on disk, it returns null.
         */
        fun getFirstImage(context: Context): MediaItem? {
            val signal = CancellationSignal()
            val imageContentUri = Images.Media.EXTERNAL_CONTENT_URI
            queryUri(context, imageContentUri, imageProjection, imageSortOrder, signal)?.use {
                if (it.moveToFirst()) {
                    // Example: if rows 1 and 2 point to deleted files and row 3 exists, the third
                    // pass returns it; the loop also ends early when moveToNext runs out of rows.
                    for (i in 0 until 100) {
                        readImageRow(it)?.let {
                            return it
                        }
                        if (!it.moveToNext()) {
                            break
                        }
                    }
                }
            }
            return null
        }

        /**
         * Same search as getFirstImage over the external video URI, reading rows with
         * readVideoRow.
         */
        fun getFirstVideo(context: Context): MediaItem? {
            val signal = CancellationSignal()
            val videoContentUri = Video.Media.EXTERNAL_CONTENT_URI
            queryUri(context, videoContentUri, videoProjection, videoSortOrder, signal)?.use {
                if (it.moveToFirst()) {
                    for (i in 0 until 100) {
                        readVideoRow(it)?.let {
                            return it
                        }
                        if (!it.moveToNext()) {
                            break
                        }
                    }
                }
            }
            return null
        }

        /**
         * Inserts the bitmap through insertImage with an empty description and broadcasts a scan
         * request for the returned content URI. It then queries that URI for its file path and
         * returns it as a file URI string. If that lookup throws, the content URI string is
         * returned; if the insert gives null, the result is null.
         */
        fun saveImageToAlbum(context: Context, bitmap: Bitmap, title: String): String? {
            val mediaStoreUrl = Images.Media.insertImage(
                context.contentResolver,
                bitmap,
                title,
                ""
            )
            if (mediaStoreUrl != null) {
                val uri = Uri.parse(mediaStoreUrl)
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        uri
                    )
                )
                try {
                    val cursor = ContentResolverCompat.query(
                        context.contentResolver,
                        uri,
                        imageProjection,
                        null,
                        null,
                        null,
                        null
                    )
                    cursor.use {
                        // Column 0 of the first row is the same path column that readImageRow
                        // uses.
                        cursor.moveToFirst()
                        val path = cursor.getString(0)
                        return Uri.fromFile(File(path)).toString()
                    }
                } catch (e: Exception) {
                    // fall back to the media store url
                    return mediaStoreUrl
                }
            }
            return null
        }

        /**
         * Rx mapper that ignores its input bitmap and saves the one given at construction; a null
         * result becomes a NullPointerException, so the stream ends with an error.
         */
        class SaveBitmapFunction(
            private val context: Context,
            private val bitmap: Bitmap,
            private val title: String
        ) : Function<Bitmap, String> {
            override fun apply(t: Bitmap): String {
                return saveImageToAlbum(context, bitmap, title)
                    ?: throw NullPointerException("保存图片到相册失败")
            }
        }

        /**
         * Asks the media scanner to index one file as video/mp4, whatever its extension. The
         * callback is held only through a WeakReference, so if the caller keeps no other reference
         * to block, the completion can be dropped without a call.
         */
        fun scanFile(context: Context, file: File, block: (String, Uri) -> Unit) {
            val ref = WeakReference(block)
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                arrayOf("video/mp4"),
                MediaScannerConnection.OnScanCompletedListener { path, uri ->
                    ref.get()?.invoke(path, uri)
                }
            )
        }

    }

    /**
     * Always forces a reload, because the provider content behind the cached list has changed.
     */
    private fun refreshType(type: String) {
        loadType(type, true)
    }

    /**
     * Any change under a registered URI reloads currentType with force, so listChangeSubject emits
     * a fresh list. Handler() binds onChange to the looper of the thread that constructs the
     * Gallery.
     */
    val contentObserver = object : ContentObserver(
        Handler()
    ) {
        override fun onChange(selfChange: Boolean, uri: Uri) {
            refreshType(currentType)
        }
    }

    /**
     * Keys are lowercase ids, either the labels of the combined albums or directory names.
     * buildAlbums looks ids up here and falls back to the raw directory name.
     */
    private val albumNames = mutableMapOf<String, String>().apply {
        put(allImageLabel.toLowerCase(), context.getString(R.string.text_album_all_image))
        put(allVideoLabel.toLowerCase(), context.getString(R.string.text_album_all_video))
        put(allLabel.toLowerCase(), context.getString(R.string.text_album_all))
        put("camera", context.getString(R.string.text_album_camera))
        put("weixin", context.getString(R.string.text_album_weixin))
        put("screenshots", context.getString(R.string.text_album_screenshot))
    }

    companion object {

        private val query = MediaQuery

        /**
         * Reads image rows only; videos go through readVideosInto.
         */
        fun readItems(cursor: Cursor, filter: ((MediaItem) -> Boolean)?): List<MediaItem> {
            return readCursorAsList(cursor, filter)
        }

        /**
         * Appends the video rows of the cursor to list and closes the cursor. The whole list,
         * including anything already in it, is then sorted newest first.
         */
        fun readVideosInto(cursor: Cursor, filter: ((MediaItem) -> Boolean)?, list: MutableList<MediaItem>) {
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        query.readVideoRow(it)?.let { item ->
                            if (filter?.invoke(item) != false) {
                                list += item
                            } else {
                                Logger.debug("Galley", "loadVideos filtered:$item")
                            }
                        }
                    } while (it.moveToNext())
                }
            }
            if (list.size > 1) list.sortWith(DateDescComparator)
        }

        /**
         * Image counterpart of readVideosInto, but it builds a new list and sorts it by addDate,
         * newest first.
         */
        private fun readCursorAsList(cursor: Cursor, filter: ((MediaItem) -> Boolean)?): List<MediaItem> {
            val list = arrayListOf<MediaItem>()
            // 统计时间
            val startTime = System.currentTimeMillis()
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        // cursor and it are the same object here, so reading and advancing stay on
                        // the same cursor.
                        query.readImageRow(cursor)?.let { item ->
                            if (filter?.invoke(item) != false) {
                                list += item
                            } else {
                                Logger.debug("Galley", "readCursorAsList: filtered:$item")
                            }
                        }
                    } while (cursor.moveToNext())
                }
            }
            Logger.debug("Galley",
                "readCursorAsList: time=${System.currentTimeMillis() - startTime}"
            )
            if (list.size > 1) {
                list.sortByDescending { it.addDate }
            }
            return list
        }

        /**
         * Builds an ordered map. The combined album, keyed by allLabel, holds the whole list and
         * comes first; then there is one album per parent directory, in order of first appearance.
         */
        private fun buildAlbums(
            gallery: Gallery,
            list: List<MediaItem>,
            defaultAlbumDisplayName: String
        ): LinkedHashMap<String, Album> {
            val album = LinkedHashMap<String, Album>()
            val startTime = System.currentTimeMillis()
            if (list.isNotEmpty()) {
                // The cover is the first item, which is the newest because incoming lists are
                // date-sorted. The id is "all", and the display name is looked up by the lowercase
                // label.
                album[allLabel] = Album(
                    gallery.albumNames.getOrElse(defaultAlbumDisplayName.toLowerCase()) { defaultAlbumDisplayName },
                    list.first().path,
                    "all",
                    list
                )
                list.forEach {
                    // Drops the file name, then keeps the last directory:
                    // /sdcard/DCIM/Camera/a.jpg gives "Camera", which becomes the id "camera" and
                    // the localized camera name. A path with no separator keeps the whole path as
                    // dirName.
                    val dirName = it.path.substringBeforeLast(File.separatorChar)
                        .substringAfterLast(File.separatorChar)
                    val id = dirName.toLowerCase()
                    val displayName = gallery.albumNames[id]
                        ?: dirName
                    // Directories that differ only in case share one album, named after whichever
                    // spelling was seen first unless albumNames has an entry.
                    val item = album.getOrPut(id) {
                        Album(displayName, it.path, id, arrayListOf())
                    }
                    (item.photos as MutableList<MediaItem>) += it
                }
            }
            Logger.debug("Galley", "buildAlbum: time=${System.currentTimeMillis() - startTime}")
            return album
        }

    }

    /**
     * Keeps the latest loaded list and replays it to new subscribers; every new emission rebuilds
     * the albums of each loadAlbums stream.
     */
    val listChangeSubject: BehaviorSubject<List<MediaItem>> = BehaviorSubject.create()

    /**
     * This is the last type passed to loadType; the content observer reloads with it.
     */
    private var currentType ="*/*"

    /**
     * This is the load in flight. A forced load disposes it, which cancels its query signal
     * through doOnDispose.
     */
    var disposable: Disposable? = null

    /**
     * Kotlin runs property initializers and init blocks in source order, so listChangeSubject,
     * currentType and disposable already exist when loadType runs below.
     */
    init {
        context.contentResolver.registerContentObserver(
            Images.Media.EXTERNAL_CONTENT_URI,
            true,
            contentObserver
        )
        context.contentResolver.registerContentObserver(
            Images.Media.INTERNAL_CONTENT_URI,
            true,
            contentObserver
        )
        context.contentResolver.registerContentObserver(
            Video.Media.EXTERNAL_CONTENT_URI,
            true,
            contentObserver
        )
        context.contentResolver.registerContentObserver(
            Video.Media.INTERNAL_CONTENT_URI,
            true,
            contentObserver
        )
        loadType("*/*", true)
    }

    /**
     * Without force, and with a list already cached, this only records the type and re-emits the
     * cached list. That list is whatever the last forced load produced for that load's type. With
     * force, or with nothing cached, it replaces the running load and emits the result from an IO
     * thread. Errors are only printed, and the subject keeps its old value.
     */
    fun loadType(type: String, force: Boolean) {
        val currentList = listChangeSubject.value
        currentType = type
        if (!force && currentList != null) {
            listChangeSubject.onNext(currentList)
            return
        }
        disposable?.dispose()
        disposable = loadMedia(type)
            .subscribeOn(Schedulers.io())
            .subscribe({
                listChangeSubject.onNext(it)
            }, { e ->
                e.printStackTrace()
            })
    }

    /**
     * types is a semicolon-separated list of MIME patterns. The returned stream emits at once if
     * the subject has a value, and again on every reload.
     */
    fun loadAlbums(
        types: String,
        filter: ((MediaItem) -> Boolean)?
    ): Observable<Map<String, Album>> {
        return listChangeSubject.map(FilterByTypeFunction(types, filter)).map<Map<String, Album>> { list ->
            // the "all" album is named after the requested media types
            val filterImage = types.contains("image") || types == "*/*"
            val filterVideo = types.contains("video") || types == "*/*"
            val defaultAlbumDisplayName = when {
                filterImage && filterVideo -> allLabel
                filterImage -> allImageLabel
                else -> allVideoLabel
            }
            buildAlbums(this, list, defaultAlbumDisplayName)
        }
    }

    /**
     * This Observable is cold: nothing is queried until a subscription. Disposing it cancels the
     * signal, which aborts a query that is still running.
     */
    private fun loadImages(): Observable<List<MediaItem>> {
        val imageUrls = arrayOf(
            Images.Media.EXTERNAL_CONTENT_URI,
            Images.Media.INTERNAL_CONTENT_URI
        )
        val cancellationSignal = CancellationSignal()
        return Observable.just(imageUrls)
            .map {
                query.queryUris(
                    context,
                    it,
                    imageProjection,
                    imageSortOrder,
                    cancellationSignal
                ) ?: throw RuntimeException("load photos failed")
            }
            .map {
                readItems(it, null).let { list ->
                    val countDownLatch = CountDownLatch(list.size)
                    list.forEach { item ->
                        if (item.width == 0 || item.height == 0) {
                            Observable.just(item)
                                .map(ImageSizeFunction)
                                .doFinally {
                                    countDownLatch.countDown()
                                }.subscribe()
                        } else {
                            countDownLatch.countDown()
                        }
                    }
                    countDownLatch.await()
                    // Returns a copy of the list, whose items now carry the sizes filled in above.
                    list.toList()
                }
            }.doOnDispose(CloseCursorAction(cancellationSignal))
    }

    /**
     * Writes the bounds returned by readImageBounds for the file onto the item in place.
     */
    private object ImageSizeFunction : Function<MediaItem, Unit> {
        override fun apply(item: MediaItem) {
            val options = ImageFileUtils.readImageBounds(item.path)
            item.width = options.outWidth
            item.height = options.outHeight
        }
    }

    /**
     * On dispose this cancels the query signal; a query still running then throws
     * OperationCanceledException, which queryUri rethrows.
     */
    private class CloseCursorAction(private val signal: CancellationSignal) :
        Action {
        override fun run() {
            signal.cancel()
        }
    }

    /**
     * Opens the video file and reads its rotation (API 17 and up), width and height, mutating the
     * item. Missing or non-numeric values become 0. An exception leaves the fields set so far
     * unchanged, and the retriever is released in finally.
     */
    private object VideoMetadataFunction : Function<MediaItem, Unit> {
        override fun apply(item: MediaItem) {
            query.run {
                // retrieve video information width height rotation
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(item.path)
                    // set rotation for video
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        val rotation = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
                        )
                        item.rotation = rotation?.toIntOrNull() ?: 0
                    }
                    val videoWidthValue = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                    )
                    val videoHeightValue = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                    )
                    item.width = videoWidthValue?.toIntOrNull() ?: 0
                    item.height = videoHeightValue?.toIntOrNull() ?: 0
                } catch (ex: Exception) {
                    // ignore
                } finally {
                    retriever.release()
                }
            }
        }
    }

    /**
     * Unlike images, each unsized video is probed on the IO scheduler in parallel, while the latch
     * blocks the calling thread until all probes finish. Example: 10 videos with 4 unsized gives 6
     * immediate countdowns and 4 after their tasks. The same list is returned, its items mutated.
     */
    private object AwaitVideoMetadataFunction : Function<List<MediaItem>, List<MediaItem>> {
        override fun apply(list: List<MediaItem>): List<MediaItem> {
            val startTime = System.currentTimeMillis()
            val countDownLatch = CountDownLatch(list.size)
            list.forEach { item ->
                if (item.width == 0 || item.height == 0) {
                    Observable.just(item)
                        .map(VideoMetadataFunction)
                        .subscribeOn(Schedulers.io())
                        .doFinally {
                            countDownLatch.countDown()
                        }.subscribe()
                } else {
                    countDownLatch.countDown()
                }
            }
            countDownLatch.await()
            Logger.debug(
                "Galley",
                "retrieveVideoList item size:time=${System.currentTimeMillis() - startTime}"
            )
            return list
        }

    }

    /**
     * Same shape as loadImages, except that rows are read into a fresh list by readVideosInto and
     * sizes come from AwaitVideoMetadataFunction.
     */
    private fun loadVideos(): Observable<List<MediaItem>> {
        val videoUrls = arrayOf(
            Video.Media.EXTERNAL_CONTENT_URI,
            Video.Media.INTERNAL_CONTENT_URI
        )
        val cancellationSignal = CancellationSignal()
        return Observable.just(videoUrls)
            .map {
                query.queryUris(
                    context,
                    it,
                    videoProjection,
                    videoSortOrder,
                    cancellationSignal
                ) ?: throw RuntimeException("load photos failed")
            }
            .map {
                // readVideosInto has already sorted this list newest first.
                ArrayList<MediaItem>().also { list ->
                    val startTime = System.currentTimeMillis()
                    readVideosInto(it, null, list)
                    Logger.debug("Galley",
                        "readVideoList:time = ${System.currentTimeMillis() - startTime}"
                    )
                }.toList()
            }.map(AwaitVideoMetadataFunction)
            .doOnDispose(CloseVideoCursorAction(cancellationSignal))
    }

    private fun loadMedia(types: String): Observable<List<MediaItem>> {
        val filterImage = MimeTypeFilter.matches(types, "image/*")
        val filterVideo = MimeTypeFilter.matches(types, "video/*")
        val source = when {
            filterImage && !filterVideo -> loadImages()
            filterVideo && !filterImage -> loadVideos()
            else -> Observable.zip(loadImages(), loadVideos(), MergeListsFunction)
        }
        // Afterwards only items whose MIME type matches one of the semicolon-separated patterns in
        // types are kept.
        return source.map(MimeFilterFunction(types))
    }

    /**
     * zip waits for one list from each source. The two are joined as images then videos and sorted
     * newest first; a stable sort keeps images ahead of videos that share a date.
     */
    private object MergeListsFunction : BiFunction<List<MediaItem>, List<MediaItem>, List<MediaItem>> {

        override fun apply(t1: List<MediaItem>, t2: List<MediaItem>): List<MediaItem> {
            val list = LinkedList<MediaItem>(t1)
            list.addAll(t2)
            return list.sortedWith(MergeDateComparator)
        }

        private object MergeDateComparator : Comparator<MediaItem> {
            override fun compare(o1: MediaItem?, o2: MediaItem?): Int {
                // Arguments are swapped so that larger dates sort first.
                return compareValues(o2?.addDate, o1?.addDate)
            }
        }
    }

    /**
     * Same newest-first order, used by readVideosInto.
     */
    private object DateDescComparator : Comparator<MediaItem> {
        override fun compare(o1: MediaItem?, o2: MediaItem?): Int {
            return compareValues(o2?.addDate, o1?.addDate)
        }
    }

    /**
     * Keeps items whose MIME type matches any pattern in types. Example: "image/jpeg;image/png"
     * keeps a PNG and drops a GIF.
     */
    private class MimeFilterFunction(
        private val types: String
    ) : Function<List<MediaItem>, List<MediaItem>> {

        override fun apply(list: List<MediaItem>): List<MediaItem> {
            val startTime = System.currentTimeMillis()
            val filterList = mutableListOf<MediaItem>()
            list.forEach {
                if (MimeTypeFilter.matches(it.mime, types.split(";").toTypedArray()) != null) {
                    filterList.add(it)
                }
            }
            Logger.debug("Galley",
                "loadList filter time=${System.currentTimeMillis() - startTime}"
            )
            return filterList
        }

    }

    /**
     * Keeps an item only when its MIME type matches a pattern in types and the caller's predicate
     * passes; a null predicate counts as a pass. Rejected items are logged with both flags.
     */
    private class FilterByTypeFunction(
        private val types: String,
        private val filter: ((MediaItem) -> Boolean)?
    ) : Function<List<MediaItem>, List<MediaItem>> {
        override fun apply(list: List<MediaItem>): List<MediaItem> {
            val gridList = mutableListOf<MediaItem>()
            list.forEach {
                val mime = it.mime
                val match = MimeTypeFilter.matches(mime, types.split(";").toTypedArray()) != null
                // This local shadows the property; from here on filter is the Boolean result.
                val filter = filter?.invoke(it) ?: true
                if (!match || !filter) {
                    Logger.debug("Galley",
                        "$match, $filter, $it"
                    )
                }
                if (match && filter) {
                    gridList.add(it)
                }
            }
            return gridList
        }
    }

    /**
     * Same cancel-on-dispose behaviour as CloseCursorAction, attached to loadVideos.
     */
    private class CloseVideoCursorAction(private val signal: CancellationSignal) :
        Action {
        override fun run() {
            signal.cancel()
        }

    }

    /**
     * image is the path of the cover item. For the combined album photos is the input list itself;
     * for directory albums it is an ArrayList filled by buildAlbums.
     */
    data class Album(
        val displayName: String,
        val image: String,
        val id: String,
        val photos: List<MediaItem>
    )

    /**
     * width, height and rotation are mutable so that the background probes can fill them in after
     * loading. Equality and hashCode use only path, so the same file read from two URIs counts as
     * one item.
     */
    class MediaItem(
        val path: String,
        val addDate: Long,
        var width: Int,
        var height: Int,
        val mime: String,
        val fileSize: Long,
        val duration: Long = 0,
        var rotation: Int = 0
    ) : Parcelable {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            return path == (other as MediaItem).path
        }

        override fun hashCode(): Int {
            return path.hashCode()
        }

        override fun toString(): String {
            return "Item(path='$path', addDate=$addDate, width=$width, height=$height, mime='$mime', size=$fileSize, duration=$duration)"
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order must match the read order in createFromParcel: string, long, int, int,
         * string, long, long, int.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(path)
            parcel.writeLong(addDate)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(mime)
            parcel.writeLong(fileSize)
            parcel.writeLong(duration)
            parcel.writeInt(rotation)
        }

        companion object CREATOR : Parcelable.Creator<MediaItem> {
            override fun createFromParcel(parcel: Parcel): MediaItem {
                // Reads the fields in the order writeToParcel wrote them and passes them
                // positionally to the constructor.
                return MediaItem(
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<MediaItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
