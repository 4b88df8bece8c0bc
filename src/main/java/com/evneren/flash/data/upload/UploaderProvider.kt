/*
 * Hands out the default, video and log uploader configurations.
 */
package com.evneren.flash.data.upload

interface UploaderProvider {
    fun defaultUploader(): Uploader
    fun videoUploader(): Uploader
    fun logUploader(): Uploader
}
