/*
 * Shows a full-screen preview of either a list of images or a single video, picked from the
 * fragment arguments; when neither is present the host activity finishes. Images go in a
 * RecyclerView whose rows are scaled to the screen width, keeping each image's aspect ratio. The
 * video plays in one VideoView2 that is held in videoPlayer and swapped only through
 * setVideoPlayer, so the old player is released. Pausing and resuming the fragment pauses and
 * restarts that player. Every close action, from a tap, the close button or a playback error, goes
 * through lifecycleHelper.runWhenResumed.
 */
package com.evneren.flash.ui.creation.publish

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.LifecycleActionQueue
import cn.almenex.common.utils.Logger
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.VideoData
import com.evneren.flash.utils.removeFromParent
import com.evneren.flash.widget.player.VideoView2
import com.evneren.lib.core.utils.ToastUtils
import com.tencent.ijk.media.player.IMediaPlayer
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import java.io.File

class PreviewFragment: Fragment() {
    /**
     * Created once and reused if onViewCreated runs again before onDestroyView clears it.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * The only player this fragment keeps; assign it through setVideoPlayer so the previous one is
     * released.
     */
    private var videoPlayer: VideoView2? = null

    private val lifecycleHelper = LifecycleActionQueue(this)

    // Releases the previous player before switching to the new one
    private fun setVideoPlayer(videoView: VideoView2?) {
        // Passing the current player again returns here, so a player in use is never released.
        if (videoPlayer == videoView) {
            return
        }
        videoPlayer?.release()
        videoPlayer = videoView

        // The listeners are attached only when the new player is not null; returning true marks
        // the error as handled after the close is queued.
        videoView?.setOnErrorListener { _, _, _ ->
            lifecycleHelper.runWhenResumed {
                ToastUtils.show("\u89c6\u9891\u64ad\u653e\u5931\u8d25")
                requireActivity().finish()
            }
            true
        }
        // A no-op listener, so reaching the end of the video triggers nothing here.
        videoView?.setOnCompletionListener(IMediaPlayer.OnCompletionListener { })
        // Only logs the event; returning false leaves it unhandled.
        videoView?.setOnInfoListener(IMediaPlayer.OnInfoListener { _, what, extra ->
            Logger.debug("PreviewFragment", "video info: $what, $extra")
            false
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_publish_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap anywhere on the root view closes the preview.
        view.setOnClickListener {
            lifecycleHelper.runWhenResumed {
                requireActivity().finish()
            }
        }
        // If both keys are present, the images branch wins and the video is ignored.
        val images = arguments?.getParcelableArrayList<ImageData>("images")
        val video = arguments?.getParcelable<VideoData>("video")
        Logger.debug(
            "PreviewFragment",
            "onViewCreated: images=$images, video=$video"
        )
        if (images != null) {
            // getInt already returns 0 for a missing key; the elvis only covers null arguments.
            val position = arguments?.getInt("position") ?: 0
            // Releases any player from an earlier video preview before showing images.
            setVideoPlayer(null)
            val listView = recyclerView ?: RecyclerView(requireContext())
            recyclerView = listView
            listView.layoutManager =
                listView.layoutManager ?: LinearLayoutManager(requireContext())
            listView.adapter = MultiTypeAdapter().apply {
                register(ImageData::class.java, ImageAdapter(
                    width = resources.displayMetrics.widthPixels,
                    onClick = View.OnClickListener {
                        lifecycleHelper.runWhenResumed {
                            requireActivity().finish()
                        }
                    }
                ))
                items = images
            }
            if (listView.parent == null) {
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                requireView().findViewById<LinearLayout>(R.id.container).addView(listView, -1, -2)
            }
            // Scrolls after the list is laid out; position 0 needs no scroll because the list
            // starts at the top.
            listView.post {
                if (position > 0) {
                    listView.scrollToPosition(position)
                }
            }
            listView.setBackgroundColor(Color.BLACK)
        } else if (video != null){
            // Takes the image list off screen when switching to video.
            recyclerView?.removeFromParent()
            val videoView = videoPlayer ?: VideoView2(requireContext())
            setVideoPlayer(videoView)
            if (videoView.parent == null) {
                // Fills the container in both directions.
                requireView().findViewById<LinearLayout>(R.id.container).addView(videoView, -1, -1)
            }
            videoView.apply {
                // A local file takes precedence over the remote URL.
                if (video.videoFile != null) {
                    setVideoURI(Uri.fromFile(File(video.videoFile!!)))
                } else {
                    setVideoPath(video.videoUrl)
                }
                // Playback starts right away; onResume calls start again on the same player.
                start()
            }
        } else {
            // No images and no video leaves nothing to show.
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.closePreviewBtn).setOnClickListener {
            lifecycleHelper.runWhenResumed {
                requireActivity().finish()
            }
        }
    }

    override fun onDestroyView() {
        // Clears the list reference with the view; setVideoPlayer(null) releases the player and
        // empties the field.
        recyclerView = null
        setVideoPlayer(null)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer?.start()
    }

    private class ImageAdapter(
        private val width: Int,
        private val onClick: View.OnClickListener
    ): ItemViewBinder<ImageData, RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ImageData) {
            holder as ImageViewHolder
            // Height keeps the item's aspect ratio at full width, e.g. width 1080, maxWidth 720,
            // maxHeight 960 gives 1080 * 960 / 720 = 1440; maxWidth 0 or less gives height 0 and
            // avoids dividing by zero.
            val height = if (item.maxWidth <= 0) 0
            else (width.toFloat() * item.maxHeight.toFloat() / item.maxWidth.toFloat()).toInt()
            holder.imageView.layoutParams.width = width
            holder.imageView.layoutParams.height = height
            // The layout params were changed in place, so a new layout pass has to be requested.
            holder.imageView.requestLayout()
            Glide.with(holder.imageView)
                .load(item.url)
                .into(holder.imageView)
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            return ImageViewHolder(ImageView(parent.context).apply {
                // Temporary size; onBindViewHolder sets the real width and height for each item.
                layoutParams = ViewGroup.LayoutParams(-1, -2)
                setOnClickListener(onClick)
            })
        }

    }

    private class ImageViewHolder(val imageView: ImageView): RecyclerView.ViewHolder(imageView)

    companion object {
    }

}
