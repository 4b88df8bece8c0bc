/*
 * Holds the state of a photo picker: it loads albums from Gallery on an io thread through RxJava,
 * keeps the chosen album and the user's selection, and publishes each through LiveData for the
 * screen. loadAlbums runs on construction and again whenever it is called, clearing album and
 * selection before new results arrive. selectPhoto and deselectPhoto edit one shared mutable list,
 * which PublishDataConsumer can later reorder.
 */
package com.evneren.flash.ui.creation.gallery

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.Gallery
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class GalleryViewModel(
    private val context: Context,
    val creationRepo: CreationRepository
) : ViewModel() {
    companion object {
        fun matchesFilter(c: GalleryFilterParam, d: Gallery.MediaItem): Boolean {
            // An item passes only when width, height and size are all strictly above the minimums;
            // a fileMaxSize of zero or less means no upper limit, so with a max of 5000 a
            // 5000-byte file is rejected and a 4999-byte one passes.
            return d.width > c.imageMinWidth && d.height > c.imageMinHeight && d.fileSize > c.fileMinSize && (c.fileMaxSize <= 0 || c.fileMaxSize > 0 && d.fileSize < c.fileMaxSize)
        }
    }

    internal var selectedAlbum: Gallery.Album? = null
    /**
     * Built on the application context, so Gallery does not hold the screen that created this view
     * model.
     */
    private val gallery = Gallery(context.applicationContext)
    internal var filter: GalleryFilterParam? = null
    internal val albumsLiveData = MutableLiveData<Map<String, Gallery.Album>>()
    internal val albumPhotosLiveData = MutableLiveData<List<Gallery.MediaItem>>()
    internal val titleLiveData = MutableLiveData<String>()
    internal val emptyLiveData = MutableLiveData<Boolean>()
    internal val loadingLiveData = MutableLiveData<Boolean>()
    private var loadDisposable: Disposable? = null
    internal var mimeType = "*/*"
    /**
     * Zero puts selectPhoto into single-choice mode, where each pick replaces the last; a positive
     * value is a hard cap.
     */
    internal var maxSelectCount = 1

    /**
     * 已选择的图片
     */
    val selectedPhotos = mutableListOf<Gallery.MediaItem>()
    private val messageEvent = EventLiveData<Int>()
    /**
     * Receives the very same list instance as selectedPhotos, so every emit carries the live,
     * mutable list.
     */
    val selectedPhotosLiveData = MutableLiveData<List<Gallery.MediaItem>>()
    var selectDisposable: Disposable? = null
    init {
        loadAlbums()
    }

    /**
     * The title is set synchronously with value, so callers must be on the main thread; the photo
     * list is posted and arrives on a later main-thread pass.
     */
    internal fun setAlbum(album: Gallery.Album?) {
        selectedAlbum = album
        if (album != null) {
            titleLiveData.value = album.displayName
            albumPhotosLiveData.postValue(album.photos)
        } else {
            titleLiveData.value = ""
            albumPhotosLiveData.postValue(emptyList())
        }
    }

    internal fun loadAlbums() {
        // Cancels a load still in flight so its late result cannot overwrite this one.
        loadDisposable?.dispose()
        albumsLiveData.postValue(emptyMap())
        setAlbum(null)
        // Every reload also empties the current selection.
        selectedPhotos.clear()
        selectedPhotosLiveData.value = selectedPhotos
        loadingLiveData.postValue(true)
        // The predicate is called with each media item; when no filter is set, every item is kept.
        loadDisposable = gallery.loadAlbums(mimeType) { d ->
            filter?.run {
                matchesFilter(this, d)
            } ?: true
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally {
            loadingLiveData.postValue(false)
        }.subscribe({ albums ->
            albumsLiveData.postValue(albums)
            loadDisposable = null
            val selectPath = selectedAlbum?.id ?: ""
            // Keeps the previous album if its id is still a key, otherwise takes the first in the
            // map's iteration order; e.g. old id "a" with keys {"b","c"} selects "b", and an empty
            // map selects none.
            var album = if (albums.isNotEmpty() && !albums.containsKey(selectPath)) {
                albums.values.first()
            } else if (albums.isNotEmpty()) {
                albums[selectPath]
            } else {
                null
            }
            setAlbum(album)
            loadingLiveData.postValue(false)
            emptyLiveData.postValue(albums.isEmpty())
        }, { e ->
            loadDisposable = null
            // Failures are only logged; doFinally still clears the loading flag, and emptyLiveData
            // keeps its previous value.
            Logger.debug("GalleryViewModel", "loadAlbums failed: $e")
        })
    }

    fun requestScan(rescan: Boolean) {
        // Passes the current mimeType and the rescan flag to Gallery; nothing here reads a result.
        gallery.loadType(mimeType, rescan)
    }

    fun refresh() {
        requestScan(true)
    }

    /**
     * 选择照片
     */
    fun selectPhoto(item: Gallery.MediaItem) {
        selectDisposable?.dispose()
        if (maxSelectCount == 0) {
            selectedPhotos.clear()
            selectedPhotos.add(item)
            selectedPhotosLiveData.value = selectedPhotos
        } else if (selectedPhotos.size >= maxSelectCount) {
            // At the cap the pick is refused with a toast, and the list stays unchanged.
            ToastUtils.show("最多选择 $maxSelectCount 张图片")
        } else {
            // Duplicates are ignored, so an item is never listed twice.
            if (selectedPhotos.contains(item)) return
            selectedPhotos.add(item)
            selectedPhotosLiveData.value = selectedPhotos
        }
    }

    /**
     * 取消选择照片
     */
    fun deselectPhoto(item: Gallery.MediaItem) {
        selectDisposable?.dispose()
        selectedPhotos.remove(item)
        selectedPhotosLiveData.value = selectedPhotos
    }

    fun isSelected(photo: Gallery.MediaItem) = selectedPhotos.contains(photo)

    override fun onCleared() {
        // Stops Gallery's own subscription, pushes an empty list to its subject and unregisters
        // its content observer before cancelling any pending album load.
        gallery.disposable?.dispose()
        gallery.listChangeSubject.onNext(emptyList())
        gallery.context.contentResolver.unregisterContentObserver(gallery.contentObserver)
        loadDisposable?.dispose()
        super.onCleared()
    }

    class PublishDataConsumer(private val viewModel: GalleryViewModel) :
        Consumer<WorksInfo> {
        override fun accept(succeed: WorksInfo) {
            succeed.run {
                // Maps each image id to its position; e.g. ids [p2, p1] give {p2=0, p1=1}.
                val multimaps = imageList?.mapIndexed { index, imageData -> imageData.id to index }?.toMap()
                if (multimaps != null) {
                    Logger.debug("GalleryViewModel", "handlePublishData, sort:$multimaps")
                    viewModel.selectedPhotos.run {
                        if (size > 1) {
                            // Orders the selection by that position, looked up by each item's
                            // path; an unmatched path yields null, which compareValues places
                            // before any index.
                            sortWith(Comparator { o1, o2 -> compareValues(multimaps[o1.path], multimaps[o2.path]) })
                        }
                    }
                    // Posted rather than set, so the consumer may run off the main thread.
                    viewModel.selectedPhotosLiveData.postValue(viewModel.selectedPhotos)
                }
            }
        }

    }
}
