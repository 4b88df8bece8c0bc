/*
 * Holds one audio clip's turn, image URL, file path and duration.
 */
package com.evneren.flash.model.emojidub

data class DubAudio(
        var turn: Int,
        var imageUrl: String,
        var audioPath: String,
        var duration: Long) {

}
