/*
 * Wires the live-creation form's views to LiveCreateViewModel. Click handlers and the text watcher
 * push user input into the view model, and observers on its LiveData fields drive the panels,
 * dialogs, toasts, cover image and navigation. The view model is fetched in onAttach, before any
 * view exists. onViewCreated then registers every observer on viewLifecycleOwner before it starts
 * the loads, the camera preview and the location request. onDestroyView stops the preview and the
 * location listener while the view model lives on with the activity, and onResume and onPause
 * forward to background-music control.
 */
package com.evneren.flash.ui.live.host.create

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.model.live.BgImage
import com.evneren.flash.model.live.LiveEffect
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.live.host.view.BGImageConfigView
import com.evneren.flash.ui.live.host.view.BigGiftView
import com.evneren.flash.ui.live.host.view.ThemeEffectConfigView
import com.evneren.flash.ui.live.host.view.ThemeLayout
import com.evneren.imagepicker.ImageSelector
import com.evneren.lib.core.utils.ToastUtils
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * Screen where the host prepares a live: preview, title, labels, background image and theme.
 * Creating the room hands the room to LiveHostActivity and closes this screen. The view model is
 * activity-scoped, so LabelSelectDialogFragment shares it.
 */
class LiveCreateFragment : ViewModelSupportFragment() {

    /**
     * Set in onAttach; the handler classes read it through the fragment, so nothing may touch it
     * before attach.
     */
    lateinit var viewModel: LiveCreateViewModel

    /**
     * Non-null only while a single-update request is registered, until onDestroyView removes it.
     */
    private var locationListener: LocationChangeListener? = null

    /**
     * Created on the first showThemeEffect and reused for later effects.
     */
    private var effectView: BigGiftView? = null

    companion object {
        /** Request code of the cover picker (ImageSelector, one image). */
        const val REQUEST_COVER = 1

        @JvmStatic
        fun newInstance(): LiveCreateFragment {
            return LiveCreateFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Because it is scoped to the activity, form state survives this fragment's view being
        // destroyed and recreated.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
            .get(LiveCreateViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.closeButton).setOnClickListener {
            // requestBack first closes an open config panel, or asks for confirmation when a cover
            // or title is set. Only a plain true finishes here; a confirmed leave finishes through
            // BackConfirmObserver.
            if (viewModel.requestBack()) {
                requireActivity().finish()
            }
        }
        view.findViewById<View>(R.id.cameraSwitchBtn).setOnClickListener {
            viewModel.switchCamera()
        }
        view.findViewById<View>(R.id.bgImageButton).setOnClickListener {
            viewModel.showConfigView(LiveCreateViewModel.CONFIG_BG_IMAGE)
        }
        view.findViewById<View>(R.id.themeEffectButton).setOnClickListener {
            viewModel.showConfigView(LiveCreateViewModel.CONFIG_THEME)
        }
        view.findViewById<View>(R.id.btnChangeLabels).setOnClickListener {
            LabelSelectDialogFragment.newInstance().show(childFragmentManager, "LabelSelectDialogFragment")
        }
        view.findViewById<View>(R.id.createButton).setOnClickListener {
            viewModel.create()
        }
        view.findViewById<View>(R.id.coverImageView).setOnClickListener {
            AppRouter.openImageSelector(this, REQUEST_COVER, true)
        }

        val titleView = view.findViewById<EditText>(R.id.titleEditText)
        // Filled before the watcher is attached, so restoring the text does not run the title
        // setter, which would drop the cached room info.
        titleView.setText(viewModel.title)
        titleView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit reaches the setter, which trims the text and clears the cached room
                // so the next create sends the new title.
                viewModel.title = s?.toString().orEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The remote sensitive-word check runs only when the field loses focus, not on each
        // keystroke.
        titleView.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                viewModel.checkTitle()
            }
        }

        val bgImageConfigView = view.findViewById<BGImageConfigView>(R.id.bgImageConfigView)
        bgImageConfigView.onSelectListener = { setBgImage(it) }
        val themeConfigView = view.findViewById<ThemeEffectConfigView>(R.id.themeEffectConfigView)
        themeConfigView.onThemeSelectListener = ThemeSelectHandler(themeConfigView, this, "themeConfig")
        themeConfigView.onEffectSelectListener = ThemeEffectSelectHandler(themeConfigView, this, "themeConfig")
        // Only logs; the configViewType observer below changes the visibility.
        val bgImageToggle = BgImageConfigToggleHandler(bgImageConfigView, this, "bgImageConfig")

        viewModel.bgImageListData.observe(viewLifecycleOwner, Observer {
            bgImageConfigView.imageList = it ?: emptyList()
        })
        viewModel.themeList.observe(viewLifecycleOwner, Observer {
            themeConfigView.setThemeData(it ?: emptyList())
        })
        viewModel.configViewType.observe(viewLifecycleOwner, Observer { type ->
            val showBgImage = type == LiveCreateViewModel.CONFIG_BG_IMAGE
            // Logs only on a real change of the background panel. E.g. type 6 then 7: the panel is
            // VISIBLE and showBgImage is false, so the close event is logged. Then 7 then 0: the
            // posted hide has set it GONE, both sides are false, and nothing is logged.
            if (showBgImage != (bgImageConfigView.visibility == View.VISIBLE)) {
                bgImageToggle.invoke(showBgImage)
            }
            if (showBgImage) {
                bgImageConfigView.visibility = View.VISIBLE
            } else {
                // Hiding goes through post, so the panel disappears on a later pass of the main
                // loop; showing takes effect at once.
                bgImageConfigView.post(HideConfigViewRunnable(bgImageConfigView))
            }
            // Any type other than 6 or 7, such as CONFIG_NONE, leaves both panels hidden.
            if (type == LiveCreateViewModel.CONFIG_THEME) {
                themeConfigView.visibility = View.VISIBLE
            } else {
                themeConfigView.post(HideConfigViewRunnable(themeConfigView))
            }
        })
        // Labels are shown by title and separated by spaces; a null value clears the text.
        viewModel.labelsData.observe(viewLifecycleOwner, Observer { labels ->
            view.findViewById<TextView>(R.id.labelsTextView).text =
                labels?.joinToString(" ", transform = UserTagTitleSelector)
        })
        viewModel.getBackDialogVisible().observe(viewLifecycleOwner, BackConfirmObserver(this))
        // The cover shows the local file at once; the label gives way to it, the progress covers the upload.
        viewModel.coverUrl.observe(viewLifecycleOwner, Observer { url ->
            val coverView = view.findViewById<ImageView>(R.id.coverImageView)
            // A blank url, such as the empty string set when a retry is cancelled, brings back the
            // label and clears the image.
            view.findViewById<View>(R.id.coverLabelView).visibility = if (url.isNullOrBlank()) View.VISIBLE else View.GONE
            if (url.isNullOrBlank()) {
                coverView.setImageDrawable(null)
            } else {
                com.bumptech.glide.Glide.with(coverView).load(url).into(coverView)
            }
        })
        viewModel.coverUploadProgressVisible.observe(viewLifecycleOwner, Observer { visible ->
            view.findViewById<View>(R.id.coverUploadProgress).visibility = if (visible == true) View.VISIBLE else View.GONE
        })
        viewModel.coverUploadRetryDialogVisible.observe(viewLifecycleOwner, Observer { visible ->
            if (visible == true) {
                // Each true value opens a new dialog. Both buttons set the flag back to false
                // through the view model.
                FlashAlertDialog.showConfirm(requireContext(), getString(R.string.live_create_cover_upload_failed),
                    getString(R.string.live_create_cover_retry), { viewModel.retryCoverUpload() },
                    getString(android.R.string.cancel), { viewModel.cancelCoverUploadRetry() })
            }
        })
        viewModel.coverEmptyTipVisible.observe(viewLifecycleOwner, Observer { visible ->
            if (visible == true) ToastUtils.show(getString(R.string.live_create_cover_empty))
        })
        viewModel.titleEmptyTipVisible.observe(viewLifecycleOwner, Observer { visible ->
            if (visible == true) ToastUtils.show(getString(R.string.live_create_title_empty))
        })
        // The start button stays disabled while the room is being created.
        viewModel.createLoadingVisible.observe(viewLifecycleOwner, Observer { loading ->
            view.findViewById<View>(R.id.createButton).isEnabled = loading != true
        })
        viewModel.createdLiveInfo.observe(viewLifecycleOwner, Observer { liveInfo ->
            if (liveInfo != null) {
                // The event is cleared before navigating so a recreated view does not open the
                // host screen a second time.
                viewModel.createdLiveInfoHandled()
                AppRouter.openLiveHost(requireActivity(), liveInfo)
                requireActivity().finish()
            }
        })

        // Loads start only after all observers are attached. The view model's init already
        // requested background images and hot labels, so these calls load them again.
        viewModel.loadBgImageList()
        viewModel.loadHotLabels()
        viewModel.checkInstalledSharePlat()
        // Only video lives show a preview; a repeat call for the same view returns early once the
        // pusher is initialised.
        viewModel.startPreview(view.findViewById<TXCloudVideoView>(R.id.cloudVideoView))
        requestLocation()
    }

    /**
     * Location is optional: without permission or provider the form keeps no city.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        // Returns quietly when the system gives no LocationManager.
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        val listener = LocationChangeListener(viewModel)
        try {
            // Asks for one network-based fix; with a null looper the callback runs on the calling
            // thread's looper, here the main thread.
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null)
            // Stored only after the request succeeded, so cleanup never removes a listener that
            // was never registered.
            locationListener = listener
        } catch (e: Exception) {
            // No permission or no network provider.
        }
    }

    /**
     * Keeps three places in step: the view model's background (and thus the form's url), the
     * panel's highlighted item and the background image view. The lookups tolerate a missing view,
     * so a call after the view is gone only stores the choice.
     */
    fun setBgImage(bgImage: BgImage) {
        viewModel.bgImage = bgImage
        view?.findViewById<BGImageConfigView>(R.id.bgImageConfigView)?.currentBgImage = bgImage.url
        view?.findViewById<ImageView>(R.id.backgroundImageView)?.let { imageView ->
            com.bumptech.glide.Glide.with(imageView).load(bgImage.url).into(imageView)
        }
    }

    /**
     * Plays the chosen effect over the preview the way the room shows it: sized from its design
     * size, without a sender row.
     */
    fun showThemeEffect(effect: LiveEffect) {
        // Nothing is shown when the view is gone or its root is not a ViewGroup.
        val root = view as? ViewGroup ?: return
        val effectView = effectView ?: BigGiftView(requireContext()).also {
            root.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.effectView = it
        }
        effectView.designWidth = effect.width
        effectView.designHeight = effect.height
        effectView.effectType = -1
        effectView.visibility = View.VISIBLE
        // INVISIBLE hides the sender row but keeps its layout space.
        effectView.findCachedView<View>(R.id.userLayout).visibility = View.INVISIBLE
        effectView.scheduleAutoHide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the cover picker's result is read; the last picked image becomes the cover.
        if (requestCode == REQUEST_COVER && resultCode == Activity.RESULT_OK && data != null) {
            // A null or empty result returns without changing the cover.
            val path = ImageSelector.onResult(requestCode, resultCode, data)?.lastOrNull() ?: return
            viewModel.uploadCover(path)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumeBGM()
    }

    override fun onPause() {
        // Pauses the music before super.onPause, the mirror of onResume's order.
        viewModel.pauseBGM()
        super.onPause()
    }

    /**
     * The listener and preview end with the view, while the view model and its pusher live until
     * the activity's ViewModelStore clears them.
     */
    override fun onDestroyView() {
        locationListener?.let {
            (requireContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(it)
        }
        locationListener = null
        viewModel.stopPreview()
        super.onDestroyView()
    }
}

private const val TAG = "LiveCreateFragment"
