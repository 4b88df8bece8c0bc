package com.evneren.flash.data.repository

import com.evneren.flash.model.feed.FeedData

/**
 * A creation template of the voice-template list (api/voice_template/get_voice_template_list),
 * which the server sends as feed items.
 */
typealias CreationDetail = FeedData
