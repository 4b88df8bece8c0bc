/*
 * Defines the abstract base for live-room messages exchanged as JSON with a type string and
 * optional sender. parse reads the raw text into a tree, takes its type field, then has Gson bind
 * the whole object to the subclass mapped to that type. Companion factories build outgoing
 * messages of fixed types, and receiveTime and the two tags hold per-instance local state.
 */
package com.evneren.flash.model.live

import com.fenvezo.player.util.JsonGetters
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.evneren.flash.model.emojidub.DubMatchMessage
import com.evneren.flash.model.emojidub.DubStatusMessage
import kotlin.jvm.Transient

abstract class Message(
    @SerializedName("type")
    var type: String,
    @SerializedName("user")
    var user: UserInfo?
) {

    companion object {
        /**
         * 文字
         */
        const val TYPE_TEXT = "text"

        /**
         * 图片
         */
        const val TYPE_IMAGE = "image"

        /**
         * 系统
         */
        const val TYPE_SYSTEM = "system"

        /**
         * 礼物
         */
        const val TYPE_GIFT = "gift"

        /**
         * 进房
         */
        const val TYPE_ENTER = "enter"

        /**
         * 离开
         */
        const val TYPE_LEAVE = "leave"

        /**
         * 直播结束
         */
        const val TYPE_LIVE_END = "live_end"

        /**
         * 直播开始
         */
        const val TYPE_LIVE_START = "live_start"

        /**
         * 状态同步
         */
        const val TYPE_SYNC = "sync"

        /**
         * 关注
         */
        const val TYPE_FOLLOW = "follow"

        /**
         * 主题效果
         */
        const val TYPE_THEME_EFFECT = "theme_effect"

        /**
         * 魔法配音
         */
        const val TYPE_EMOJI_DUB_MATCH = "voice_emoji_match"

        /**
         * 魔法配音表情状态
         */
        const val TYPE_EMOJI_DUB_STATUS = "emoji_dub_status"

        /**
         * Gson cannot build the abstract Message, so parse picks the concrete class here by type
         * string; a new subclass needs an entry to be parsed as itself.
         */
        private val typeClassMap = mapOf(
            TYPE_TEXT to TextMessage::class.java,
            TYPE_IMAGE to ImageMessage::class.java,
            TYPE_SYSTEM to SystemMessage::class.java,
            TYPE_GIFT to GiftMessage::class.java,
            TYPE_ENTER to MemberJoinMessage::class.java,
            TYPE_LEAVE to MemberLeaveMessage::class.java,
            TYPE_LIVE_END to LiveEndMessage::class.java,
            TYPE_LIVE_START to LiveStartMessage::class.java,
            TYPE_SYNC to SyncMessage::class.java,
            TYPE_FOLLOW to FollowMessage::class.java,
            TYPE_THEME_EFFECT to ThemeEffectMessage::class.java,
            TYPE_EMOJI_DUB_MATCH to DubMatchMessage::class.java,
            TYPE_EMOJI_DUB_STATUS to DubStatusMessage::class.java
        )

        fun text(user: UserInfo, text: String): Message = TextMessage(user, TextMessageData(text))

        fun image(user: UserInfo, url: String): Message = ImageMessage(user, TextMessageData(url))

        /**
         * System messages carry no sender, so user stays null.
         */
        fun system(text: String): Message = SystemMessage(null, TextMessageData(text))

        fun leave(user: UserInfo): Message = MemberLeaveMessage(user)

        fun enter(user: UserInfo): Message = MemberJoinMessage(user)

        fun liveEnd(): Message = LiveEndMessage()

        fun liveStart(): Message = LiveStartMessage()

        fun sync(data: SyncMessageData): SyncMessage = SyncMessage(data)

        fun follow(user: UserInfo): FollowMessage = FollowMessage(user)

        private val jsonParser = JsonParser()
        /**
         * For example {"type":"gift",...} is bound to GiftMessage, while a type absent from
         * typeClassMap is bound to UnknownMessage.
         */
        fun parse(gson: Gson, msg: String): Message {
            // Input that is not a JSON object fails here, and a missing type field gives null, so
            // asString on the next line throws.
            val json = jsonParser.parse(msg).asJsonObject
            val type = json["type"].asString
            // unknown types fall back to UnknownMessage
            return gson.fromJson(
                json, typeClassMap[type] ?: UnknownMessage::class.java
            )
        }
    }

    /**
     * 收到时间
     */
    var receiveTime: Long = 0

    /**
     * Kept out of both toString output and parse input, so it only carries values attached in
     * memory.
     */
    @Transient
    @Expose(serialize = false, deserialize = false)
    var tag: Any? = null

    /**
     * Same exclusion as tag, giving a second in-memory slot.
     */
    @Transient
    @Expose(serialize = false, deserialize = false)
    var tag2: Any? = null

    /**
     * Gson serializes the runtime class, so subclass fields appear alongside type, user and
     * receiveTime.
     */
    override fun toString(): String = JsonGetters.getGson().toJson(this)

    /**
     * All parameters have defaults, so Gson can use the no-arg constructor and absent keys keep
     * their empty or false values; isSelf has no SerializedName and keeps its own JSON key.
     */
    data class UserInfo(
        @field:SerializedName("user_id")
        var userId: String = "",
        @field:SerializedName("nickname")
        var nickname: String = "",
        @field:SerializedName("avatar")
        var avatar: String = "",
        var isSelf: Boolean = false
    )
}
