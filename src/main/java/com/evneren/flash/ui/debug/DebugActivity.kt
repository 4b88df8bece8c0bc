/*
 * Hosts a developer screen whose buttons call the public methods that take a View, opening app
 * flows, showing dialogs or running repository calls by hand. onCreate fills an info panel and the
 * host field. onContentChanged runs once setContentView has put the layout in place, and sets up
 * the feed-type spinner, the open-feed button and a sample push payload. Picker results return
 * through onActivityResult: request code 12 turns picked images into a creation work, and 13
 * extracts a video track and plays it in a dialog. Most Rx chains here are bound by AutoDispose to
 * the activity lifecycle and deliver on the main thread.
 */
package com.evneren.flash.ui.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SimpleAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import cn.almenex.common.utils.Logger
import com.alipay.sdk.app.AuthTask
import com.fenvezo.player.audio.MediaManager
import com.cyvario.app.base.BaseFragment
import com.cyvario.data_sdk.ServiceLocator
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.config.DebugPreference
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.live.HotNumFormula
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.model.live.StudioInfo
import com.evneren.flash.ui.advertisement.RewardVideoActivity
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.feedback.FeedbackDialogFragment
import com.evneren.flash.ui.splash.LauncherActivity
import com.evneren.flash.utils.Gallery
import com.evneren.flash.utils.media.VideoExtractor
import com.evneren.lib.core.app.DeviceInfo
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.lib.push.PushLib
import com.evneren.flash.push.PushNofity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject

/**
 * The injected fields are lateinit and are first read in onCreate, so injection must have run
 * before then, or access throws UninitializedPropertyAccessException.
 */
class DebugActivity : BaseActivity() {

    /**
     * Supplies the reading history that openReadHistory lists.
     */
    @Inject
    lateinit var feedRepo: FeedRepository
    /**
     * Read for the user id in the info panel, the anchor flag in onCopperDetailClick and the
     * profile passed to the live host.
     */
    @Inject
    lateinit var currentUser: UserProfileRepository
    /**
     * Holds the debug API host: it is read into the input field at start and written by
     * setTestHost.
     */
    @Inject
    lateinit var debugPreference: DebugPreference
    /**
     * Turns picked images into a work that is then opened in the editor.
     */
    @Inject
    lateinit var creationRepo: CreationRepository
    @Inject
    lateinit var videoRepo: LiveRepository
    /**
     * Provides the signature fetch and the bind call for the auth chain in onAliAuth.
     */
    @Inject
    lateinit var userRepo: UserRepo

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        // Fields are joined with blank lines between them, and the lint suppression above covers
        // this concatenated text.
        findViewById<TextView>(R.id.infoTextView).text =
            "uid:${currentUser.getUserProfile().userId}" +
                    "\n\napi host:${ServiceLocator.provider.baseUrl}" +
                    "\n\nPUSH cId:${PushLib.clientId}" +
                    "\n\nappDeviceId:${DeviceInfo.getLocalDeviceId()}"

        // Prefills the field with the stored host, so setTestHost starts from the current value.
        findViewById<EditText>(R.id.testHostInput).setText(debugPreference.debugApiHost)

        Intent().apply {
            `package` = packageName
            component = ComponentName(this@DebugActivity, LauncherActivity::class.java)
            action = "android.intent.action.oppopush"
            Logger.info("DebugActivity", "push intent:" + toUri(Intent.URI_INTENT_SCHEME))
        }
    }

    /**
     * Called by the framework after the layout is installed, so the views looked up here already
     * exist.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        // Each entry pairs a spinner label with the Int type given to FeedData. The list order is
        // the spinner order, and the click handler relies on that.
        val data = listOf(
            mapOf("name" to "漫画", "value" to 4),
            mapOf("name" to "漫剧", "value" to 2),
            mapOf("name" to "外部图片", "value" to 9),
            mapOf("name" to "外部视频", "value" to 10),
            mapOf("name" to "帖子图片", "value" to 7),
            mapOf("name" to "帖子视频", "value" to 8),
            mapOf("name" to "二创视频", "value" to 12),
            mapOf("name" to "二创图片", "value" to 11),
            mapOf("name" to "二创漫画", "value" to 13),
            mapOf("name" to "二创漫剧", "value" to 14),
            mapOf("name" to "漫影", "value" to 51)
        )
        val feetTypeSelect = findViewById<Spinner>(R.id.feedTypeSelect)
        // SimpleAdapter binds only the "name" key to text1, so the values never show.
        feetTypeSelect.adapter = SimpleAdapter(
            this, data,
            android.R.layout.simple_list_item_1,
            arrayOf("name"),
            intArrayOf(android.R.id.text1)
        )
        findViewById<Button>(R.id.btnOpenFeed).setOnClickListener {
            // The selected position indexes straight back into data. A spinner with items selects
            // position 0 by default, and every value is an Int literal, so the cast holds.
            val id = data[feetTypeSelect.selectedItemPosition]["value"] as Int
            val inputID = findViewById<EditText>(R.id.feedIdInput)
            // The typed text becomes the feed id unchanged, even when it is empty.
            val ids = inputID.text.toString()
            val feedData = FeedData(id = ids, type = id)
            AppRouter.startRead(this, feedData)
        }
        // Seeds the push field with a sample payload: a pageId naming an activity class, plus a
        // params object.
        findViewById<EditText>(R.id.pushContent).setText(
            """{
    "pageId":"com.evneren.flash.ui.live.guest.LiveGuestActivity",
    "params":{
        "liveId:S":123
    }
}"""
        )
    }

    fun showShareImage(view: View) {
        AppRouter.startAppShare(this)
    }

    fun openFeedbackDialog(view: View) {
        FeedbackDialogFragment().show(supportFragmentManager, "feedback-dialog")
    }

    fun openReadHistory(view: View) {
        // asReversed gives a reversed view of the history list. The map runs on the computation
        // scheduler, and the dialog is built on the main thread.
        feedRepo.getHistories()
            .map { data -> data.asReversed() }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(Consumer { data ->
                AlertDialog.Builder(this)
                    .setItems(data.map { it.id + ": " + it.title }.toTypedArray()) { _, which ->
                        AppRouter.startRead(this@DebugActivity, data[which])
                    }
                    .show()
            })
    }

    fun setTestHost(view: View) {
        var input = findViewById<EditText>(R.id.testHostInput).text.toString().trim()
        if (input.isNotEmpty()) {
            if (!input.startsWith("http")) {
                input = "http://$input"
            }
            if (!input.endsWith("/")) {
                input += "/"
            }
        }
        debugPreference.debugApiHost = input
        // The toast shows exactly the value that was stored.
        ToastUtils.show("可以了：$input")
    }

    fun audioTest(view: View) {
        MediaManager(this).preloadMusic("http://media.example/avg_voice_33291284_app/avg/voice/d41f38092403486c99f95c4e054c71cc.mp3")
    }

    fun onResSelectClick(view: View) {
        // Reuses the feed id field as a URL input, and falls back to a fixed local page when it is
        // empty.
        var url = this.findViewById<EditText>(R.id.feedIdInput).text.toString()
        if (url.isEmpty()) {
            url = "http://192.168.0.241:8061/#/main"
        }
        AppRouter.openWebView(this, url)
    }

    fun showDialog(view: View) {
        // Chains two dialogs: the lambda passed to showConfirm opens a second, message-only
        // dialog.
        FlashAlertDialog.showConfirm(this, "Message", "OK", {
            FlashAlertDialog.showMessage(this, "Alert", "OK")
        }, "Cancel")
    }

    fun showLogin(view: View) {
        AppRouter.postLoginDelayed(this)
        AppRouter.postLoginDelayed(this)
        AppRouter.postLoginDelayed(this)
    }

    fun onSelectPhotoPublishClick(view: View) {
        AppRouter.openGallery(this, type = "video/*")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches require RESULT_OK and a non-null intent, and both read the picked items
        // from the "items" extra.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK && data != null) {
            val list = data.getParcelableArrayListExtra<Gallery.MediaItem>("items")
            val images = ArrayList<ImageData>()
            list.forEach {
                images.add(ImageData("file://" + it.path, it.height, it.width, it.path))
            }
            // On success the created work opens in the editor. On error it is only logged.
            creationRepo.createImageWork(images)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumer {
                    AppRouter.openEditor(this, it)
                }, Consumer {
                    Log.e("DebugActivity", "createImageWork", it)
                })
        }

        if (requestCode == 13 && resultCode == Activity.RESULT_OK && data != null) {
            val list = data.getParcelableArrayListExtra<Gallery.MediaItem>("items")
            // Only the first picked item is used.
            val path = list.first().path
            val audioPath = File.createTempFile("split-audio", "m4a").absolutePath
            // The file name is fixed, so repeated runs target the same path under filesDir.
            val videoPath = File(filesDir, "split-video.mp4").absolutePath
            // The extraction runs on the io scheduler. selectTracks must come before
            // writeVideoTrack. On any exception the map emits "" instead of erroring, and finally
            // releases the extractor on both paths.
            Observable.just(path)
                .map {
                    val videoExtractor = VideoExtractor(it)
                    try {
                        videoExtractor.selectTracks()
                        videoExtractor.writeVideoTrack(videoPath)
                        videoPath
                    } catch (ex: Exception) {
                        Log.e("DebugActivity", "extra audio from file $it failed", ex)
                        ""
                    } finally {
                        videoExtractor.release()
                    }
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { }
                .doOnError {
                    Log.e("DebugActivity", "extraVideo", it)
                }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumer {
                    // An empty string is the failure marker from the map, so nothing is shown.
                    if (it.isEmpty()) return@Consumer
                    // The VideoView is built in code and used as the dialog's content. start() is
                    // posted 100 ms later, after the dialog below has been shown.
                    VideoView(this).apply {
                        setVideoPath(it)
                        postDelayed({
                            start()
                        }, 100)
                        AlertDialog.Builder(this@DebugActivity)
                            .setView(this)
                            .show()
                    }
                })
        }
    }

    fun onLivePushClick(view: View) {
        startActivity(Intent().setClassName(this, "com.evneren.flash.ui.live.host.LiveHostActivity"))
        val me = currentUser.getUserProfile()
        // LiveInfo combines the current profile, a fixed StudioInfo with sample stream URLs and a
        // default HotNumFormula.
        val studioInfo = StudioInfo(
            "20191012", "live_20191012", "2", 1,
            pushUrl = "rtmp://APP_ID.livepush.myqcloud.com/live/demo_live_1003_20191010?txSecret=TX_SECRET&txTime=5DA59A36",
            flvPlayUrl = "http://live-play.example/live/demo_live_1003_20191010.flv",
            hlsPlayUrl = "http://live-play.example/live/demo_live_1003_20191010.m3u8",
            rtmpPlayUrl = "rtmp://live-play.example/live/demo_live_1003_20191010"
        )
        val formula = HotNumFormula()
        val response = LiveInfo(me, studioInfo, formula)
        AppRouter.openLiveHost(this, response)
    }

    fun onLivePlayerClick(view: View) {
        // The typed live id is passed through as raw text.
        AppRouter.openLiveGuest(this, findViewById<EditText>(R.id.liveIdInputView).text.toString())
    }

    fun onRechargeClick(view: View) {
        AppRouter.startRecharge(this)
    }

    fun onCopperDetailClick(view: View) {
        // The profile's isLiveAnchor value is turned into a Boolean by comparing it with 1.
        AppRouter.openIORecord(this, currentUser.getUserProfile().isLiveAnchor == 1, 1)
    }

    override fun onBackPressed() {
        // Fragments are checked in order. The first BaseFragment that handles back ends the
        // search. Otherwise the first added fragment is removed at once and back is consumed. The
        // default back handling runs only when no fragment does either.
        supportFragmentManager.fragments.forEach {
            if (it is BaseFragment && it.onBackPressed()) {
                return
            }
            if (it.isAdded) {
                // commitNowAllowingStateLoss removes the fragment synchronously and does not throw
                // after the state has been saved.
                supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
                return
            }
        }
        super.onBackPressed()
    }

    fun showRewardVideo(view: View) {
        RewardVideoActivity.start(this, "copper_task-4")
    }

    fun onPushClick(view: View) {

        // Sends whatever JSON is in the field, either the seeded sample or an edited version, as
        // the notification payload.
        val pushContent = findViewById<EditText>(R.id.pushContent).text.toString()
        PushLib.showNotification(
            applicationContext,
            PushNofity(
                "0",
                "本地测试",
                "本地测试内容",
                "本地测试通知",
                null,
                pushContent
            ), "", ""
        )
    }

    fun onDubClick(view: View) {
        // The current time in the query string makes each opened URL different.
        AppRouter.openWebView(
            this,
            "http://m-demo.example/m/facialMatch/index.html?timestamp=" + System
                .currentTimeMillis() + "#/main"
        )
    }

    /**
     * This chain is not bound to the lifecycle, and the annotation silences the AutoDispose lint
     * check for it.
     */
    @SuppressLint("AutoDispose")
    fun onAliAuth(view: View) {
        // The signature feeds AuthTask.authV2, which blocks until the auth flow returns its result
        // map. It runs on whichever thread the signature stream emits on.
        userRepo.getAliAuthSignature()
            .map {
                val alipay = AuthTask(this)
                alipay.authV2(it, true)
            }
            .flatMap({ userRepo.bindAliAuth(it) }, Int.MAX_VALUE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                Logger.info("DebugActivity", "aliAuth: $it")
            }, Consumer {
                Log.e("DebugActivity", "aliAuth", it)
            })
    }

    companion object
}
