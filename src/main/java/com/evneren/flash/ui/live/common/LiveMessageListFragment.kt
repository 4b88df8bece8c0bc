/*
 * Shows a live room's chat list, a small gift list and a full-screen effect overlay, all driven by
 * the LiveData of whatever view model is assigned. Chat updates replace the whole list. Gifts go
 * into a list of at most two rows that a self-rescheduling timer empties three seconds after each
 * gift arrives. Effect messages wait in a FIFO queue and play one at a time in a single
 * BigGiftView attached to the activity's decor view. Each finished effect starts the next one.
 * onDestroyView cancels the timer, empties both lists and detaches the overlay.
 */
package com.evneren.flash.ui.live.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isInvisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.Interpolators
import cn.almenex.common.utils.Logger
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.model.live.GiftMessage
import com.evneren.flash.model.live.ImageMessage
import com.evneren.flash.model.live.Message
import com.evneren.flash.model.live.TextMessage
import com.evneren.flash.model.live.ThemeEffectMessage
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.live.host.view.BigGiftView
import com.evneren.flash.ui.live.host.view.HideEffectCallback
import com.evneren.flash.ui.live.host.view.ScheduleHideCallback
import com.evneren.flash.widget.SpaceItemDecoration
import me.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_live_message_list.*
import kotlinx.android.synthetic.main.view_live_big_gift.view.*
import java.util.LinkedList

class LiveMessageListFragment : ViewModelSupportFragment() {

    private val liveAdapter = MultiTypeAdapter()
    private val giftAdapter = MultiTypeAdapter()

    /**
     * Assigning a view model subscribes every observer below, with the fragment (not its view) as
     * lifecycle owner. Callbacks can therefore arrive while the view is absent, which is why the
     * observers reach views through safe calls.
     */
    var viewModel: BaseLiveMessageViewModel? = null
        set(value) {
            field = value
            value?.apply {
                messagesLiveData.observe(this@LiveMessageListFragment, MessageListObserver())
                giftMessages.observe(this@LiveMessageListFragment, GiftMessageObserver())

                messageEvents.observe(this@LiveMessageListFragment, MessageObserver())
                // The no-op observer only makes themeEffects active; its values are ignored.
                themeEffects.observe(this@LiveMessageListFragment, EmptyObserver)
                textMessages.observe(this@LiveMessageListFragment, TextMessageObserver())
                // Any emission, whatever its value, clears the gift list and the effect queue and
                // hides the overlay.
                loadingState.observe(this@LiveMessageListFragment, ClearObserver())
                // The emitted value is treated as a pixel offset that may overlap this fragment's
                // bottom edge (see OffsetObserver).
                onlineCount.observe(this@LiveMessageListFragment, OffsetObserver())
                audioLive.observe(this@LiveMessageListFragment, WeightObserver())
            }
        }
    /**
     * The same list instance becomes giftAdapter.items in onAttach, so every mutation here must be
     * followed by a matching notify call.
     */
    private val giftMessages = mutableListOf<GiftMessage>()
    private val pendingMessages = LinkedList<Message>()
    /**
     * Created on the first effect, added to the decor view outside this fragment's layout, and
     * reused for every later effect.
     */
    private var effectView: BigGiftView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        liveAdapter.register(GiftMessage::class.java, TextGiftAdapter())
        liveAdapter.register(ImageMessage::class.java, ImageMessageAdapter())
        // GiftMessage and ImageMessage get their own binders; other Message subclasses, such as
        // TextMessage, are expected to resolve to this fallback binder.
        liveAdapter.register(Message::class.java, TextMessageAdapter())
        giftAdapter.register(GiftMessage::class.java, GiftMessageAdapter())
        giftAdapter.items = giftMessages
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_message_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        liveMessageListView.adapter = liveAdapter
        liveMessageListView.addOnScrollListener(ScrollListener())
        liveMessageListView.addItemDecoration(
            SpaceItemDecoration(
                0, (resources.displayMetrics.density * 6).toInt()
            )
        )
        giftMessageListView.adapter = giftAdapter
        // Stays hidden until addGiftMessage shows it, and refreshGiftMessages hides it again once
        // the list is empty.
        giftMessageListView.visibility = View.INVISIBLE
        giftMessageListView.itemAnimator = ScaleItemAnimator(giftMessageListView).apply {
            addDuration = 200L
            removeDuration = 200L
            moveDuration = 100L
            changeDuration = 0L
        }
    }

    /**
     * The pending hide runnable is removed so refreshGiftMessages cannot run against a destroyed
     * view. The overlay is detached by hand because it lives in the decor view, not in this
     * fragment's view.
     */
    override fun onDestroyView() {
        giftMessageListView?.adapter = null
        giftMessageListView?.removeCallbacks(hideGiftRunnable)
        liveMessageListView?.adapter = null
        pendingMessages.clear()
        giftMessages.clear()

        effectView?.let {
            it.hide()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        effectView = null

        super.onDestroyView()
    }

    private inner class MessageListObserver : Observer<List<Message>> {

        override fun onChanged(value: List<Message>) {
            (liveMessageListView?.layoutManager as? LinearLayoutManager)?.let {
                // Follow new messages when the list is already at the bottom or the user sent the message
                val atBottom = (it.findLastVisibleItemPosition() == liveAdapter.itemCount - 1) ||
                        (value.lastOrNull()?.user?.isSelf == true)
                // atBottom is computed before this line because itemCount still reflects the old
                // list. For example, with 10 old items and row 9 visible, the list follows the new
                // messages.
                liveAdapter.items = value
                liveAdapter.notifyDataSetChanged()
                if (atBottom) {
                    // Posting defers the scroll until the adapter has laid out the new items, so
                    // the last position exists.
                    liveMessageListView?.post(ScrollToBottomTask())
                }
            }
        }

        private inner class ScrollToBottomTask : Runnable {
            override fun run() {
                liveMessageListView?.scrollToPosition(
                    liveAdapter.itemCount - 1
                )
            }
        }
    }

    private inner class GiftMessageObserver : Observer<GiftMessage> {

        override fun onChanged(value: GiftMessage) {
            addGiftMessage(value)
        }
    }

    private inner class MessageObserver : Observer<Message> {
        override fun onChanged(value: Message) {
            enqueueMessage(value)
        }
    }

    private inner class TextMessageObserver : Observer<TextMessage?> {
        override fun onChanged(value: TextMessage?) {
            // A null value asks for every row to be rebound.
            if (value == null) {
                liveAdapter.notifyDataSetChanged()
                Logger.debug("MessageListFragment", "update all message")
            } else {
                // The row is found by equality in the current items; a message not in the list is
                // ignored.
                val itemIndex = liveAdapter.items.indexOf(value)
                if (itemIndex >= 0) {
                    Logger.debug("MessageListFragment", "update emoji message")
                    liveAdapter.notifyItemChanged(itemIndex)
                }
            }
        }
    }

    private inner class ClearObserver : Observer<Any?> {

        override fun onChanged(value: Any?) {
            giftMessages.clear()
            giftAdapter.notifyDataSetChanged()
            pendingMessages.clear()
            effectView?.hide()
        }
    }

    private inner class OffsetObserver : Observer<Int> {

        override fun onChanged(value: Int) {
            Logger.debug("MessageListFragment", "messageListOffset:$value")
            view?.also { view ->
                val beOverlapped = view.run {
                    if (value > 0) {
                        value - ((parent as? ViewGroup)?.height?.let { parentHeight ->
                            parentHeight - bottom
                        } ?: ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                            ?: 0))
                    } else {
                        0
                    }
                }
                commentLayoutPlaceholder.apply {
                    // A negative overlap, which occurs when the gap exceeds the offset, becomes 0.
                    layoutParams.height = beOverlapped.coerceAtLeast(0)
                }
                commentLayoutPlaceholder.requestLayout()
            }
        }
    }

    private inner class WeightObserver : Observer<Boolean> {
        override fun onChanged(isAudioLive: Boolean) {
            liveMessageListView?.apply {
                (layoutParams as? LinearLayout.LayoutParams)?.apply {
                    // Weight 1 lets the chat list take the spare height of its LinearLayout for
                    // audio rooms; weight 0 falls back to its own height.
                    weight = if (isAudioLive) 1F else 0F
                }
            }
        }
    }

    private fun addGiftMessage(message: GiftMessage) {
        // Cancelling before reposting means each new gift pushes the next expiry check to three
        // seconds from now.
        giftMessageListView?.removeCallbacks(hideGiftRunnable)
        giftMessageListView?.postDelayed(hideGiftRunnable, 3000L)

        giftMessageListView?.apply {
            this.isInvisible = false
        }

        // At most two gifts are shown; a new one takes the place of the oldest
        var minReceiveIndex = 0
        var minReceiveTime = Long.MAX_VALUE
        giftMessages.forEachIndexed { index, giftMessage ->
            if (giftMessage.receiveTime < minReceiveTime) {
                minReceiveTime = giftMessage.receiveTime
                minReceiveIndex = index
            }
        }
        if (giftMessages.size >= 2) {
            giftMessages.removeAt(minReceiveIndex)
            giftAdapter.notifyItemRemoved(minReceiveIndex)
        }
        // Insertion reuses the freed index, keeping the other row where it was.
        giftMessages.add(minReceiveIndex, message)
        giftAdapter.notifyItemRangeInserted(minReceiveIndex, 1)
    }

    private fun enqueueMessage(message: Message) {
        pendingMessages.offer(message)
        // While an effect is visible the message only waits; the overlay's completion callback
        // drains the queue.
        if (effectView?.visibility == View.VISIBLE) {
            return
        }
        showNextEffect()
    }

    private fun showNextEffect() {
        // Without a decor view it returns before polling, so the queued message is kept.
        val viewGroup = (activity?.window?.decorView as? ViewGroup) ?: return
        @Suppress("UnnecessaryVariable") val effectView = effectView
        // An empty queue ends the chain of effects.
        val nextMessage = pendingMessages.poll() ?: return
        val effect = effectView ?: BigGiftView(requireContext()).apply {
            viewGroup.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Registered once, when the overlay is created, so every later effect also advances
            // the queue on completion.
            onEffectCompleteCallback = {
                showNextEffect()
                viewModel?.refresh()
            }
        }
        this.effectView = effect
        effect.avatar = nextMessage.user?.avatar
        effect.userName = nextMessage.user?.nickname ?: ""
        when (nextMessage) {
            is GiftMessage -> {
                val data = nextMessage.data
                effect.giftName = data.title
                val giftImage = data.image
                effect.effectType = data.bannerType
                effect.visibility = View.VISIBLE
                // Without an image there is no animation to wait for, so a timed hide is scheduled
                // instead.
                if (!giftImage.isNullOrBlank()) {
                    effect.effectSvgaView?.apply {
                        load(ResourceLoader.toBackupUrl(giftImage), true, Runnable { ScheduleHideCallback(effect).invoke(false) })
                    }
                } else {
                    effect.scheduleAutoHide()
                }
                effect.userLayout.visibility = View.VISIBLE
                // The user badge pops from scale 0 to 1 over 250 ms with a bounce.
                effect.userLayout.scaleX = 0F
                effect.userLayout.scaleY = 0F
                effect.userLayout.alpha = 1F
                effect.userLayout.animate().scaleX(1F).scaleY(1F)
                    .setDuration(250).setInterpolator(Interpolators.bounceOut)
                    .start()
            }

            is ThemeEffectMessage -> {
                val data = nextMessage.data
                effect.designHeight = data.height
                effect.designWidth = data.width
                val effectUrl = data.url
                // Theme effects use type -1 and hide the user badge.
                effect.effectType = -1
                effect.visibility = View.VISIBLE
                effect.userLayout.visibility = View.INVISIBLE
                if (!effectUrl.isNullOrBlank()) {
                    effect.effectSvgaView?.apply {
                        load(ResourceLoader.toBackupUrl(effectUrl), true, Runnable { HideEffectCallback(effect).invoke(false) })
                    }
                } else {
                    // With no URL the effect hides at once.
                    effect.hide()
                }
            }
        }
    }

    // Drops gifts shown for more than three seconds and schedules the next check
    private fun refreshGiftMessages() {
        val offset = 3000L
        // The cutoff is strict: a gift exactly 3000 ms old survives the filter.
        val expired = giftMessages.filter { System.currentTimeMillis() - it.receiveTime > offset }
        expired.forEach {
            val index = giftMessages.indexOf(it)
            if (index >= 0) {
                giftMessages.removeAt(index)
                giftAdapter.notifyItemRemoved(index)
                // The view model is asked to refresh once per removed gift.
                viewModel?.refresh()
            }
        }
        val view = giftMessageListView ?: return
        view.visibility = if (giftMessages.isEmpty()) View.INVISIBLE else View.VISIBLE
        if (giftMessages.isNotEmpty()) {
            // The next check is timed to the oldest remaining gift. For example, one received 1200
            // ms ago gets a check in 1800 ms.
            val first = giftMessages.minBy { it.receiveTime } ?: return
            val duration = System.currentTimeMillis() - first.receiveTime
            if (duration < offset) {
                view.postDelayed(hideGiftRunnable, offset - duration)
            } else {
                // A gift at exactly the limit, or one that passed it after the filter ran, is
                // removed here and the check runs again for the remaining gifts.
                val index = giftMessages.indexOf(first)
                if (index >= 0) {
                    giftMessages.removeAt(index)
                    giftAdapter.notifyItemRemoved(index)
                }
                // Posting without a delay reruns the check on the next loop pass for the gifts
                // that remain.
                view.post(hideGiftRunnable)
            }
        }
    }

    /**
     * A single instance lets removeCallbacks cancel exactly the runnable that was posted earlier.
     */
    private val hideGiftRunnable = HideGiftRunnable()

    private inner class HideGiftRunnable : Runnable {
        override fun run() {
            refreshGiftMessages()
        }
    }

    private class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    private companion object {
        /**
         * Accepts any value and does nothing with it.
         */
        object EmptyObserver : Observer<Any?> {
            override fun onChanged(t: Any?) {
            }
        }
    }
}
