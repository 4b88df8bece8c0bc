/*
 * Hosts a tabbed media picker in which a bottom tab bar drives a ViewPager of gallery, video,
 * live-creation and template pages. The live page exists only for a user whose info marks an
 * unbanned anchor. Four ViewModels are fetched before setContentView, because onContentChanged,
 * which it triggers, reads the user info to build the pages and the position/id maps. Tab clicks
 * and ResSelectorViewModel.stepStateLive both go through these maps to select pages, while several
 * LiveData sources toggle a permission overlay, a loading dialog and the tab bar's visibility. As
 * the PhotoSelectorFragment listener, it enforces video size and duration limits and an image
 * aspect limit before importing media.
 */
package com.evneren.flash.ui.creation.res

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cyvario.app.base.BaseFragment
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.creation.gallery.GalleryFilterParam
import com.evneren.flash.ui.creation.gallery.GalleryViewModel
import com.evneren.flash.ui.creation.gallery.PhotoSelectorFragment
import com.evneren.flash.ui.live.host.create.LiveCreateFragment
import com.evneren.flash.ui.live.host.create.LiveCreateViewModel
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.Gallery.MediaItem
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_res_selector.*
import java.io.File
import java.io.FileFilter

@BiPage(
    enabled = false
)
class ResSelectorActivity : BaseActivity(), PhotoSelectorFragment.Listener {

    companion object {}
    lateinit var viewModel: ResSelectorViewModel
    private lateinit var tabItems: Array<TabItem>
    lateinit var permissionViewModel: PermissionViewModel
    lateinit var liveCreateViewModel: LiveCreateViewModel
    lateinit var galleryViewModel: GalleryViewModel
    /**
     * The PermissionFragment most recently added by the allGranted observer; it is removed once
     * permissions are reported granted.
     */
    private var currentFragment: PermissionFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModels must exist before setContentView, because onContentChanged, which
        // setContentView triggers, reads viewModel.userInfo.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory)
            .get(ResSelectorViewModel::class.java)
        permissionViewModel = ViewModelProviders.of(this, viewModelProviderFactory)
            .get(PermissionViewModel::class.java)
        liveCreateViewModel = ViewModelProviders.of(this, viewModelProviderFactory)
            .get(LiveCreateViewModel::class.java)
        galleryViewModel =
            ViewModelProviders.of(this, viewModelProviderFactory).get(GalleryViewModel::class.java)
        savedInstanceState?.let {
            Log.e("ResSelectorActivity", "onCreate:savedInstanceState=$it")
        }

        setContentView(R.layout.activity_res_selector)
        // Runs after setContentView, so tabPositionToId is already filled; the saved bar position
        // is mapped to an id and its action replayed, e.g. position 2 → id 3 → loadLocalImages().
        savedInstanceState?.let {
            val tabId = tabPositionToId[it.getInt("selectedItem")]
            tabId?.let { id -> dispatchTabAction(id) }
        }

        // old and new are tab bar positions, and both must map to ids. The analytics event is
        // chosen by the old id and labelled with the new tab's tag, and the action dispatched is
        // the old id's; id 5 has no event here.
        tabBar.onItemSelectedListener = { old, new ->
            val oldId = tabPositionToId[old]
            val newId = tabPositionToId[new]
            if (oldId != null && newId != null) {
                val name = getTabTag(newId)
                when (oldId) {
                    0 -> BiRules.trackEvent("click,theme,live_video_tab,400", name)
                    1 -> BiRules.trackEvent("click,theme,live_voice_tab,400", name)
                    2 -> BiRules.trackEvent("click,theme,work_tab,400", name)
                    3 -> BiRules.trackEvent("click,theme,photo_tab,400", name)
                    4 -> BiRules.trackEvent("click,theme,video_tab,400", name)
                }
                dispatchTabAction(oldId)
            }
        }

        // Cancelling the dialog also posts false here (see loadingDialog), which dismisses it.
        viewModel.loadingState.observe(this, Observer { isLoading ->
            if (isLoading) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        })

        // A step id is first mapped to a bar position to keep the bar in sync, then to a pager
        // page through tabItemsById. For example, id 5 → showWorkTab → tabItemsById[3], the
        // GalleryTab at page 0. Ids without a position leave the bar unchanged.
        viewModel.stepStateLive.observe(this, Observer { tabId ->
            val pos = tabIdToPosition[tabId]
            if (pos != null) {
                tabBar?.selectedItem = pos
            }
            when (tabId) {
                5 -> showWorkTab()
                2 -> showTemplateTab()
                0, 1 -> showLiveTab(
                    tabId
                )
                else -> showPhotoTab()
            }
        })

        // Hiding slides the bar down by its own height over 200 ms and only then makes it
        // INVISIBLE, which keeps its height for the next slide up; showing sets VISIBLE first so
        // the slide is seen.
        viewModel.showNavigation.observe(this, Observer { show ->
            if (show) {
                tabBar.visibility = View.VISIBLE
                tabBar.animate()
                    .translationY(0f)
                    .setDuration(200L)
                    .start()
            } else {
                tabBar.animate()
                    .translationY(tabBar.height.toFloat())
                    .setDuration(200L)
                    .withEndAction {
                        tabBar.visibility = View.INVISIBLE
                    }.start()
            }
        })

        val rxPermission = com.tbruyelle.rxpermissions2.RxPermissions(this)
        // false adds a fresh PermissionFragment over the content each time it is emitted; true
        // hides the container and removes the last one added. commitAllowingStateLoss lets either
        // transaction run even after state has been saved.
        permissionViewModel.allGranted.observe(this, Observer {
            if (it) {
                fragContainer.visibility = View.GONE
                val fragment = currentFragment
                fragment?.let {
                    supportFragmentManager.beginTransaction()
                        .remove(it)
                        .commitAllowingStateLoss()
                }
            } else {
                val fragment = PermissionFragment()
                supportFragmentManager.beginTransaction()
                    .add(R.id.fragContainer, fragment, "permission-fragment")
                    .commitAllowingStateLoss()
                this.currentFragment = fragment
                fragContainer.visibility = View.VISIBLE
            }
        })
        // Starts the permission check; the result arrives through allGranted above.
        permissionViewModel.refreshStates(rxPermission)

        // showNavigation has three writers and the last emission wins: config view type 0, a
        // hidden label selector or an empty photo selection shows the bar.
        liveCreateViewModel.configViewType.observe(this, Observer { viewType ->
            viewModel.showNavigation.value = viewType == 0
        })

        liveCreateViewModel.labelSelectViewVisibleData.observe(this, Observer { visible ->
            viewModel.showNavigation.value = !visible
        })

        galleryViewModel.selectedPhotosLiveData.observe(this, Observer { photos ->
            viewModel.showNavigation.value = photos.isNullOrEmpty()
        })
    }

    /**
     * Maps a step id to a ViewModel action; ids outside 0–5 do nothing.
     */
    private fun dispatchTabAction(tabId: Int) {
        when (tabId) {
            0 -> viewModel.resetStep()
            1 -> viewModel.showStepOne()
            3 -> viewModel.loadLocalImages()
            4 -> viewModel.loadLocalVideos()
            5 -> viewModel.showStepFive()
            2 -> viewModel.showStepTwo()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the bar position, not the id; onCreate converts it back through tabPositionToId.
        outState.putInt("selectedItem", tabBar.selectedItem)
    }

    /**
     * Called from setContentView, so all tab state is rebuilt whenever content is set. Anchors
     * (isLiveAnchor 1 and isAnchorBan 0) get four pager pages and six position mappings; others
     * get three pages and four mappings.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val inflater = LayoutInflater.from(this)
        val isAnchor =
            viewModel.userInfo.value.isLiveAnchor == 1 && viewModel.userInfo.value.isAnchorBan == 0
        val tabItemRes = if (isAnchor) R.array.ResSelectorTabItems_Live else R.array.ResSelectorTabItems
        // This local string array shadows the tabItems field: tab bar views are built from these
        // labels, while the pager uses this.tabItems.
        val tabItems = resources.getStringArray(tabItemRes)

        tabPositionToId.clear()
        if (isAnchor) {
            this.tabItems = arrayOf(GalleryTab(), DraftTab(), LiveCreateTab(), TemplateTab(3))
            tabPositionToId[0] = 5
            tabPositionToId[1] = 4
            tabPositionToId[2] = 3
            tabPositionToId[3] = 0
            tabPositionToId[4] = 1
            tabPositionToId[5] = 2
        } else {
            this.tabItems = arrayOf(GalleryTab(), DraftTab(), TemplateTab(2))
            tabPositionToId[0] = 5
            tabPositionToId[1] = 4
            tabPositionToId[2] = 3
            tabPositionToId[3] = 2
        }

        tabIdToPosition.clear()
        // Inverse of tabPositionToId, e.g. for a non-anchor, id 2 → position 3.
        tabPositionToId.forEach { tabIdToPosition[it.value] = it.key }

        // Keyed by TabItem.tabId rather than by the step ids above; entries are overwritten here
        // but never cleared.
        this.tabItems.forEach { tabItemsById[it.tabId] = it }
        tabBar.tabContainer.removeAllViews()
        tabItems.forEach { tab ->
            val tabView = inflater.inflate(R.layout.view_res_selector_tab, tabBar, false) as TextView
            tabView.text = tab
            tabBar.addView(tabView)
        }
        viewPager.isEnabled = false
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps every page except the current one below
        // RESUMED, so among the pages only the current one passes the isResumed check in
        // onBackPressed. Pages are created on demand through TabItem.createFragment.
        viewPager.adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment = this@ResSelectorActivity.tabItems[position].createFragment()

            override fun getCount(): Int = this@ResSelectorActivity.tabItems.size
        }
    }

    private fun showPhotoTab() {
        // tabId 2 is the DraftTab, at page 1.
        tabItemsById[2]?.let { viewPager.setCurrentItem(it.position, true) }
    }

    private fun showWorkTab() {
        // tabId 3 is the GalleryTab, at page 0.
        tabItemsById[3]?.let { viewPager.setCurrentItem(it.position, true) }
    }

    private fun showTemplateTab() {
        // tabId 1 is the TemplateTab, at page 3 for anchors and 2 otherwise.
        tabItemsById[1]?.let { viewPager.setCurrentItem(it.position, true) }
    }

    private fun showLiveTab(tabId: Int) {
        // Only anchors have a LiveCreateTab (tabId 0); without it neither the page nor the live
        // mode changes. Step id 0 selects video live and any other id selects audio live.
        tabItemsById[0]?.let { tab ->
            viewPager.setCurrentItem(tab.position, true)
            if (tabId == 0) {
                liveCreateViewModel.switchToVideoLive()
            } else {
                liveCreateViewModel.switchToAudioLive()
            }
        }
    }

    override fun onStop() {
        // Dismisses on every stop, whatever loadingState holds.
        loadingDialog.dismiss()
        super.onStop()
    }

    override fun onBackPressed() {
        // extras carry content kept from onActivityResult. A non-empty title, desc or zone makes
        // back ask for confirmation, and only the confirm callback reaches super.onBackPressed().
        val extras = viewModel.extras
        val title = extras?.getString("title")
        val desc = extras?.getString("desc")
        val zone = extras?.getString("zone")
        val hasContent = title.isNullOrEmpty().not() ||
                desc.isNullOrEmpty().not() ||
                zone.isNullOrEmpty().not()
        if (hasContent) {
            FlashAlertDialog.showConfirm(
                this,
                "关闭将无法恢复已编辑内容",
                "放弃发布",
                { super.onBackPressed() },
                "继续编辑",
                {  }).setTitle("是否放弃发布？")
            return
        }

        // Otherwise, the first visible, resumed BaseFragment that handles back consumes it.
        val fragments = supportFragmentManager.fragments
        fragments.forEach { fragment ->
            if (fragment is BaseFragment && fragment.isVisible && fragment.isResumed &&
                fragment.onBackPressed()) {
                return
            }
        }

        File(viewModel.fileConfig.videoDir, "cache").listFiles(FileFilter { false })
        viewModel.fileConfig.tempDir.listFiles(FileFilter { false })

        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 with OK or CANCELED is handled here; every other combination reaches
        // super.
        if (requestCode == 1) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val feedData = data?.getParcelableExtra<FeedData>("data")
                    // The reader is started with the application context because this activity has
                    // already called finish(); isNewReadStyle picks the V3 reader.
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    feedData?.let {
                        if (FeedRepository.isNewReadStyle()) {
                            AppRouter.startV3Read(AppRouter.getAppContext(), it)
                        } else {
                            AppRouter.startRead(AppRouter.getAppContext(), it)
                        }

                    }
                    return
                }
                Activity.RESULT_CANCELED -> {
                    val viewModel = galleryViewModel
                    // Type 11 with a non-empty gallery selection fetches the works info for the
                    // returned id, observes it on the main thread and hands it to
                    // PublishDataConsumer; the subscription is kept on the gallery ViewModel.
                    data?.extras?.let { bundle ->
                        if (bundle.getInt("type") == 11 &&
                            viewModel.selectedPhotos.isNotEmpty()) {
                            bundle.getString("id")?.let {
                                viewModel.selectDisposable = viewModel.creationRepo.getWorksInfo(it)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(GalleryViewModel.PublishDataConsumer(viewModel))
                            }
                        }
                        // The extras are kept without id and type, so a later back press sees only
                        // the remaining fields, such as title, desc and zone.
                        this.viewModel.extras = data.extras
                        this.viewModel.extras?.let {
                            it.remove("id")
                            it.remove("type")
                        }
                    }
                    return
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfirm(fragment: PhotoSelectorFragment, list: ArrayList<MediaItem>) {
        // Only the first item decides the path, so list must be non-empty (first() throws
        // otherwise). A video is imported alone; otherwise every path in list is imported as an
        // image.
        val item = list.first()
        if (item.mime.startsWith("video")) {
            // 67108864 bytes is 64 × 1024 × 1024; duration is in milliseconds, so 60000 is 60 s.
            if (item.fileSize > 67108864L) {
                ToastUtils.show("视频大小超过60M，不能选择~")
                return
            }
            if (item.duration > 60000L) {
                ToastUtils.show("视频时长超过60S，不能选择~")
                return
            }
            viewModel.importVideo(
                this,
                File(item.path),
                item.width,
                item.height,
                0
            )
        } else {
            viewModel.importImages(this, list.map { it.path })
        }
    }

    override fun onClose(fragment: PhotoSelectorFragment) {
        onBackPressed()
    }

    override fun onItemSelect(
        fragment: PhotoSelectorFragment,
        item: MediaItem
    ): Boolean {

        // Returning false refuses the item; items that pass are left to the listener's default
        // handling.
        return if (item.mime.startsWith("video")) {
            if (item.fileSize > 67108864L) {
                ToastUtils.show("视频大小超过60M，不能选择~")
                return false
            }
            if (item.duration > 60000L) {
                ToastUtils.show("视频时长超过60S，不能选择~")
                return false
            }

            super.onItemSelect(fragment, item)
        } else if (item.mime.startsWith("image")) {
            // r is the long side over the short side in either orientation: 1080×1920 gives 1.78
            // and passes, while 1080×4000 gives 3.70 and is refused. A zero height gives infinity
            // and is refused; both zero give NaN, which fails the > test and passes.
            val ratio = item.width / item.height.toFloat()
            val r = Math.max(ratio, item.height / item.width.toFloat())
            if (r > 3.5f) {
                ToastUtils.show("图片宽高比超出限制，请重新选择")
                return false
            }
            super.onItemSelect(fragment, item)
        } else {
            super.onItemSelect(fragment, item)
        }
    }

    override fun onItemUnselect(
        fragment: PhotoSelectorFragment,
        item: MediaItem
    ): Boolean {
        // A video is refused when any image is already selected, then checked against the same
        // limits. One that passes is imported at once and false is returned, so the default
        // handling is skipped.
        if (item.mime.startsWith("video")) {
            val selectedPhotos = galleryViewModel.selectedPhotos
            if (selectedPhotos.any { it.mime.startsWith("image") }) {
                ToastUtils.show("不能同时选择图片和视频")
                return false
            }
            if (item.fileSize > 67108864L) {
                ToastUtils.show("视频大小超过60M，不能选择~")
                return false
            }
            if (item.duration > 60000L) {
                ToastUtils.show("视频时长超过60S，不能选择~")
                return false
            }
            viewModel.importVideo(
                this,
                File(item.path),
                item.width,
                item.height,
                0
            )
            return false
        } else if (item.mime.startsWith("image")) {
            val ratio = item.width / item.height.toFloat()
            val r = Math.max(ratio, item.height / item.width.toFloat())
            if (r > 3.5f) {
                ToastUtils.show("图片宽高比超出限制，请重新选择")
                return false
            }
        }
        // Non-video items that pass reach the listener's default handling.
        return super.onItemUnselect(fragment, item)
    }

    /**
     * Created on first use. Cancelling disposes the editor work and posts false, so the
     * loadingState observer calls dismiss.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this).apply {
            setOnCancelListener {
                viewModel.editorDisposable?.dispose()
                viewModel.loadingState.postValue(false)
            }
        }
    }
    private val galleryTag = "gallery"

    /**
     * Filled in onContentChanged. tabItemsById is keyed by TabItem.tabId, while the other two maps
     * translate bar positions to step ids and back.
     */
    private val tabItemsById: MutableMap<Int, TabItem> = LinkedHashMap()
    private val tabPositionToId: MutableMap<Int, Int> = LinkedHashMap()
    private val tabIdToPosition: MutableMap<Int, Int> = LinkedHashMap()

    /**
     * The same "theme" and "400" appear inside the event strings this activity tracks.
     */
    override val key: String
        get() = "theme"
    override val value: String
        get() = "400"

    override fun onResume() {
        super.onResume()
        // Reports the tab shown on resume; for id 5 the tag is empty.
        val tabId = tabPositionToId[tabBar.selectedItem]
        tabId?.let { BiRules.trackEvent("show,theme,,400", getTabTag(it)) }
    }

    private fun getTabTag(tabId: Int): String {
        // Ids 0–4 have tags; 5 and unknown ids get an empty string.
        return when (tabId) {
            3 -> "photo_tab"
            2 -> "work_tab"
            0 -> "live_video"
            1 -> "live_voice"
            4 -> "video_tab"
            else -> {
                ""
            }
        }
    }

    /**
     * Page 2, present only for anchors; showLiveTab looks it up by tabId 0.
     */
    private class LiveCreateTab : TabItem(2) {

        override val tabId: Int = 0

        override fun createFragment(): Fragment = LiveCreateFragment.newInstance()
    }

    /**
     * The template tabs (WorkSelectorFragment, the "work_tab"), last in the pager.
     */
    private class TemplateTab(position: Int) : TabItem(position) {
        /**
         * The position is passed in: 3 when a LiveCreateTab comes before it, 2 otherwise.
         */
        override val tabId: Int = 1

        override fun createFragment(): Fragment = WorkSelectorFragment()
    }

    private class GalleryTab : TabItem(0) {
        override val tabId: Int = 3

        /**
         * Page 0 allows up to 15 selections with a default filter.
         */
        override fun createFragment(): Fragment = PhotoSelectorFragment.newInstance(
            null,
            selectionCount = 15,
            filterParam = GalleryFilterParam()
        )

    }

    private class DraftTab : TabItem(1) {
        override val tabId: Int = 2
        override fun createFragment(): Fragment {
            // Each created fragment gets a "draftTab" argument stamped with the current time, so a
            // recreated page carries a different value.
            return TakeVideoFragment().apply {
                arguments = Bundle().apply { putString("draftTab", "video-${System.currentTimeMillis()}") }
            }
        }
    }

    // position is the page index in the view pager, tabId the key the tab is looked up by
    private abstract class TabItem(val position: Int) {
        /**
         * Must differ between tabs, because tabItemsById holds one tab per id.
         */
        abstract val tabId: Int

        abstract fun createFragment(): Fragment
    }
}
