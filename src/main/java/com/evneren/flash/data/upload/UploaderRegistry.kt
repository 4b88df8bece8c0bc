/*
 * Builds three QiniuUploader instances that share the API service, token store and default
 * configuration, and differ only in their token request parameters.
 */
package com.evneren.flash.data.upload

import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.UserApi

/**
 * 默认、视频和日志上传器，按需创建
 */
class UploaderRegistry(
    private val apiService: UserApi, private val tokenStorage: TokenStore
) : UploaderProvider {
    /**
     * Each uploader gets its own TokenFetcher, so each keeps a separate cached token and token
     * thread.
     */
    private val defaultUploader: Uploader
            by lazy {
                QiniuUploader(
                    TokenFetcher(
                        apiService,
                        tokenStorage
                    ), QiniuUploader.defaultConfig
                )
            }
    /**
     * isVideo set to true adds is_video=1 to the token request.
     */
    private val videoUploader: Uploader
            by lazy {
                QiniuUploader(
                    TokenFetcher(
                        apiService,
                        tokenStorage,
                        true
                    ), QiniuUploader.defaultConfig
                )
            }
    /**
     * upload_type is sent as "3", with no video flag.
     */
    private val logUploader: Uploader
            by lazy {
                QiniuUploader(
                    TokenFetcher(
                        apiService,
                        tokenStorage,
                        false,
                        "3"
                    ), QiniuUploader.defaultConfig
                )
            }

    /**
     * Returns the same instance on every call, created on first access.
     */
    override fun defaultUploader(): Uploader {
        return defaultUploader
    }

    override fun videoUploader(): Uploader {
        return videoUploader
    }

    override fun logUploader(): Uploader {
        return logUploader
    }
}
