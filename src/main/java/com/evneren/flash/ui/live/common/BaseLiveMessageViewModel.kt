/*
 * Receives instant messages for one live room and turns them into feed entries and event streams
 * for the UI. onMessage drops messages from any other group and sends control messages to
 * overridable hooks. Shown messages get a styled text in their tag from buildMessageText, are
 * appended to allMessages, and are then published as a fresh copy through messagesLiveData. Gifts
 * and theme effects are also sent to their own event streams. Subclasses supply liveInfo and
 * isHost, and should call resetState once liveInfo is known, so the feed starts with the room's
 * announcements.
 */
package com.evneren.flash.ui.live.common

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.model.live.FollowMessage
import com.evneren.flash.model.live.GiftMessage
import com.evneren.flash.model.live.ImageMessage
import com.evneren.flash.model.live.LiveEndMessage
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.model.live.LiveStartMessage
import com.evneren.flash.model.live.MemberJoinMessage
import com.evneren.flash.model.live.MemberLeaveMessage
import com.evneren.flash.model.live.Message
import com.evneren.flash.model.live.SyncMessage
import com.evneren.flash.model.live.SyncMessageData
import com.evneren.flash.model.live.SystemMessage
import com.evneren.flash.model.live.TextMessage
import com.evneren.flash.model.live.ThemeEffectMessage
import com.evneren.flash.model.live.UnknownMessage
import com.evneren.flash.ui.live.IMMessageManager
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.flash.widget.emoji.RefreshCallback

/**
 * Subclasses must supply liveInfo for room filtering; isHost picks the nickname colour, the follow
 * wording and the gift text layout.
 */
abstract class BaseLiveMessageViewModel(@JvmField val context: Context) : ViewModel(), IMMessageManager.LoginStateListener, IMMessageManager.MessageListener {

    /**
     * While this is null, onMessage returns early for every message, because a non-null group id
     * never equals null.
     */
    abstract val liveInfo: LiveInfo?
    abstract val isHost: Boolean

    /**
     * Gets a new list copy after each change, so observers never hold the list that is mutated
     * later.
     */
    @JvmField
    val messagesLiveData = MutableLiveData<List<Message>>()
    /**
     * Only appended to or cleared; buildMessageText has run on every entry before it is added.
     */
    private val allMessages = mutableListOf<Message>()
    /**
     * Gets gifts whose bannerType is 1 or lower; higher bannerType values go to messageEvents
     * instead.
     */
    @JvmField
    val giftMessages = EventLiveData<GiftMessage>()
    @JvmField
    val messageEvents = EventLiveData<Message>()

    /**
     * Set again when EmojiHelper reports a finished emoji through emojiCallback, so the view can
     * redraw that message; it is null when the entity is not a TextMessage.
     */
    @JvmField
    val textMessages = EventLiveData<TextMessage?>()
    @JvmField
    val loadingState = EventLiveData<Boolean>()
    private var disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Shared nickname span for the host; appendGiftText copies only its colour into new spans,
     * because setting one span object twice in the same Spannable just moves it.
     */
    private val highlightSpan = ForegroundColorSpan(
        ResourcesCompat.getColor(context.resources, R.color.text_highlight, null)
    )

    private val alphaHighlightSpan = ForegroundColorSpan(
        ResourcesCompat.getColor(context.resources, R.color.live_content_alpha_hightlight, null)
    )

    private val emojiCallback = object : RefreshCallback {
        override fun refresh(entity: Any?) {
            textMessages.setValue(entity as? TextMessage)
        }
    }

    @JvmField
    val onlineCount = MutableLiveData<Int>()

    @JvmField
    val audioLive = MutableLiveData<Boolean>()

    open fun refresh() {

    }

    @JvmField
    val themeEffects = EventLiveData<ThemeEffectMessage>()

    protected open fun onUserFollowed(user: Message.UserInfo){

    }

    protected open fun onGiftReceived(gift: GiftMessage) {

    }

    override fun onMemberEnter(groupId: String, uid: String, deviceToken: String) {
        super.onMemberEnter(groupId, uid, deviceToken)
    }

    override fun onMemberStatus(groupId: String, uid: String, deviceToken: String, isOnline: Boolean) {
        super.onMemberLeave(groupId, uid, deviceToken)
    }

    protected open fun onSyncData(data: SyncMessageData) {

    }

    /** 登录状态改变 */
    override fun onLoginStateChanged(isLogin: Boolean) {

    }

    fun emitEffect(effect: Message) {
        messageEvents.setValue(effect)
    }

    /**
     * The text is built before the message is added, so its tag is already set when observers get
     * the new list.
     */
    private fun appendMessage(message: Message){
        buildMessageText(message)
        allMessages.add(message)
        messagesLiveData.setValue(allMessages.toList())
    }

    /** 新消息 */
    final override fun onMessage(groupId: String, message: Message) {
        // Filters out messages for any other group before anything else, including receiveTime.
        if (groupId != liveInfo?.groupId) return
        // Stamped before dispatch, so dropped control messages are stamped too.
        message.receiveTime = System.currentTimeMillis()
        when (message) {
            is UnknownMessage -> {
                Logger.info("LiveMessageViewModel", "未知消息类型:$message")
                return
            }
            is SyncMessage -> {
                onSyncData(message.data)
                return
            }
            is LiveStartMessage -> {
                onLiveStart()
                return
            }
            is LiveEndMessage -> {
                onLiveEnd()
                return
            }
            is GiftMessage -> {
                // appendMessage fills tag through buildMessageText; tag2 then gets only the
                // highlighted gift phrase, with no nickname and whatever isHost is.
                appendMessage(message)
                message.tag2 = SpannableStringBuilder().apply {
                    appendGiftText(this, message)
                }
                // For example, bannerType 2 goes to messageEvents, while 0 or 1 goes to
                // giftMessages.
                if (message.data.bannerType > 1) {
                    messageEvents.setValue(message)
                } else {
                    giftMessages.setValue(message)
                }
                onGiftReceived(message)
            }
            is TextMessage,
            is ImageMessage -> {
                onContentMessage(message)
                appendMessage(message)
            }
            is MemberJoinMessage -> {
                // With a null user the hook is skipped, but the entry is still shown with an empty
                // nickname.
                message.user?.let { onUserEnter(it) }
                appendMessage(message)
            }
            is MemberLeaveMessage -> {
                // 成员离开不显示消息
            }
            is ThemeEffectMessage -> {
                // Theme effects only reach the event stream on the viewer side and never enter the
                // feed.
                if (!isHost) {
                    emitEffect(message)
                }
            }
            is FollowMessage -> {
                message.user?.let {
                    onUserFollowed(it)
                }
                appendMessage(message)
            }
            else -> appendMessage(message)
        }
    }

    protected open fun onLiveStart() {
        Logger.info("LiveMessageViewModel", "onLiveStartMessage 直播开始")
    }

    protected open fun onLiveEnd() {
        Logger.info("LiveMessageViewModel", "onLiveEndMessage 直播结束")
    }

    protected open fun onContentMessage(message: Message) {}

    /** The IM manager of the live rooms. */
    val imManager: IMMessageManager
        get() = getLiveRoomController()

    /** A user entered the room (a MemberJoinMessage). */
    protected open fun onUserEnter(user: Message.UserInfo) {}

    protected open fun onUserInteract() {}

    protected open fun rejoinGroup(directly: Boolean) {}

    open fun isAnchor(): Boolean = isHost

    /**
     * Builds the feed text for each shown type and stores it in tag. For example, a TextMessage
     * from "Ann" with content "hi" becomes "Ann: hi", with the colour span over the first 5
     * characters. Other types, such as ImageMessage, return early and keep whatever tag they had.
     */
    private fun buildMessageText(message: Message) {
        val nickname = message.user?.nickname ?: ""
        val span = SpannableStringBuilder()

        // The host sees nicknames in the full highlight colour, and viewers see them in the alpha
        // variant.
        val nicknameSpan = if (isHost) highlightSpan else alphaHighlightSpan

        when (message) {
            is TextMessage -> {
                val start = span.length
                span.append("$nickname: ")
                span.setSpan(nicknameSpan, start, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val content = message.data.content
                span.append(EmojiHelper.toSpannable(content, emojiCallback, message))
            }
            is MemberJoinMessage -> {
                val start = span.length
                span.append("$nickname ")
                span.setSpan(nicknameSpan, start, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                span.append(context.getString(R.string.live_msg_member_enter))
            }
            is FollowMessage -> {
                val start = span.length
                span.append("$nickname ")
                span.setSpan(
                    nicknameSpan, start,
                    span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                if (isHost) {
                    span.append(context.getString(R.string.live_msg_follow_me))
                } else {
                    span.append(context.getString(R.string.live_msg_follow_anchor))
                }
            }
            is SystemMessage -> {
                val start = span.length
                span.append(message.data.content)
                span.setSpan(nicknameSpan, start, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            is GiftMessage -> {
                val start = span.length
                span.append("$nickname ")
                span.setSpan(nicknameSpan, start, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                if (isHost) {
                    appendGiftText(span, message)
                } else {
                    // The viewer text has no highlighted amount or title; only the host side uses
                    // appendGiftText.
                    span.append("送了 ${message.data.amount} 个 ${message.data.title}")
                }
            }
            else -> return
        }
        message.tag = span
    }

    /**
     * Appends the prefix, then a highlighted " amount", the unit, and a highlighted title. For
     * amount 3 the first span covers " 3", two characters, including the leading space.
     */
    private fun appendGiftText(builder: SpannableStringBuilder, message: GiftMessage) {
        builder.append(context.getString(R.string.live_gift_msg_give_prefix))
        val start = builder.length
        builder.append(' ').append(message.data.amount).setSpan(
            ForegroundColorSpan(highlightSpan.foregroundColor),
            start,
            builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.append(' ').append(context.getString(R.string.live_gift_msg_num_unit)).append(' ')

        val nameStart = builder.length
        builder.append(message.data.title).setSpan(
            ForegroundColorSpan(highlightSpan.foregroundColor),
            nameStart,
            builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Publishes an empty list and loading true first, so addAnnouncements sees an empty list.
     * audioLive falls back to false when liveInfo is null.
     */
    protected fun resetState() {
        allMessages.clear()
        messagesLiveData.setValue(allMessages.toList())
        loadingState.setValue(true)
        addAnnouncements()
        audioLive.setValue(liveInfo?.isAudioLive() ?: false)
    }

    protected fun addAnnouncements() {
        val announcements = liveInfo?.announcements
        // The empty check means announcements are only added to a fresh feed and are never
        // repeated on top of existing entries.
        if (announcements != null && allMessages.isEmpty()) {
            announcements.forEach {
                appendMessage(Message.system(it))
            }
        }
    }

    /**
     * 消息撤回
     */
    final override fun onMessageRevoked(uid: String, message: Message) {
        super.onMessage(uid, message)
    }

    /**
     * Disposes the subscriptions before the ViewModel is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        @JvmStatic
        fun getLiveRoomController(): IMMessageManager {
            return IMMessageManager.instance
        }
    }
}
