/*
 * Keeps local creation works and publishes them. Each create method makes a 32-character work id
 * from a UUID with its dashes removed. It creates a directory for that id under
 * fileConfig.workDir, puts the work's media there, and writes a data-<id>.json record through
 * saveWorksInfo, which also fills worksCache. uploadWork reads the record back, with the cache
 * checked before the file. prepareUploadFiles then turns the record into UploadParam entries and
 * writes the generated upload keys into the ReleaseWorkForm, and uploadFiles sends those files one
 * after another while emitting a combined percentage. publishWork needs that filled form, so the
 * upload must finish first; publishWork and removeWork report their results on changeSubject.
 */
package com.evneren.flash.data.repository

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import cn.almenex.common.utils.IoUtils
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.Md5Utils
import cn.almenex.common.utils.io.GzipUtils
import com.fenvezo.player.util.ResourceLoader
import com.cyvario.data_sdk.network.TokenStore
import com.cyvario.data_sdk.api.UserProfileRepository
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.data.api.ContentApi
import com.evneren.flash.data.api.CreationApi
import com.evneren.flash.data.upload.DownloaderProvider
import com.evneren.flash.data.upload.QiniuUploader.UploadException
import com.evneren.flash.data.upload.Uploader
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.PaginationForm
import com.evneren.flash.model.activity.TraceInfoList
import com.evneren.flash.model.activity.TraceJoinForm
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.model.creation.CreationConfig
import com.evneren.flash.model.creation.ReleaseWorkForm
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.model.feed.ComicInfoData
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.LemonComicObj
import com.evneren.flash.model.feed.LemonGameObj
import com.evneren.flash.model.feed.MovieInfoData
import com.evneren.flash.model.feed.ReleaseContentData
import com.evneren.flash.model.feed.VideoData
import com.evneren.flash.ui.web.WebInterface
import com.evneren.flash.utils.hls.HlsDownloader
import com.evneren.flash.utils.hls.HlsException
import com.evneren.flash.utils.hls.HlsKey
import com.evneren.flash.utils.media.VideoExtractor
import com.evneren.lib.bi.JsonHelper as JsonUtils
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.URI
import java.net.URL
import java.security.Security
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 创作数据管理：
 * 1. 本地作品信息的创建、保存与读取
 * 2. 作品资源的下载，以及发布时文件的上传（默认上传器和视频上传器）
 * 3. 作品的发布与删除
 */
class CreationRepository(
    uploaderManager: UploaderProvider,
    downloaderManager: DownloaderProvider,
    private val creationApi: CreationApi,
    private val tokenStorage: TokenStore,
    val fileConfig: AppDirectories,
    private val currentUser: UserProfileRepository,
    private val feedRepo: FeedRepository,
    private val feedService: ContentApi
) {
    /**
     * Keyed by work id and written only by saveWorksInfo. getWorksInfo returns an entry from here
     * before it looks at the file, and updateWorksInfo and deleteWorkFiles leave this map as it
     * is.
     */
    val worksCache = mutableMapOf<String, WorksInfo>()

    /**
     * uploadNext picks this uploader for every UploadParam whose isVideo flag is false.
     */
    private val uploader = uploaderManager.defaultUploader()
    /**
     * Only the video file of a type 12 or 51 work is flagged isVideo, so only that file is sent
     * through this uploader.
     */
    private val videoUploader = uploaderManager.videoUploader()

    /**
     * downloadOrCopy uses this downloader for any URL that does not end in .m3u8.
     */
    private val downloader = downloaderManager.create()

    /**
     * publishWork emits (feed, true) here, and removeWork emits (a FeedData holding only id and
     * type, false); outside readers subscribe through observeDataChanges.
     */
    val changeSubject = PublishSubject.create<Pair<FeedData?, Boolean>>()

    /**
     * Holds the CreationConfig defaults until the init block replaces it from the background
     * thread.
     */
    var creationConfig = CreationConfig()

    /**
     * key is the remote object name made by buildUploadKey, and isVideo routes the file to
     * videoUploader. The check in init runs while prepareUploadFiles builds its list, so a missing
     * local file ends the uploadWork stream with IllegalArgumentException before any upload
     * starts.
     */
    data class UploadParam @JvmOverloads constructor(val file: File, val key: String, val isVideo: Boolean = false) {
        init {
            if (!file.exists()) {
                throw IllegalArgumentException("文件 $file 不存在")
            }
        }
    }

    /**
     * Reads the gzip-compressed JSON config at configDir/creation on an io thread. A missing file,
     * a decompression or parse error, or a null result from decompress all give null, and in that
     * case the config is requested from creationApi.
     */
    init {
        val configFile = File(fileConfig.configDir.value, "creation")
        Observable.just(configFile)
            .flatMap {
                val config = try {
                    val unzipData = GzipUtils.decompress(FileInputStream(it))

                    // GzipUtils.decompress may return null, and the let then yields null, which
                    // takes the server path below.
                    unzipData?.let { unzipDt -> JsonUtils.fromJson(String(unzipDt), CreationConfig::class.java) }
                } catch (t: Throwable) {
                    null
                }

                if (config == null) {
                    creationApi.getCreationConfig()
                        .map { response -> response.data }
                } else {
                    Observable.just(config)
                }
            }
            .subscribeOn(Schedulers.io())
            // Until the answer comes, or when it fails, the defaults of CreationConfig stay.
            .subscribe({ creationConfig = it }, { Logger.errorWithThrowable("CreationRepository", "creationConfig", it) })
    }

    /**
     * distinctUntilChanged drops a pair that equals the one before it, judged by Pair.equals and
     * so by FeedData.equals; two identical removal events in a row reach subscribers only once.
     */
    fun observeDataChanges(): Observable<Pair<FeedData?, Boolean>> {
        return changeSubject
            .distinctUntilChanged()
    }

    /**
     * The cache lookup and the file-existence check run at call time, not at subscription time;
     * only reading and parsing the file run on the io scheduler.
     */
    fun getWorksInfo(id: String): Observable<WorksInfo> {
        val cached = worksCache[id]

        if (cached != null) {
            return Observable.just(cached)
        }

        // getWorkInfoFile goes through getWorkDir, so even an unknown id leaves an empty work
        // directory behind.
        val file = getWorkInfoFile(id)

        return if (!file.exists()) {
            Observable.error(FileNotFoundException("没有找到作品信息：$id"))
        } else {
            Observable.just(file)
                .map { it.readText() }
                .map { JsonUtils.fromJson(it, WorksInfo::class.java) }
                .subscribeOn(Schedulers.io())
        }
    }

    /**
     * Every per-work record lives at <workDir>/<id>/data-<id>.json; saveWorksInfo, updateWorksInfo
     * and getWorksInfo all use this path.
     */
    private fun getWorkInfoFile(workId: String): File {
        return File(getWorkDir(workId), "data-$workId.json")
    }

    /**
     * Creates the directory as a side effect and ignores the result of mkdirs, so callers get the
     * File even if it could not be created.
     */
    fun getWorkDir(workId: String): File {
        val dir = File(fileConfig.workDir, workId)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        return dir
    }

    /**
     * 创建图片作品
     *
     * 1. 根据 workId 创建目录，该目录用于存储本作品相关的文件
     * 2. 对使用 file 属性的图片，拷贝文件到作品目录中
     * 3. 构建作品信息并保存
     */
    fun createImageWork(
        images: List<ImageData>,
        sourceObjId: String? = null,
        sourceObjType: Int? = null,
        backgroundMusicData: BackgroundMusicData? = null,
        bgsmVolume: Int? = null
    ): Observable<WorksInfo> {
        // All the work runs inside map, so nothing is copied or saved until the result is
        // subscribed, and then it runs on the io scheduler.
        return Observable.just(images)
            .map {
                // 准备封面图
                val workId = UUID.randomUUID().toString().replace("-", "")
                val workDir = getWorkDir(workId)
                // An empty images list makes first() throw NoSuchElementException, which reaches
                // the subscriber as an error.
                val cover = it.first()

                // The index grows for every image, copied or not, so copies keep their list
                // positions: for [url, file, file] the copies are image-1.jpg and image-2.jpg.
                var copyIdx = 0

                images.forEach { img ->
                    if (img.file != null) {
                        val imageFile = File(img.file!!)
                        val imageFileName = "image-$copyIdx.jpg"
                        val targetImageFile = File(workDir, imageFileName)
                        // Every copy is named .jpg whatever the source format. The line below
                        // mutates the caller's ImageData so that it points at the copy inside the
                        // work directory.
                        IoUtils.copyFile(imageFile, targetImageFile)
                        img.file = targetImageFile.absolutePath
                    }

                    copyIdx++
                }

                val thumbFile = when {
                    cover.file != null -> cover.file!!
                    Uri.parse(cover.url).scheme == "file" -> Uri.parse(cover.url).path!!
                    else -> cover.url
                }

                // A missing volume becomes 100. createWorkFromRelease passes null when the
                // material JSON has no bgm_volume.
                val volume = if (bgsmVolume != null) bgsmVolume else 100

                val info = WorksInfo(
                    workId = workId,
                    type = 11,
                    creationType = 1,
                    imageList = images,
                    thumbFile = thumbFile,
                    width = cover.maxWidth,
                    height = cover.maxHeight,
                    sourceId = sourceObjId,
                    sourceType = sourceObjType,
                    bgm = backgroundMusicData,
                    bgmVolume = volume
                )

                saveWorksInfo(workId, info)
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * 创建互动剧作品
     *
     * 1. 根据 workId 创建目录，该目录用于存储本作品相关的文件
     * 2. 下载封面图
     * 3. 构建作品信息并保存
     */
    fun createMovieWork(
        movieInfoData: MovieInfoData
    ): Observable<WorksInfo> {
        return Observable.just(movieInfoData)
            .map {
                // 准备封面图
                val workId = UUID.randomUUID().toString().replace("-", "")
                val workDir = getWorkDir(workId)
                val cover = File(workDir, "movie-thumb.jpg")
                // The title image is downloaded, or fetched as HLS if it ends in .m3u8, into
                // movie-thumb.jpg; a failed download ends the stream with that error.
                downloadOrCopy(ResourceLoader.toSafeUrl(it.titleImage), cover)

                val info = WorksInfo(
                    workId = workId,
                    type = 14,
                    creationType = 3,
                    movieInfo = movieInfoData,
                    thumbFile = cover.absolutePath,
                    width = 713,
                    height = 1036,
                    sourceId = movieInfoData.singleId,
                    sourceType = 2
                )
                saveWorksInfo(workId, info)
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * 创建短视频作品
     *
     * 1. 根据 workId 创建目录，该目录用于存储本作品相关的文件
     * 2. 拷贝本地视频或下载网络视频到作品目录，filterAudio 为 1 时只保留视频轨道
     * 3. 生成封面图并读取视频时长
     * 4. 构建作品信息并保存
     */
    fun createVideoWork(
        videoData: VideoData,
        sourceObjId: String? = null,
        sourceObjType: Int? = null,
        filterAudio: Int = 0
    ): Observable<WorksInfo> {
        // newVideoWorkInfo does blocking file, download and media work, so it runs only on
        // subscription and on the io scheduler.
        return Observable.just(videoData)
            .map { newVideoWorkInfo(videoData, sourceObjId, sourceObjType, filterAudio) }
            .subscribeOn(Schedulers.io())
    }

    private fun newVideoWorkInfo(
        videoData: VideoData,
        sourceObjId: String?,
        sourceObjType: Int?,
        filterAudio: Int
    ): WorksInfo {
        val workId = UUID.randomUUID().toString().replace("-", "")
        val workDir = getWorkDir(workId)

        val srcVideoFile = videoData.videoFile

        // A URL starting with http, or a missing local file path, makes the code download the
        // video. The copy goes into cacheDir under the MD5 of the URL and is then copied into the
        // work directory as source-video.mp4; the cache copy is left in place.
        if (videoData.videoUrl.startsWith("http") || srcVideoFile == null) {
            Log.i("CreationRepo", "newVideoWorkInfo: download video :${videoData.videoUrl}")
            val videoDir = fileConfig.cacheDir
            val downloadVideoFile = File(videoDir, Md5Utils.md5(videoData.videoUrl))
            downloadOrCopy(videoData.videoUrl, downloadVideoFile)

            val targetSourceVideoFile = File(workDir, "source-video.mp4")

            IoUtils.copyFile(downloadVideoFile, targetSourceVideoFile)

            videoData.videoFile = targetSourceVideoFile.absolutePath
        } else {
            // The extension is whatever follows the last dot of the local path: /a/b/clip.mov is
            // copied to source-video.mov.
            val extension = srcVideoFile.substringAfterLast('.')
            val sourceVideoFile = File(workDir, "source-video.$extension")
            IoUtils.copyFile(File(srcVideoFile), sourceVideoFile)

            videoData.videoFile = sourceVideoFile.absolutePath
        }

        // 分离视频
        if (filterAudio == 1) {
            val videoExtractor =
                VideoExtractor(videoData.videoFile!!)
            videoExtractor.selectTracks()
            val splitVideoFile = File(workDir, "source-split-video.mp4")
            videoExtractor.writeVideoTrack(splitVideoFile.absolutePath)

            videoData.videoFile = splitVideoFile.absolutePath
        }

        val videoFile = videoData.videoFile!!
        val thumbFile = File(workDir, "video-thumb.jpg")

        // Kept so that a duration of 0 read from the file falls back to the value the caller
        // supplied.
        val originDuration = videoData.duration

        val mediaFile = PLMediaFile(videoFile)
        try {
            val videoFrameCluster = mediaFile.getVideoFrameByIndex(0, false)
            FileOutputStream(thumbFile).use { out ->
                videoFrameCluster.toBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out)
            }

            videoData.url = "file://$thumbFile"

            videoData.duration = mediaFile.durationMs.toInt()
            if (videoData.duration == 0) {
                videoData.duration = originDuration
            }
        } finally {
            // Runs even when frame extraction throws; that exception still goes on to the
            // subscriber.
            mediaFile.release()
        }

        // 再次从视频文件中读取视频时长信息
        if (videoData.duration == 0) {
            val player = MediaPlayer()
            try {
                player.setDataSource(videoFile)
                player.prepare()

                videoData.duration = player.duration
            } catch (e: Exception) {
            } finally {
                player.release()
            }
        }

        val info = WorksInfo(
            workId = workId,
            type = 12,
            creationType = 2,
            videoData = videoData,
            thumbFile = thumbFile.absolutePath,
            width = videoData.maxWidth,
            height = videoData.maxHeight,
            sourceId = sourceObjId,
            sourceType = sourceObjType
        )
        return saveWorksInfo(workId, info)
    }

    /**
     * 根据已发布的内容创建本地作品
     */
    fun createWorkFromRelease(contentData: ReleaseContentData): Observable<WorksInfo> {
        val sourceObjId = contentData.sourceObjId ?: ""
        val sourceObjType = contentData.sourceObjType

        return when (contentData.type) {
            11 -> {
                // The !! lookups inside flatMap fail as stream errors, but
                // contentData.imgListObj!! in the direct branch below throws at call time, before
                // any Observable is returned.
                if (sourceObjType != 0) {
                    // A type-11 source is fetched as release content, which also carries bgm and
                    // volume material; other source types go through fetchByType and contribute
                    // only their image list.
                    if (sourceObjType != 11) {
                        feedRepo.fetchByType(
                            sourceObjId,
                            sourceObjType
                        ).flatMap {
                            createImageWork(
                                images = it.imageList!!,
                                sourceObjId = sourceObjId,
                                sourceObjType = sourceObjType
                            )
                        }
                    } else {
                        feedRepo.fetchReleaseContent(sourceObjId, sourceObjType)
                            .flatMap {
                                it.material?.get("audio_url")?.asString
                                createImageWork(
                                    images = it.imgListObj!!,
                                    sourceObjId = sourceObjId,
                                    sourceObjType = sourceObjType,
                                    backgroundMusicData = buildBackgroundMusic(it),
                                    bgsmVolume = bgmVolume(it.material)
                                )
                            }
                    }

                } else {
                    createImageWork(
                        images = contentData.imgListObj!!,
                        sourceObjId = contentData.id,
                        sourceObjType = contentData.type,
                        backgroundMusicData = buildBackgroundMusic(contentData),
                        bgsmVolume = bgmVolume(contentData.material)
                    )
                }
            }
            13,
            14 -> {
                // Needs a real source id: an empty, blank or "0" id yields an
                // IllegalArgumentException error. Source type 4 is loaded as a comic and any other
                // type as a movie.
                if (sourceObjId.isNotBlank() && sourceObjId != "0") {
                    if (sourceObjType == 4) {
                        feedRepo.fetchComic(sourceObjId)
                            .flatMap { data -> createComicWork(data) }
                    } else {
                        feedRepo.fetchGameSingle(sourceObjId)
                            .flatMap { data -> createMovieWork(data) }
                    }
                } else {
                    Observable.error(IllegalArgumentException("sourceObjId is empty"))
                }
            }
            12,
            51 -> {
                // Only in the direct branch does isEmojiMatchVideo become filterAudio, so only
                // there can the audio track be removed; fetched sources are built with audio kept.
                if (sourceObjType != 0) {
                    if (sourceObjType == 12 || sourceObjType == 51) {
                        feedRepo.fetchReleaseContent(sourceObjId, sourceObjType)
                            .flatMap { createVideoWork(it.videoListObj!!, sourceObjId, sourceObjType) }
                    } else {
                        feedRepo.fetchByType(sourceObjId, sourceObjType)
                            .flatMap { createVideoWork(it.video!!, sourceObjId, sourceObjType) }
                    }

                } else {
                    createVideoWork(
                        videoData = contentData.videoListObj!!,
                        sourceObjId = contentData.id,
                        sourceObjType = contentData.type,
                        filterAudio = contentData.isEmojiMatchVideo
                    )
                }
            }
            else -> Observable.error(IllegalArgumentException(""))
        }
    }

    /**
     * Gives the bgm_volume of the material as an Int, or null when the material or the key is
     * absent; asInt throws if the value is not numeric.
     */
    private fun bgmVolume(material: JsonObject?): Int? {
        material?.let {
            it.get("bgm_volume")?.let { volumeJson ->
                return volumeJson.asInt
            }
        }

        return null
    }

    /**
     * Returns null unless both bgm_id and bgm_url are present. For example
     * {"bgm_id":3,"bgm_url":"x.mp3"} gives musicId 3, musicUrl "x.mp3" and an empty title.
     */
    fun buildBackgroundMusic(data: ReleaseContentData): BackgroundMusicData? {
        val material = data.material ?: return null
        return material.get("bgm_id")?.let { bgmIdJson ->
            val bgmId = bgmIdJson.asInt
            material.get("bgm_url")?.let { bgmUrlJson ->
                bgmUrlJson.asString?.let { bgmUrl ->
                    BackgroundMusicData(
                        musicId = bgmId,
                        title = "",
                        musicUrl = bgmUrl
                    )
                }
            }
        }
    }

    /**
     * 创建互动漫画作品
     *
     * 1. 根据 workId 创建目录，该目录用于存储本作品相关的文件
     * 2. 生成封面信息
     */
    fun createComicWork(
        comicInfoData: ComicInfoData
    ): Observable<WorksInfo> {
        // The copy gets the same static and motion JSON instances as the original, not duplicates.
        // So the block edits that buildComicUploadList makes later are also seen through the
        // caller's ComicInfoData.
        return Observable.just(comicInfoData.copy())
            .map { comic ->
                comic.staticJsonData = comicInfoData.staticJsonData
                comic.motionJsonData = comicInfoData.motionJsonData

                // 准备封面图
                val workId = UUID.randomUUID().toString().replace("-", "")
                val workDir = getWorkDir(workId)
                val cover = File(workDir, "comic-thumb-$workId.jpg")
                downloadOrCopy(ResourceLoader.toSafeUrl(comic.titleImage), cover)

                // When the builder returns null, comicData is null and buildComicUploadList
                // uploads no block images.
                val json =
                    ComicJsonBuilder.buildComicJson(comic.staticJsonData, comic.motionJsonData)
                comic.comicData = json?.comicData

                val info = WorksInfo(
                    workId = workId,
                    type = 13,
                    creationType = 3,
                    comicInfo = comic,
                    thumbFile = cover.absolutePath,
                    width = 640,
                    height = 400,
                    sourceId = comic.comicId.toString(),
                    sourceType = 4
                )

                saveWorksInfo(workId, info)
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * The file is stored as fileDir/bgm/<musicId> with no extension. There is no subscribeOn, so
     * the download runs on the subscribing thread, and it runs again on each subscription.
     */
    fun downloadBgm(bgm: BackgroundMusicData): Observable<File> {
        return Observable.just(bgm.musicUrl)
            .map {
                val file = File(fileConfig.fileDir, "bgm/${bgm.musicId}")
                downloadOrCopy(it, file)
                file
            }
    }

    /**
     * Writes only the JSON file and does not touch worksCache, so a cached entry for the same id
     * is still what getWorksInfo returns. It runs on the subscriber's thread.
     */
    fun updateWorksInfo(info: WorksInfo): Observable<Unit> {
        return Observable.just(info)
            .map { JsonUtils.toJson(info) }
            .map { getWorkInfoFile(info.workId).writeText(it) }
    }

    /**
     * 上传作品相关文件，发出上传进度（0 - 100）
     */
    fun uploadWork(workId: String, form: ReleaseWorkForm): Observable<Int> {
        // Starting from just(workId) puts the record read off until subscription. The form is
        // filled while this stream runs, so it must complete before the same form is passed to
        // publishWork.
        return Observable.just(workId)
            .flatMap { getWorksInfo(workId) }
            .map { worksInfo -> prepareUploadFiles(worksInfo, form) }
            .flatMap { files -> uploadFiles(files) }
    }

    /**
     * Every file to send is collected here and the form gets the matching keys. An existing
     * thumbnail gets a new image key; otherwise the raw path of thumbFile is reused, so a remote
     * https URL with path /a/b.jpg becomes "/a/b.jpg". A thumbFile that is not a valid URI makes
     * URI() throw.
     */
    private fun prepareUploadFiles(worksInfo: WorksInfo, form: ReleaseWorkForm): List<UploadParam> {
        val uploadList = mutableListOf<UploadParam>()
        val thumbFile = File(worksInfo.thumbFile)
        val titleImageUrl: String
        if (thumbFile.exists()) {
            titleImageUrl = buildUploadKey("image/jpg")
            uploadList.add(UploadParam(thumbFile, titleImageUrl))
            form.titleImage = buildImageParam(titleImageUrl, worksInfo.width, worksInfo.height).toString()
        } else {
            titleImageUrl = URI(worksInfo.thumbFile).rawPath
            form.titleImage = buildImageParam(titleImageUrl, worksInfo.width, worksInfo.height).toString()
        }

        // Any type other than 11, 12, 51, 13 and 14 fails the upload with
        // IllegalArgumentException.
        when (worksInfo.type) {
            11 -> buildImageUploadList(worksInfo, uploadList, form)
            12,
            51 -> {
                val videoData = worksInfo.videoData
                if (videoData != null) {
                    val videoFile = videoData.videoFile
                    if (videoFile != null) {
                        // videoList is JSON with u = title image key, v = video key, w and h =
                        // size and l = duration; publishWork reads the same keys back. A null
                        // videoFile leaves videoList as it was.
                        val videoKey = buildUploadKey("video/mp4")
                        uploadList.add(UploadParam(File(videoFile), videoKey, true))
                        val videoJson = JSONObject()
                        videoJson.put("u", titleImageUrl)
                        videoJson.put("v", videoKey)
                        videoJson.put("w", videoData.maxWidth)
                        videoJson.put("h", videoData.maxHeight)
                        videoJson.put("l", videoData.duration)
                        form.videoList = videoJson.toString()
                    }
                }
            }
            13 -> buildComicUploadList(worksInfo, uploadList, form)
            14 -> {
                val movieInfo = worksInfo.movieInfo
                if (movieInfo != null) {
                    movieInfo.getJsonObject()?.toString()?.let { movieJson ->
                        val file = File(fileConfig.tempDir, "movie-${movieInfo.singleId}.json")
                        file.writeText(movieJson)
                        val key = buildUploadKey("drama/json")
                        uploadList.add(UploadParam(file, key))
                        form.dataJson = key
                    }
                }
                form.styleInfo = worksInfo.movieInfo?.styleInfo?.styleId
            }
            else -> throw IllegalArgumentException("未知类型")
        }

        // Video works get no material JSON and no audio or bgm upload; every other type goes
        // through buildUploadList, which also sets materialsJSON.
        if (worksInfo.type != 12 && worksInfo.type != 51) {
            buildUploadList(worksInfo, uploadList, form)
        }

        // Codes 1, 2 and 4 mark audio, stickers and text: audio plus text gives "1,4", and nothing
        // gives an empty string.
        val materialTypes = mutableListOf<Int>()
        if (worksInfo.audioFile != null) {
            materialTypes.add(1)
        }
        if (worksInfo.stickerCount > 0) {
            materialTypes.add(2)
        }
        if (worksInfo.textCount > 0) {
            materialTypes.add(4)
        }
        form.materialType = materialTypes.joinToString(",")
        return uploadList
    }

    /**
     * Files go up strictly one after another, and the first failure errors the stream without
     * starting the rest. Progress is (finished bytes + progress * current size) / total: for files
     * of 300 and 700 bytes, half of the second gives (0.5*700+300)/1000 = 65.
     */
    private fun uploadFiles(files: List<UploadParam>): Observable<Int> {
        if (files.isNotEmpty()) {
            val subject = PublishSubject.create<Int>()
            val iterator = files.iterator()
            val canceller = Uploader.CancellationSet()
            var totalSize = 0
            for (param in files) {
                totalSize += param.file.length().toInt()
            }
            if (iterator.hasNext()) {
                // 已上传完成的文件大小，用于计算总进度
                var uploadedSize = 0
                canceller.add(uploadNext(iterator, object : Uploader.UploadListener {
                    override fun onUploadSuccess(key: String, data: Any) {
                        if (iterator.hasNext()) {
                            // The size of a finished file is added only when the next file starts;
                            // the last success just completes the subject. The data of the
                            // listener is cast to File.
                            uploadedSize += (data as File).length().toInt()
                            canceller.add(uploadNext(iterator, this))
                            return
                        }
                        subject.onComplete()
                    }

                    override fun onUploadFailed(e: UploadException) {
                        subject.onError(e)
                    }

                    override fun onUploadProgress(key: String, data: Any, progress: Float) {
                        val percent = (progress * (data as File).length().toInt() + uploadedSize) / totalSize
                        subject.onNext((percent * 100.0f).toInt())
                    }
                }))
            }
            // Disposing the subscriber cancels every upload handle collected so far. An empty list
            // emits a single 100 and completes.
            return subject.doOnDispose {
                canceller.cancel()
            }
        }
        return Observable.just(100)
    }

    /**
     * Takes the next entry off the shared iterator, so each file is sent once, and the !! throws
     * if the uploader returns no handle.
     */
    private fun uploadNext(iterator: Iterator<UploadParam>, callback: Uploader.UploadListener): Uploader.Cancellable {
        val param = iterator.next()
        return (if (param.isVideo) videoUploader else uploader).upload(param.file, param.key, callback)!!
    }

    /**
     * A local image gets a key made from its own extension: /w/image-0.jpg gives a key like
     * user/<uid>/image/<uuid>.jpg. image.url is then set to that key. publishWork copies imageList
     * from worksCache, which holds this same WorksInfo when getWorksInfo was served from it.
     */
    private fun buildImageUploadList(
        workInfo: WorksInfo,
        uploadList: MutableList<UploadParam>,
        releaseForm: ReleaseWorkForm
    ) {
        val imageArray = JsonArray()
        workInfo.imageList?.forEach { image ->
            val file = image.file
            if (file != null) {
                val key = buildUploadKey("image/${file.substringAfterLast(".")}")
                uploadList.add(UploadParam(File(file), key))
                imageArray.add(buildImageParam(key, image.maxWidth, image.maxHeight))
                image.url = key
            } else {
                // Images without a local file keep their existing remote path, reduced to the raw
                // URI path.
                val rawPath = URI(image.url).rawPath
                imageArray.add(buildImageParam(rawPath, image.maxWidth, image.maxHeight))
            }
        }
        releaseForm.imgList = imageArray.toString()
    }

    /**
     * The blocks of comicData are matched by index with the "blocks" array of the static JSON, so
     * get(index) throws if that array is shorter. For each block image that exists, the JSON block
     * gains block_filename = key and lemon_host = 1. A missing image is only logged and its block
     * is left unchanged.
     */
    private fun buildComicUploadList(
        workInfo: WorksInfo,
        uploadList: MutableList<UploadParam>,
        releaseForm: ReleaseWorkForm
    ) {
        val comicInfo = workInfo.comicInfo
        val jsonData = comicInfo?.staticJsonData
        val motionData = comicInfo?.motionJsonData
        if (comicInfo != null && jsonData != null) {
            val jsonBlocks = jsonData.getAsJsonArray("blocks")
            comicInfo.comicData?.blocks?.forEachIndexed { index, block ->
                val path = block.fileUrl?.replace("file://", "")
                if (path != null && File(path).exists()) {
                    val key = buildUploadKey("image/jpg")
                    uploadList.add(UploadParam(File(path), key))
                    val blockJson = jsonBlocks.get(index).asJsonObject
                    blockJson.addProperty("block_filename", key)
                    blockJson.addProperty("lemon_host", 1)
                } else {
                    Logger.w("CreationRepo", "漫画图片不存在：$index -- $path")
                }
            }

            // The static JSON is serialised only after the block edits above, so the uploaded file
            // carries the new keys.
            val json = jsonData.toString()
            val file = File(fileConfig.tempDir, "comic-${comicInfo.comicId}.json")
            file.writeText(json)
            val key = buildUploadKey("comic/json")
            uploadList.add(UploadParam(file, key))
            releaseForm.dataJson = key

            // Motion JSON is optional; only when it exists is a second comic/json file uploaded
            // and motionJson set.
            motionData?.toString()?.let { motionJson ->
                val motionFile = File(fileConfig.tempDir, "motion-${comicInfo.comicId}.json")
                motionFile.writeText(motionJson)
                val motionKey = buildUploadKey("comic/json")
                uploadList.add(UploadParam(motionFile, motionKey))
                releaseForm.motionJson = motionKey
            }
        }
    }

    /**
     * A non-empty voiceUrl sets voice type 1 with that URL, and null or empty sets 0. Any response
     * that arrives is mapped to true.
     */
    fun joinTrace(traceId: String, objType: Int, objId: String, voiceUrl: String?): Observable<Boolean> {
        val joinForm = TraceJoinForm()
        joinForm.traceId = traceId
        joinForm.objType = objType
        joinForm.objId = objId

        if (voiceUrl != null && voiceUrl.isNotEmpty()) {
            joinForm.voiceType = 1
            joinForm.voiceUrl = voiceUrl
        } else {
            joinForm.voiceType = 0
        }

        return feedService.enterTraceActivity(joinForm)
            .map { true }
            .subscribeOn(Schedulers.io())
    }

    fun getTraceInfoList(): Observable<TraceInfoList> {
        // Only one page is requested, with form arguments 1 and 100, so entries beyond what that
        // page returns are not fetched.
        val form = PaginationForm(1, 100, tokenStorage.getToken().accessToken)
        return feedService.getTraceList(form)
            .map { it.data }
            .subscribeOn(Schedulers.io())
    }

    fun getZoneList(): Observable<List<FeedCateData>> {
        return creationApi.getZoneList()
            .map { it.data.list }
            .subscribeOn(Schedulers.io())
    }

    /**
     * filename must be "folder/extension": "image/jpg" for user 42 gives user/42/image/<32
     * hex>.jpg. A string without "/" makes nameArr[1] throw, and any segments after the second are
     * ignored.
     */
    private fun buildUploadKey(filename: String): String {
        val userId = currentUser.getUserProfile().userId
        val uuid = UUID.randomUUID().toString().replace("-", "")

        val nameArr = filename.split("/")

        return "user/$userId/${nameArr[0]}/$uuid.${nameArr[1]}"
    }

    /**
     * 删除本地作品文件
     * 1.根据workId，获取该作品的元数据Info
     * 2.删除元数据Info中的音频、封面、图集图片和视频文件
     * 3.执行DeleteFileFilter，删除作品目录下的所有内容
     */
    @SuppressLint("CheckResult")
    fun deleteWorkFiles(workId: String) {
        getWorksInfo(workId).subscribe({ info ->
            // 1.删除音乐文件
            if (info.audioFile != null)
                File(info.audioFile).delete()

            if (info.thumbFile != null) {
                val thumbnailFile = File(info.thumbFile)
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete()
                }
            }
            // 2.删除图集图片
            val imgList: List<ImageData>? = info.imageList
            imgList?.forEach {
                if (it.file != null)
                    File(it.file!!).delete()
            }
            // 3.删除视频文件
            val videoData: VideoData? = info.videoData
            videoData?.apply {
                if (this.videoFile != null)
                    File(this.videoFile!!).delete()
            }

            // listFiles is called only for the filter's side effect: each entry directly under
            // this work's directory is deleted recursively as it is visited.
            getWorkDir(workId).listFiles(DeleteFileFilter)
        }, { Logger.errorWithThrowable("CreationRepo", "deleteWorkFiles", it) })
    }

    /**
     * It returns false, so listFiles collects nothing; only the recursive delete done while
     * visiting each entry matters.
     */
    object DeleteFileFilter: FileFilter {
        override fun accept(file: File?): Boolean {
            (file)?.deleteRecursively()

            return false
        }
    }

    /**
     * The cache is updated before the write, so if writeText throws, the cache already holds the
     * new info. Callers run this on their own thread; each create method calls it inside its io
     * map.
     */
    fun saveWorksInfo(workId: String, info: WorksInfo): WorksInfo {
        worksCache[workId] = info

        val file = getWorkInfoFile(workId)
        val json = JsonUtils.toJson(info)

        file.writeText(json)

        return info
    }

    fun publishWork(
        form: ReleaseWorkForm,
        workId: String
    ): Observable<FeedData> {
        // A null data in the response still emits (null, true) on changeSubject. A non-null feed
        // is put at the front of feedRepo.feedList and sent on feedEvents. When the work is still
        // in worksCache, a detail is rebuilt from the local record and the form.
        return creationApi.addContentInfo(form)
            .map { it.data }
            .doOnNext { feed ->
                if (feed != null) {
                    feedRepo.feedList.add(0, feed)
                    feedRepo.feedEvents.onNext(feed)

                    worksCache[workId]?.let { info ->
                        val content = ReleaseContentData.fromFeedData(feed)

                        if (content != null) {
                            when (content.type) {
                                11 -> {
                                    content.imgListObj = info.imageList
                                    content.material = info.materialsJSON
                                }
                                12 -> {
                                    val videoList = form.videoList
                                    // A null videoList parses the empty string to JsonNull, and
                                    // asJsonObject then throws, which ends the stream with an
                                    // error. An existing videoListObj is kept instead of the one
                                    // rebuilt here.
                                    val json: JsonObject? = JsonParser().parse(videoList ?: "")?.asJsonObject

                                    if (json != null) {
                                        content.videoListObj = content.videoListObj ?: VideoData(
                                            url = feed.image ?: "",
                                            maxHeight = json["h"].asInt,
                                            maxWidth = json["w"].asInt,
                                            videoUrl = json["v"].asString,
                                            duration = json["l"].asInt
                                        )
                                    }
                                }
                                13 -> {
                                    val staticJson = form.dataJson
                                    val motionJson = form.motionJson

                                    // The comic detail is set when either uploaded JSON key is
                                    // present; the material comes from the materialsJSON that
                                    // buildUploadList set during upload.
                                    if (!staticJson.isNullOrBlank() || !motionJson.isNullOrBlank()) {
                                        content.lemonComicObj = LemonComicObj(
                                            staticJson,
                                            motionJson
                                        )

                                        content.material = info.materialsJSON
                                    }
                                }
                                14 -> {
                                    val dataJson = form.dataJson
                                    val style = info.movieInfo?.styleInfo

                                    // The movie detail needs both the uploaded dataJson key and
                                    // the style info of the work; otherwise the content stays as
                                    // fromFeedData built it.
                                    if (dataJson != null && style != null) {
                                        content.lemonGameObj = LemonGameObj(
                                            dataJson,
                                            style
                                        )

                                        content.material = info.materialsJSON
                                    }
                                }
                            }
                        }

                        // Types 51 and others not listed keep the content exactly as fromFeedData
                        // built it; detail is assigned even when that content is null.
                        feed.detail = content
                    }
                }

                changeSubject.onNext(Pair(feed, true))
            }
            .subscribeOn(Schedulers.io())
    }

    fun removeWork(id: String, type: Int): Observable<Boolean> {
        // Release types 11, 12, 51, 13 and 14 are deleted by release_id through deleteRelease; any
        // other type is deleted by obj_id through deleteObjInfo.
        return if (type == 11 || type == 12 || type == 51 ||
            type == 14 || type == 13
        ) {
            creationApi.deleteRelease(
                mapOf(
                    "access_token" to tokenStorage.getToken().accessToken,
                    "release_id" to id,
                    "type" to type.toString()
                )
            )
                .map { it.isSuccess }
                .doOnNext {
                    // This runs for every response, whatever isSuccess says, so listeners and the
                    // web page are told of the removal even when the server reports failure.
                    // Errors from postMessage are swallowed.
                    changeSubject.onNext(Pair(FeedData(id = id, type = type), false))
                    try {
                        val data = JSONObject()
                        data.put("id", id)
                        data.put("type", type)
                        WebInterface.postMessage("work_removed", data)
                    } catch (ignore: Exception) {
                    }
                }
                .subscribeOn(Schedulers.io())
        } else {
            creationApi.deleteObjInfo(
                mapOf(
                    "access_token" to tokenStorage.getToken().accessToken,
                    "obj_id" to id,
                    "type" to type.toString()
                )
            )
                .map { it.isSuccess }
                .doOnNext {
                    changeSubject.onNext(Pair(FeedData(id = id, type = type), false))
                    try {
                        val data = JSONObject()
                        data.put("id", id)
                        data.put("type", type)
                        WebInterface.postMessage("work_removed", data)
                    } catch (ignore: Exception) {
                    }
                }
                .subscribeOn(Schedulers.io())
        }
    }

    /**
     * URLs ending in .m3u8 are fetched as HLS: each pass reads one playlist into hls.segmentUrls.
     * A master playlist leads to the variant with the highest bandwidth and the loop starts again;
     * a media playlist has its segments passed one by one to downloadSegment with the same output
     * path.
     */
    private fun downloadOrCopy(url: String, targetFile: File) {
        if (url.endsWith(".m3u8")) {
            val hls =
                HlsDownloader(url)
            val outputFile = targetFile.absolutePath
            while (true) {
                val reader = BufferedReader(InputStreamReader(hls.playlistUrl.openStream()))
                var highestBitrate: Long = 0
                var isMaster = false
                var highBRIdx = 0
                var idx = 0
                var line: String?
                try {
                while (true) {
                    line = reader.readLine()
                    if (line == null) {
                        break
                    }
                    hls.segmentUrls.add(line)
                    // The bitrate is the text after the last '='.
                    // "#EXT-X-STREAM-INF:BANDWIDTH=1280000" gives 1280000, but
                    // "BANDWIDTH=800000,RESOLUTION=640x360" gives "640x360", whose
                    // NumberFormatException is ignored. On equal bitrates the later line wins.
                    if (line.contains("BANDWIDTH")) {
                        isMaster = true
                    }
                    if (isMaster && line.contains("BANDWIDTH")) {
                        try {
                            val bitrate = line.substring(line.lastIndexOf("=") + 1).toLong()
                            highestBitrate = Math.max(bitrate, highestBitrate)
                            if (bitrate == highestBitrate) {
                                // 码率行的下一行是对应的播放列表地址
                                highBRIdx = idx + 1
                            }
                        } catch (e: NumberFormatException) {
                            // ignore
                        }

                    }
                    idx++
                }
                } finally {
                    reader.close()
                }
                if (!isMaster) {
                    // 媒体播放列表：处理密钥行并逐个下载分片
                    hls.key = HlsKey(HlsDownloader.baseUrlOf(hls.playlistUrl))
                    for (rawLine in hls.segmentUrls) {
                        val segmentLine = rawLine.trim()
                        if (segmentLine.startsWith(HlsDownloader.KEY_TAG)) {
                            val key = hls.key
                            val attrs = segmentLine.split(",").dropLastWhile { it.isEmpty() }
                            // The key URI is the first quoted value in the second comma-separated
                            // attribute, and the IV is the hex after 0x in the third, if there is
                            // one.
                            val keyUri = attrs[1].split("\"")[1]
                            if (attrs.size > 2) {
                                key.iv = HlsKey.hexToBytes(attrs[2].split("0x").dropLastWhile { it.isEmpty() }[1])
                            } else {
                                key.iv = ByteArray(16)
                            }
                            try {
                                // The key is fetched only once, when it is not yet loaded and its
                                // URI differs from the last one. A relative URI is prefixed with
                                // sourceLine, and an IOException is rethrown as HlsException.
                                if (!key.loaded && keyUri != key.keyUrl) {
                                    if (keyUri.startsWith("http")) {
                                        key.keyUrl = keyUri
                                    } else {
                                        key.keyUrl = key.sourceLine + keyUri
                                    }
                                    key.fetchKey()
                                }
                            } catch (e: IOException) {
                                throw HlsException(e)
                            }
                            // Security.addProvider does nothing when the provider is already
                            // installed, so repeating it for each key line adds no second copy.
                            // The Bouncy Castle provider supplies the PKCS7Padding transform
                            // requested below.
                            Security.addProvider(BouncyCastleProvider())
                            try {
                                val keySpec = SecretKeySpec(key.key, "AES")
                                key.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC")
                                key.cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(key.iv))
                            } catch (e: Exception) {
                                throw HlsException(e)
                            }
                            continue
                        }
                        if (segmentLine.isNotEmpty() && !segmentLine.startsWith("#")) {
                            // Segment paths become URLs in three ways: absolute http lines are
                            // used as they are, lines starting with "/" get the protocol and host
                            // of the playlist, and other lines are appended to the playlist's base
                            // URL.
                            val segmentUrl = if (!segmentLine.startsWith("http")) {
                                val baseUrl = HlsDownloader.baseUrlOf(hls.playlistUrl)
                                if (segmentLine.startsWith("/")) {
                                    val hostUrl = hls.playlistUrl.protocol + "://" + hls.playlistUrl.host
                                    URL(hostUrl + segmentLine)
                                } else {
                                    URL(baseUrl + segmentLine)
                                }
                            } else {
                                URL(segmentLine)
                            }
                            hls.downloadSegment(segmentUrl, outputFile)
                        }
                    }
                    println("\nDone.")
                    return
                }
                println("Found master playlist, fetching highest stream at " + (highestBitrate / 1024) + "Kb/s")
                // The URI line follows its BANDWIDTH line, so highBRIdx points at it. The list is
                // cleared so the next pass holds only the variant's lines.
                var nextUrl = hls.segmentUrls[highBRIdx]
                // Partial url, make complete:
                if (!nextUrl.startsWith("http")) {
                    nextUrl = HlsDownloader.baseUrlOf(hls.playlistUrl) + nextUrl
                }
                hls.playlistUrl = URL(nextUrl)
                hls.segmentUrls.clear()
            }
        } else {
            downloader.download(url, targetFile)
        }
    }

    /**
     * With null list and form it only builds the materials JSON and writes its temp file. The
     * audio extension is the text after the last '.', and m4a is used only when that text is
     * empty.
     */
    fun buildUploadList(
        workInfo: WorksInfo,
        uploadList: MutableList<UploadParam>?,
        releaseForm: ReleaseWorkForm?
    ): JsonObject {
        val materials = JsonObject()
        val audioFile = workInfo.audioFile
        if (audioFile != null) {
            val extension = audioFile.substringAfterLast('.').let {
                if (it.isEmpty()) "m4a" else it
            }

            val aFileName = buildUploadKey("audio/$extension")
            uploadList?.add(UploadParam(File(audioFile), aFileName))

            materials.addProperty("audio_url", aFileName)
            materials.addProperty("audio_volume", workInfo.audioVolume)
            materials.addProperty("volume", workInfo.sourceVolume)
            workInfo.sourceAudioUrl?.let { materials.addProperty("source_audio_url", workInfo.sourceAudioUrl) }
        }

        if (workInfo.bgm != null) {
            // bgm_url is the music URL's path without its leading '/': a URL whose path is
            // /bgm/7.mp3 gives bgm/7.mp3. buildBackgroundMusic reads the same key back.
            val musicUrl = Uri.parse(workInfo.bgm!!.musicUrl).path

            if (!musicUrl.isNullOrBlank()) {
                val musicUrlKey = musicUrl.substring(1)
                materials.addProperty("bgm_url", musicUrlKey)
                materials.addProperty("bgm_id", workInfo.bgm!!.musicId)
                materials.addProperty("bgm_volume", workInfo.bgmVolume)
            }
        }

        workInfo.scrollData?.let { materials.add("scrolls", it) }
        workInfo.materials?.let { materials.add("materials", it) }

        // The materials file is written and uploaded only when it has content. materialsJSON is
        // set either way, possibly to an empty object, and publishWork copies it into the detail.
        if (materials.size() > 0) {
            val file = File(fileConfig.tempDir, "material-${workInfo.workId}.json")
            file.writeText(materials.toString())

            val key = buildUploadKey("data/json")
            uploadList?.add(UploadParam(file, key))

            releaseForm?.materialJson = key
        }
        workInfo.materialsJSON = materials
        return materials
    }

    /**
     * The save chain of the publish screen: load the work, build its upload list into the release
     * form, then upload the files (emitting progress 0 - 100).
     */
    class LoadWorksFunc(private val repo: CreationRepository, private val workId: String) :
        io.reactivex.functions.Function<String, Observable<WorksInfo>> {
        /**
         * The incoming string is ignored; the work id comes from the constructor.
         */
        override fun apply(t: String): Observable<WorksInfo> = repo.getWorksInfo(workId)
    }

    class BuildReleaseParamsFunc(private val repo: CreationRepository, private val form: ReleaseWorkForm) :
        io.reactivex.functions.Function<WorksInfo, List<UploadParam>> {
        /**
         * Like prepareUploadFiles, this fills the form held here as a side effect, so it must be
         * applied before the form is published.
         */
        override fun apply(t: WorksInfo): List<UploadParam> = repo.prepareUploadFiles(t, form)
    }

    class UploadFilesFunc(private val repo: CreationRepository) :
        io.reactivex.functions.Function<List<UploadParam>, Observable<Int>> {
        /**
         * The returned stream emits percentages from 0 to 100 and errors on the first failed file.
         */
        override fun apply(t: List<UploadParam>): Observable<Int> = repo.uploadFiles(t)
    }

    companion object {
        /**
         * Produces {"u": url, "w": width, "h": height}. prepareUploadFiles uses it for titleImage
         * and buildImageUploadList for each entry of imgList.
         */
        fun buildImageParam(url: String, width: Int, height: Int): JsonObject {

            return JsonObject().apply {
                addProperty("u", url)
                addProperty("w", width)
                addProperty("h", height)
            }
        }
    }
}
