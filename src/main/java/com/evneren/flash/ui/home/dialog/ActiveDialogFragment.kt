/*
 * Shows a full-screen, non-cancelable dialog with an activity promotion: one image or SVGA
 * animation, plus an open button whose title and tint come from the data. The
 * ActivityDialogViewModel is scoped to the host activity, so the host and this fragment share its
 * dialogData and closeEvent. The fragment only reads dialogData and writes closeEvent, and clicks
 * report through BiUtil. The viewModel is assigned in onAttach, which must run before onCreate
 * reads sceneId and alertId. DialogHolder finds a shown instance by the tag "ActiveDialogFragment"
 * and dismisses it.
 */
package com.evneren.flash.ui.home.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.evneren.flash.model.activity.ActivityDialogData
import com.evneren.flash.ui.base.ViewModelFragment
import com.evneren.flash.utils.analytics.BiUtil
import com.opensource.svgaplayer.SVGAImageView

class ActiveDialogFragment : ViewModelFragment() {

    companion object {
    }

    private lateinit var viewModel: ActivityDialogViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(ActivityDialogViewModel::class.java)
        // With this false, the back key does not dismiss the dialog; the close button sets
        // closeEvent to false instead.
        isCancelable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs once per fragment creation, so sceneId and alertId fall back to "" and 0 if
        // dialogData has no value yet.
        BiUtil.trackShowOrPopDisplay("popdisplay_039", null, itemId = "judge_reward", pageName = viewModel.sceneId, value = *arrayOf(viewModel.alertId))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.DialogStyle).apply {
            setCanceledOnTouchOutside(false)
            // If the dialog has no window, the layout setup is skipped and the dialog is returned
            // as it is.
            val window = window ?: return@apply
            window.setGravity(Gravity.CENTER)
            // The decor padding is cleared so the MATCH_PARENT size below fills the screen edge to
            // edge.
            window.decorView.setPadding(0, 0, 0, 0)
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activity_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The open button and contentLayout both call onJumpClick; they differ only in the event
        // code they report (popclick_103 against popclick_105).
        requireView().findViewById<TextView>(R.id.btnOpen).setOnClickListener {
            viewModel.onJumpClick(it)
            BiUtil.trackPopClick("popclick_103", it, popId = "activity_dailog",
                    pageName = viewModel.sceneId, value = arrayOf<Any>(viewModel.alertId))
        }
        requireView().findViewById<ImageView>(R.id.closeDialog).setOnClickListener {
            BiUtil.trackPopClick("popclick_104", it, popId = "activity_dailog",
                    pageName = viewModel.sceneId, value = arrayOf<Any>(viewModel.alertId))
            viewModel.closeEvent.setValue(false)
        }
        requireView().findViewById<FrameLayout>(R.id.contentLayout).setOnClickListener {
            viewModel.onJumpClick(it)
            BiUtil.trackPopClick("popclick_105", it, popId = "activity_dailog",
                    pageName = viewModel.sceneId, value = arrayOf<Any>(viewModel.alertId))
        }

        // The observer is tied to viewLifecycleOwner, so it is removed with the view and gets the
        // latest value again when the view is recreated.
        viewModel.dialogData.observe(viewLifecycleOwner, Observer<ActivityDialogData> {
            // Only the first image is used; with a null or empty list both image views keep their
            // current state.
            val item = it.imageList?.firstOrNull()
            item?.apply {
                val isSVGA = isSVGA()
                val imageView = requireView().findViewById<ImageView>(R.id.imageView)
                val svga = requireView().findViewById<SVGAImageView>(R.id.svgaImageView)
                // Exactly one of the two views is visible: svgaImageView for SVGA content,
                // imageView for anything else.
                svga.visibility = if (isSVGA) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                imageView.visibility = if (!isSVGA) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // These are copied to locals so the null checks below and the loads use the same
                // values.
                val titleImage = titleImage
                val cachedImage = cachedImage
                // An empty or null titleImage clears the static image and stops the animation,
                // clearing it, whichever view is visible.
                if (titleImage.isNullOrEmpty()) {
                    imageView.setImageResource(0)
                    svga.stopAnimation(true)
                } else if (isSVGA) {
                    // A cached file is preferred over the remote titleImage; SVGA load takes a
                    // string, so the file becomes a file URI string.
                    if (cachedImage != null) {
                        svga.load(Uri.fromFile(cachedImage).toString(), true, null)
                    } else {
                        svga.load(titleImage, true, null)
                    }
                } else {
                    if (cachedImage != null) {
                        Glide.with(this@ActiveDialogFragment).load(cachedImage).placeholder(R.drawable.ic_placeholder).into(imageView)
                    } else {
                        Glide.with(this@ActiveDialogFragment).load(titleImage).placeholder(R.drawable.ic_placeholder).into(imageView)
                    }
                }
            }

            // The title is replaced only when it is non-empty; otherwise the layout's own text
            // stays.
            if (!it.buttonTitle.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.btnOpen).text = it.buttonTitle
            }
            val bt = requireView().findViewById<TextView>(R.id.btnOpen)
            // The drawable is mutated so that tinting it does not change other views that share
            // the same drawable state.
            var background = bt.background
            if (background != null){
                background = background.mutate()
            }
            if (!it.buttonColor.isNullOrEmpty()) {
                // Color.parseColor throws on a malformed string such as "red1"; that is caught,
                // and the button keeps its default colour, while "#FF5722" tints it.
                try {
                    val color = Color.parseColor(it.buttonColor)
                    // Drawable.setTint needs API 21; older versions get the same effect from an
                    // SRC_IN colour filter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        background?.setTint(color)
                    } else {
                        background?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    }
                } catch (ignore: java.lang.Exception) {
                }
            }
            Log.i("ActiveDialogFragment", "background:$background")
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Building a holder dismisses any existing instance found by tag; dismiss() dismisses the held
     * instance again and drops the reference, and dismissAllowingStateLoss still works after the
     * state is saved.
     */
    class DialogHolder(val fragmentManager: FragmentManager) {
        var dialog = fragmentManager.findFragmentByTag("ActiveDialogFragment") as? ActiveDialogFragment

        init {
            dialog?.dismissAllowingStateLoss()
        }

        fun dismiss() {
            dialog?.dismissAllowingStateLoss()
            dialog = null
        }

    }
}
