/*
 * Plays a scripted movie as a chain of actions taken one at a time from a SceneAdapter. Each
 * visual action becomes an ActionView placed in one of four stacked containers, chosen by action
 * type and scene type, while sound, music and voice go through a MediaManager. Control runs in a
 * loop: showAction routes an action, then a view's enter-complete callback or a non-visual action
 * calls scheduleNext, and 500 ms later playNextAction takes the next action. This repeats until
 * the adapter runs dry, and then stopScene and onSceneComplete end or loop playback. A 40 ms tick
 * feeds every live view the play time, which leaves out paused spans. An adapter must be set, as
 * the companion's load does, before startScene.
 */
package com.fenvezo.player.comic.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.evneren.flash.R
import com.fenvezo.player.audio.MediaManager
import com.fenvezo.player.audio.MusicController
import com.fenvezo.player.effect.BackgroundView
import com.fenvezo.player.effect.BlinkActionView
import com.fenvezo.player.effect.DialogueActionView
import com.fenvezo.player.effect.HappeningActionView
import com.fenvezo.player.effect.SubtitleActionView
import com.fenvezo.player.effect.SystemMessageView
import com.fenvezo.player.effect.UserChatView
import com.fenvezo.player.render.view.scene.ActionLayer
import com.fenvezo.player.render.view.scene.ChatSceneView
import com.fenvezo.player.render.view.scene.SubtitleOverlay
import com.fenvezo.player.render.view.scene.VideoSceneView
import com.fenvezo.player.factory.ActionViewRegistry
import com.fenvezo.player.data.MovieJson
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.DismissAction
import com.fenvezo.player.data.action.HappeningImageAction
import com.fenvezo.player.data.action.MusicAction
import com.fenvezo.player.data.action.SoundAction
import com.fenvezo.player.data.action.VideoAction
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.enums.PassEffectType
import com.fenvezo.player.data.scene.BaseScene
import com.fenvezo.player.data.scene.ChatScene
import com.fenvezo.player.data.scene.DialogueScene
import com.fenvezo.player.data.scene.SubtitleScene
import com.fenvezo.player.data.scene.VideoScene
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.preloadActionRes
import com.fenvezo.player.util.preloadActionResources
import com.google.gson.JsonObject
import kotlin.math.max

/**
 * Acts as its own MusicController by forwarding audio calls to mediaManager, and as the
 * SceneCallback its adapter notifies when the scene changes.
 */
class MovieSceneView(context: Context) : FrameLayout(context, null, 0), MusicController, SceneCallback {
    private val mediaManager = MediaManager(context)
    /**
     * Looked up per type whenever a new view is built; the removed entry is handed to
     * ActionViewRegistry.createView as the old view.
     */
    private val actionMap = HashMap<ActionType, ActionView>()
    /**
     * Views that have started entering, grouped by type; stopActions sends every view of a type
     * into its leave and empties that type's list.
     */
    private val actionListMap = HashMap<ActionType, MutableList<ActionView>>()
    /**
     * Lets a DismissAction with no resolvable type stop exactly the view whose action id equals
     * its actionParentId; stopAction drops entries.
     */
    private val actionIdMap = HashMap<String, ActionView>()

    private var currentScene: BaseScene? = null
    /**
     * Set by load from MovieJson.calcDuration; the playback clock here does not read it.
     */
    var duration: Long = 0L
        private set

    //行为缓存
    private val actionViews: MutableList<ActionView> = ArrayList()
    /**
     * One callback object per ActionType, attached to each created view in showAction, which
     * throws if the view's type has no entry.
     */
    private val actionCallbacks = HashMap<ActionType, ActionView.ActionCallbacks>()

    //带转场效果的背景
    private var effectView: BackgroundView? = null

    //字幕容器
    private val subtitleContainer = SubtitleOverlay(context)

    //聊天容器
    private val chatContainer = ChatSceneView(context)

    //行为容器
    private val actionLayer = ActionLayer(context)

    //视频行为容器
    private val videoSceneView = VideoSceneView(context)

    /**
     * Checked only when a voice, sound, music, user audio or bgm is about to start; setting it
     * does not stop audio already playing.
     */
    var disableAudio = false
    var style: MovieStyleDetail? = null
    private var audioUrl: String? = null
    private var bgmUrl: String? = null
    /**
     * Set by stopScene and cleared by startScene; while true, resumeScene refuses to run and
     * startScene re-attaches the adapter so playback begins again from the first scene.
     */
    private var completed = false

    //运行状态
    private var startTime = 0L
    /**
     * Wall-clock time of the last pause, or 0 when not paused; resumeScene adds the paused span to
     * startTime.
     */
    private var pauseTime = 0L
    private var paused = false
    /**
     * True between a successful startScene and stopScene; playNextAction, scheduleNext and the
     * tick do nothing while it is false.
     */
    var started = false
        private set

    //停止时执行的任务
    private val pendingRunnables: MutableList<Runnable> = ArrayList()
    /**
     * Reports 0 before the first start, while startTime is still 0, and otherwise the elapsed play
     * time.
     */
    val currentTime: Long
        get() = when {
            startTime <= 0 -> 0L
            else -> playTime
        }
    /**
     * Because resumeScene moves startTime forward by each pause, time spent paused is left out of
     * this value.
     */
    private val playTime: Long
        get() = System.currentTimeMillis() - startTime

    var progressListener: ProgressListener? = null

    /**
     * 播放完成监听器
     */
    var onCompleteListener: ((MovieSceneView) -> Unit)? = null

    /**
     * 是否循环播放
     */
    var playLoop = false

    /**
     * 循环播放延时 millis
     */
    var loopDelay = 0L
        set(value) {
            // Negative values are ignored and the previous delay stays.
            if (value >= 0L) field = value
        }

    /**
     * 触发循环事件
     */
    var onLoopListener: ((MovieSceneView) -> Unit)? = null

    /**
     * 动作和场景适配器
     */
    var adapter: SceneAdapter? = null

    /**
     * 下一场景资源预加载，默认启用
     */
    var preloadEnabled = true

    fun interface ProgressListener {
        /**
         * @param progress 比率
         */
        fun onProgress(progress: Float)
    }

    interface SceneAdapter {
        /**
         * 当前播放的场景
         */
        fun currentScene(): BaseScene?

        /**
         * 下一个场景
         */
        fun peekNextScene(): BaseScene?

        /**
         * 当前场景中的下一个行为，没有行为就是null
         */
        fun peekNextAction(): BaseAction?

        /**
         * 获取下一个行为，没有等待或者播放完成就是null
         */
        fun takeNextAction(): BaseAction?

        /**
         * 附加到场景视图
         */
        fun attach(scene: SceneCallback)

        /**
         * 是否已经绑定
         */
        fun isAttached(): Boolean

        /**
         * 获取第一个场景
         */
        fun firstScene(): BaseScene?
    }

    init {
        setBackgroundColor(Color.WHITE)
        // Subtitle views skip the default enter handling, so earlier subtitles are not stopped and
        // keep stacking in the subtitle column; the view is only registered and its voice
        // preloaded.
        actionCallbacks[ActionType.Subtitle] = object : ActionViewCallbacks() {
            override fun onEnterStart(actionView: ActionView, time: Long) {
                registerView(actionView)
                val voiceUrl = (actionView as SubtitleActionView).voiceUrl
                if (voiceUrl?.isNotEmpty() == true && !disableAudio) {
                    preloadMusic(voiceUrl)
                }
            }
        }
        actionCallbacks[ActionType.ChatSys] = object : ActionViewCallbacks() {
            override fun onEnterStart(actionView: ActionView, time: Long) {
                stopActions(ActionType.EFFECT)
                registerView(actionView)
            }
        }
        actionCallbacks[ActionType.ChatUser] = object : ActionViewCallbacks() {
            override fun onEnterStart(actionView: ActionView, time: Long) {
                stopActions(ActionType.EFFECT)
                registerView(actionView)
            }
        }
        // Dialogue keeps the default handling, then preloads the voice clip unless audio is
        // disabled or the url is null or empty.
        actionCallbacks[ActionType.Dialogue] = object : ActionViewCallbacks() {
            override fun onEnterStart(actionView: ActionView, time: Long) {
                super.onEnterStart(actionView, time)
                val voiceUrl = (actionView as DialogueActionView).voiceUrl
                if (voiceUrl?.isNotEmpty() == true && !disableAudio) {
                    preloadMusic(voiceUrl)
                }
            }
        }
        // Character and Happening stop each other's views before the default handling, so a
        // character entering clears any shown happening, and the reverse.
        actionCallbacks[ActionType.Character] = object : ActionViewCallbacks() {
            override fun onEnterStart(actionView: ActionView, time: Long) {
                stopActions(ActionType.Happening)
                super.onEnterStart(actionView, time)
            }
        }
        actionCallbacks[ActionType.Happening] = object : ActionViewCallbacks() {
            override fun onEnterStart(actionView: ActionView, time: Long) {
                stopActions(ActionType.Character)
                super.onEnterStart(actionView, time)
            }
        }
        // These types use the default handling unchanged.
        actionCallbacks[ActionType.Background] = ActionViewCallbacks()
        actionCallbacks[ActionType.Pic] = ActionViewCallbacks()
        actionCallbacks[ActionType.EFFECT] = ActionViewCallbacks()
        // A HashMap keeps one value per key, so this entry and the ChatSys one below take the
        // place of those set above: chat views entering are only registered, without stopping
        // effects, and still schedule the next action on enter complete.
        actionCallbacks[ActionType.ChatUser] = object : ActionViewCallbacks() {
            override fun onEnterStart(actionView: ActionView, time: Long) {
                registerView(actionView)
            }
        }
        actionCallbacks[ActionType.ChatSys] = object : ActionViewCallbacks() {
            override fun onEnterStart(actionView: ActionView, time: Long) {
                registerView(actionView)
            }
        }
        // Containers start hidden and fully transparent so onSceneSelected can fade in only the
        // one the scene needs; the order of addView sets stacking, with the video view above chat,
        // subtitles and the action layer.
        actionLayer.alpha = 0f
        actionLayer.visibility = GONE
        addView(actionLayer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        })

        subtitleContainer.visibility = GONE
        subtitleContainer.alpha = 0f
        addView(subtitleContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        chatContainer.visibility = GONE
        chatContainer.alpha = 0f
        addView(chatContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        videoSceneView.visibility = GONE
        videoSceneView.alpha = 0f
        // When a video ends, the scene clock frozen by the video action restarts and the next
        // action is taken at once, not after the usual delay.
        videoSceneView.onCompletedListener = {
            resumeScene()
            playNextAction()
        }
        addView(videoSceneView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Draws the curtain over all children while the current background uses DARK_CURTAIN. The rect
     * is twice the canvas width and is shifted by dimAlpha: with width 1000 and dimAlpha 0.25,
     * offsetX is -500 and the rect spans -500 to 1500, covering the screen; at 0.75 it spans 500
     * to 2500, covering the right half; at 1 it starts at 1000 and is off-screen.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        val effectView = effectView ?: return
        if (canvas == null) return
        if (effectView.effect == PassEffectType.DARK_CURTAIN && effectView.dimAlpha > 0 && effectView.dimAlpha <= 1) {
            val offsetX = effectView.dimAlpha * canvas.width * 2 - canvas.width
            canvas.save()
            canvas.translate(offsetX, 0f)
            canvas.drawRect(0f, 0f, canvas.width * 2f, canvas.height.toFloat(), effectView.paint)
            canvas.restore()
        }
    }

    override fun requestLayout() = super.requestLayout()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * 停止该类型的全部行为并运行离场动画
     */
    private fun stopActions(type: ActionType) {
        val actionView = actionListMap[type]
        if (DebugFlags.DEBUG) {
            Log.i(
                    "MovieScene",
                    "$type, actionView=$actionView"
            )
        }
        // Each view starts its leave; it stays in actionViews, and so keeps getting time updates,
        // until onLeaveComplete removes it.
        actionView?.forEach {
            stopAction(it)
        }
        // Emptying the list keeps a later stopActions for this type from starting a second leave
        // on the same views.
        actionView?.clear()
    }

    /**
     * 停止所有行为并隐藏场景容器
     */
    private fun hideAll() {
        // Every tracked view is stopped and then pushed through leave start and leave complete
        // right away, without waiting for its own leave animation.
        for (actionView in actionViews) {
            stopAction(actionView)
            actionView.dispatchLeaveStart()
            actionView.dispatchLeaveComplete()
        }
        // A visible container fades out over 300 ms and is emptied and hidden only in the end
        // action, so its content stays on screen during the fade; a hidden container is left
        // alone.
        if (actionLayer.visibility == VISIBLE) {
            actionLayer.animate().alpha(0f).setDuration(300).withEndAction {
                actionLayer.reset()
                actionLayer.visibility = GONE
            }.start()
        }
        if (chatContainer.visibility == VISIBLE) {
            chatContainer.animate().alpha(0f).setDuration(300).withEndAction {
                chatContainer.findCachedView<LinearLayout>(R.id.chatContent).removeAllViews()
                chatContainer.visibility = GONE
            }.start()
        }
        if (subtitleContainer.visibility == VISIBLE) {
            subtitleContainer.animate().alpha(0f).setDuration(300).withEndAction {
                subtitleContainer.subtitleView.removeAllViews()
                subtitleContainer.subtitleContainer.removeAllViews()
                subtitleContainer.visibility = GONE
            }.start()
        }

        if (videoSceneView.visibility == VISIBLE) {
            // Video playback is released at once, before its view fades out.
            videoSceneView.release()
            videoSceneView.animate().alpha(0f).setDuration(300).withEndAction {
                videoSceneView.visibility = GONE
            }.start()
        }
    }

    private fun showAction(action: BaseAction, scene: BaseScene) {
        Log.i("MovieScene", "showAction:$action")
        // A dismiss always stops the current dialogue. By the type it resolves to, it then stops
        // the looping music or every view of that type; when no type resolves, it stops the one
        // view registered under its actionParentId.
        if (action is DismissAction) {
            stopActions(ActionType.Dialogue)
            val type = ActionType.getActionOrDismissType(action)
            if (type == ActionType.Music) {
                // Errors from stopping the loop player are swallowed so the dismiss still reaches
                // scheduleNext.
                try {
                    mediaManager.loopPlayer?.stop()
                } catch (_: Exception) {
                }
            } else if (type != null) {
                stopActions(type)
            } else {
                actionIdMap[action.actionParentId]?.apply {
                    stopAction(this)
                }
            }
            scheduleNext()
            return
        }

        // Sound and music actions have no view: they start audio and move on after the usual
        // delay. A sound with a null url is skipped, while a music url is passed on even when
        // null.
        if (action is SoundAction) {
            val musicUrl = action.res?.musicUrl
            if (musicUrl != null) {
                if (!disableAudio) {
                    playEffect(musicUrl)
                }
            }
            scheduleNext()
            return
        }

        if (action is MusicAction) {
            val musicUrl = action.res?.musicUrl
            if (!disableAudio) {
                try {
                    playLooping(musicUrl)
                } catch (_: Exception) {
                }
            }
            scheduleNext()
            return
        }

        // Shows the video view and freezes the scene clock with pauseScene(false), which pauses
        // mediaManager but not the video; the view's completion listener later resumes and
        // advances. Without a res the action is skipped after the usual delay.
        if (action is VideoAction) {
            videoSceneView.visibility = VISIBLE
            val res = action.res
            if (res != null) {
                videoSceneView.addVideo(res)
                pauseScene(false)
            } else {
                scheduleNext()
            }
            return
        }

        // The previous view of this type is taken out of actionMap and given to the registry along
        // with the action, style and scene.
        val type = ActionType.parseType(action)
        val oldView = actionMap.remove(type)
        val actionView =
                ActionViewRegistry.createView(context, action, style, scene, oldView)
        // When no view can be built, the next action is taken at once, with no 500 ms wait.
        if (actionView == null) {
            playNextAction()
            return
        }
        val uuid = actionView.data?.actionId
        if (uuid != null) {
            actionIdMap[uuid] = actionView
        }
        actionView.callbacks = actionCallbacks[actionView.actionType]
        // A type missing from actionCallbacks is a hard error, so a new ActionType that produces
        // views needs a matching entry in init.
        if (actionView.callbacks == null) {
            throw IllegalArgumentException("callback is null ${actionView.actionType}")
        }
        // Once tracked, the view gets the play time on every tick. It is detached from any earlier
        // parent because a view can have only one parent and the registry may return one still
        // attached.
        actionViews.add(actionView)
        (actionView.parent as? ViewGroup)?.apply {
            removeView(actionView)
        }
        // Enter time is stamped from the same paused-excluding clock that updateActionTimes later
        // passes to every view.
        val playTime = playTime
        Log.i(actionView.javaClass.simpleName, "enter:$playTime")
        actionView.enterTime = playTime
        actionView.enterCompleted = false
        actionView.visibility = INVISIBLE
        actionView.status = 0
        if (actionView is SubtitleActionView) {
            subtitleContainer.subtitleView.removeView(actionView)
            val layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
            subtitleContainer.subtitleView.addView(actionView, layoutParams)
            return
        }
        // Chat bubbles are appended with a 10 px bottom margin and styled through chatContainer,
        // and the scroll view is sent to the bottom 100 ms later.
        if (actionView is UserChatView) {
            chatContainer.visibility = VISIBLE
            chatContainer.alpha = 1f
            chatContainer.findCachedView<LinearLayout>(R.id.chatContent).apply {
                addView(actionView)

                (actionView.layoutParams as MarginLayoutParams).apply {
                    bottomMargin = 10
                }
                with(chatContainer) { actionView.setupBubble() }
                with(chatContainer) { actionView.setupTextColor() }
            }
            chatContainer.findCachedView<ScrollView>(R.id.scrollView).postDelayed(ChatSceneView.ScrollToBottom(chatContainer), 100)
            return
        }
        if (actionView is SystemMessageView) {
            chatContainer.visibility = VISIBLE
            chatContainer.alpha = 1f
            chatContainer.findCachedView<LinearLayout>(R.id.chatContent).apply {
                addView(actionView)
            }
            // Scrolls to content height minus viewport height, floored at 0: content 1200 and
            // viewport 800 give 400, while content 500 gives 0.
            val chatContent = chatContainer.findCachedView<LinearLayout>(R.id.chatContent)
            val offset = chatContent.height - chatContainer.findCachedView<ScrollView>(R.id.scrollView).height
            chatContainer.findCachedView<ScrollView>(R.id.scrollView).smoothScrollTo(0, max(0, offset))
            return
        }

        // Blink views go straight into this FrameLayout, above all four containers.
        if (actionView is BlinkActionView) {
            addView(actionView)
            return
        }

        // In chat scenes, happening views go in the chat scale container, and in dialogue scenes
        // they fall through to the action layer. In any other scene the view stays tracked but is
        // never attached to a layout.
        if (actionView is HappeningActionView) {
            val img = (actionView.data as? HappeningImageAction)?.img
            if (DebugFlags.DEBUG) {
                Log.i("MovieScene", "Happening img = $img")
            }
            when (currentScene) {
                is ChatScene -> {
                    chatContainer.scaleContainer.addView(actionView)
                    return
                }

                is DialogueScene -> {
                    //对话场景使用行为容器居中展示
                }

                else -> {
                    if (DebugFlags.DEBUG) {
                        Log.e("MovieScene", "字幕场景不支持事件显示")
                    }
                    return
                }
            }
        }

        // A background in a subtitle scene goes into the overlay's own container; in other scenes
        // it falls through to the action layer.
        if (actionView is BackgroundView) {
            if (currentScene is SubtitleScene) {
                subtitleContainer.subtitleContainer.addView(actionView)
                return
            }
        }

        //其它情况使用行为容器
        actionLayer.addAction(actionView)
    }

    /**
     * A single shared instance so stopScene can cancel a pending advance with removeCallbacks.
     */
    private val advanceRunnable: Runnable = object : Runnable {
        override fun run() {
            playNextAction()
        }
    }

    /**
     * Repeats every 40 ms while playing; once paused or stopped it stops rescheduling, and
     * resumeScene restarts it. Removing itself before posting keeps at most one tick pending.
     */
    private val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            if (started && !paused) {
                updateActionTimes(playTime)
                removeCallbacks(this)
                postDelayed(this, 40)
            }
        }
    }

    /**
     * Shows the next action, then preloads the resources of the action after it. When the adapter
     * gives no action or no current scene, playback stops and completion or looping follows.
     */
    fun playNextAction() {
        if (!started) return
        val action = adapter?.takeNextAction()
        val scene = adapter?.currentScene()
        if (action != null && scene != null) {
            showAction(action, scene)
            adapter?.peekNextAction()?.also {
                ResourceLoader.preloadActionRes(it, context, false)
            }
        } else {
            stopScene()
            onSceneComplete()
        }
    }

    /**
     * Each call posts its own advance 500 ms later.
     */
    fun scheduleNext() {
        if (!started) return
        postDelayed(advanceRunnable, 500)
    }

    private fun onSceneComplete() {
        if (DebugFlags.DEBUG) {
            Log.i("MovieScene", "complete")
        }
        // stopScene has already cleared started and set completed, so the delayed startScene
        // re-attaches the adapter and plays from the first scene before onLoopListener runs.
        if (playLoop) {
            postDelayed(object : Runnable {
                override fun run() {
                    startScene()
                    onLoopListener?.invoke(this@MovieSceneView)
                }
            }, loopDelay)
            return
        }
        onCompleteListener?.invoke(this@MovieSceneView)
    }

    /**
     * Iterates over a copy so views added to or removed from actionViews by callbacks during the
     * pass don't disturb the loop.
     */
    private fun updateActionTimes(currentTime: Long) {
        for (view in actionViews.toTypedArray()) {
            view.setCurrentTime(currentTime)
        }
    }

    /**
     * Does nothing if already started and throws without an adapter. It returns without starting
     * if the adapter has no current scene or action.
     */
    fun startScene() {
        if (started) return
        Log.i("MovieScene", "-----------------------start")
        val adapter = adapter ?: throw IllegalStateException(" adapter not set")
        // A fresh adapter, or one spent by a finished run, is reset to the first scene; attach
        // also calls onSceneSelected, which shows that scene's container.
        if (!adapter.isAttached() || completed) {
            adapter.attach(this)
        }
        val scene = adapter.currentScene() ?: return
        val action = adapter.takeNextAction() ?: return
        // started and startTime are set before the first action is shown, because showAction's
        // scheduling checks started and the view's enter time is read from the clock.
        started = true
        pauseTime = 0L
        startTime = System.currentTimeMillis()
        showAction(action, scene)
        keepScreenOn = true
        // completed must be false before resumeScene, which would otherwise refuse; with started
        // true and pauseTime 0, that call only starts the tick and resumes media.
        completed = false
        resumeScene()
        // User audio and bgm from setMaterial start with each run unless audio is disabled.
        audioUrl?.also {
            if (!disableAudio) playUserMusic(it)
        }
        bgmUrl?.also {
            if (!disableAudio) playBgmMusic(it)
        }
    }

    /**
     * Resuming a finished run is refused, and resuming before any start starts instead.
     */
    fun resumeScene() {
        if (completed) {
            Log.w("MovieScene", "resume:已播放完成，重新播放请调用 start")
            return
        }
        if (!started) {
            startScene()
            return
        }
        Log.i("MovieScene", "-----------------------resume")
        paused = false
        // Shifting startTime by the paused span keeps the clock where it stopped: a run started at
        // 10000, paused at 15000 and resumed at 18000 gets startTime 13000, so playTime is again
        // 5000.
        if (pauseTime > 0) {
            startTime += System.currentTimeMillis() - pauseTime
            pauseTime = 0L
        }
        removeCallbacks(tickRunnable)
        postDelayed(tickRunnable, 40)
        mediaManager.resume()
        videoSceneView.resume()
    }

    /**
     * Freezes the scene clock, since the tick stops at its next run, and pauses mediaManager; the
     * video view pauses only when isMusic is true. A second call while paused keeps the first
     * pause time.
     */
    private fun pauseScene(isMusic: Boolean) {
        Log.i("MovieScene", "-----------------------pause")
        if (paused) {
            return
        }
        paused = true
        pauseTime = System.currentTimeMillis()
        mediaManager.pause()
        if (isMusic) {
            videoSceneView.pause()
        }
    }

    /**
     * Ends the run: pending runnables each run once and are dropped, any queued advance is
     * cancelled, and video and all media stop. started is cleared so the tick and later advances
     * do nothing. Views already on screen are not hidden here.
     */
    fun stopScene() {
        Log.i("MovieScene", "-----------------------stop")
        completed = true
        keepScreenOn = false
        pendingRunnables.forEach { it.run() }
        pendingRunnables.clear()
        removeCallbacks(advanceRunnable)
        videoSceneView.release()
        currentScene = null
        mediaManager.stopAll()
        started = false
        pauseTime = 0L
    }

    /**
     * Because stopScene sets completed, the startScene that follows re-attaches the adapter and
     * plays from the first scene.
     */
    fun restart() {
        stopScene()
        startScene()
    }

    /**
     * Clears the screen and resets the adapter to the first scene, then shows that scene's first
     * action without taking it from the adapter and brings views to the current clock. started and
     * the clock are left unchanged.
     */
    fun rewind() {
        hideAll()
        adapter?.attach(this)
        val scene = adapter?.firstScene()
        val action = scene?.actions?.firstOrNull()
        if (action != null) {
            showAction(action, scene)
            val playTime = playTime
            updateActionTimes(playTime)
        }
        videoSceneView.release()
    }

    /**
     * Walks scenes with a scene cursor and an action cursor; executed counts actions taken since
     * the last attach and is reported through the overridable executed hook.
     */
    open class SceneListAdapter(
            private val context: Context, private val scenes: List<BaseScene>
    ) : SceneAdapter {
        private var callback: SceneCallback? = null
        private var actionIndex = 0
        private var sceneIndex = 0
        private var executed = 0
        /**
         * Captured at construction, so firstScene does not depend on the cursors.
         */
        private val initialScene = scenes.firstOrNull()

        /** 总动作数量 */
        val actionCount by lazy {
            var count = 0
            for (scene in scenes) {
                count += scene.actions.size
            }
            count
        }

        /** 总时长 */
        private val duration by lazy {
            var duration = 0
            for (scene in scenes) {
                duration += scene.calcDuration()
            }
            duration.toLong()
        }

        override fun currentScene(): BaseScene? {
            return scenes.getOrNull(sceneIndex)
        }

        override fun firstScene(): BaseScene? {
            return initialScene
        }

        override fun peekNextScene(): BaseScene? {
            return scenes.getOrNull(sceneIndex + 1)
        }

        /**
         * Resets both cursors and the count, which reports progress 0 through an overriding hook,
         * then announces the first scene, or null for an empty list.
         */
        override fun attach(scene: SceneCallback) {
            this.callback = scene
            this.actionIndex = 0
            this.sceneIndex = 0
            executed(0)
            scene.onSceneSelected(scenes.getOrNull(sceneIndex))
        }

        override fun isAttached() = callback != null

        override fun peekNextAction(): BaseAction? =
                currentActions()?.getOrNull(actionIndex)

        /**
         * When the current scene's actions are used up, moves to the next scene and announces it,
         * null past the end, before taking its first action. With scenes of 2 and 3 actions, the
         * third call moves to scene 1, returns its action 0 and leaves actionIndex at 1. A
         * following scene with no actions yields null, which playNextAction treats as the end.
         */
        override fun takeNextAction(): BaseAction? {
            var actions = currentActions() ?: return null
            if (actionIndex >= actions.size) {
                sceneIndex++
                actionIndex = 0
                val scene = scenes.getOrNull(sceneIndex)
                callback?.onSceneSelected(scene)
                actions = scene?.actions ?: return null
            }
            val action = actions.getOrNull(actionIndex)
            actionIndex++
            executed(executedCount() + 1)
            return action
        }

        /**
         * Null once sceneIndex is past the last scene, which makes both peek and take return null.
         */
        private fun currentActions(): List<BaseAction>? {
            if (sceneIndex > scenes.size - 1) return null
            val scene = scenes[sceneIndex]
            return scene.actions
        }

        /**
         * Subclasses override this to watch the count: attach sets it to 0 and each takeNextAction
         * that gets this far adds 1.
         */
        protected open fun executed(executed: Int) {
            this.executed = executed
        }

        open fun executedCount() = executed
    }

    /**
     * Leaving the window stops playback, media and video.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScene()
    }

    /**
     * Only the video view's volume follows this call.
     */
    override fun setVolume(volume: Float) {
        videoSceneView.volume = volume
    }

    /**
     * Called by the adapter on attach and at each scene change. A non-null scene first clears all
     * views and fades out visible containers, then the container for the scene's type fades in
     * over 300 ms; a null scene only clears currentScene.
     */
    override fun onSceneSelected(scene: BaseScene?) {
        if (DebugFlags.DEBUG) {
            Log.i("MovieScene", "changeScene:$scene")
        }
        scene?.apply {
            hideAll()
        }
        this@MovieSceneView.currentScene = scene
        when (scene) {
            is ChatScene -> {
                chatContainer.visibility = VISIBLE
                chatContainer.data = scene
                chatContainer.animate().alpha(1f).setDuration(300).start()
            }

            is SubtitleScene -> {
                subtitleContainer.visibility = VISIBLE
                subtitleContainer.animate().alpha(1f).setDuration(300).start()
            }


            is VideoScene -> {
                videoSceneView.visibility = VISIBLE
                videoSceneView.animate().alpha(1f).setDuration(300).start()
            }

            is DialogueScene -> {
                actionLayer.visibility = VISIBLE
                actionLayer.animate().alpha(1f).setDuration(300).start()
            }
        }

        // Resources of the following scene are preloaded with the application context while this
        // one plays.
        if (preloadEnabled) {
            adapter?.peekNextScene()?.also {
                ResourceLoader.preloadActionResources(context.applicationContext, it.actions, false)
            }
        }
    }

    /**
     * Default lifecycle handling. On enter start, earlier views of the same type, all dialogue and
     * all effects are stopped before this view is registered. Enter complete schedules the next
     * action, and leave complete detaches the view.
     */
    private open inner class ActionViewCallbacks : ActionView.ActionCallbacks {
        override fun onEnterStart(actionView: ActionView, time: Long) {
            if (DebugFlags.DEBUG) {
                Log.i("MovieScene", actionView.toString())
            }
            stopActions(actionView.actionType)
            stopActions(ActionType.Dialogue)
            stopActions(ActionType.EFFECT)
            registerView(actionView)
        }

        override fun onEnterComplete(actionView: ActionView) {
            if (DebugFlags.DEBUG) {
                Log.i("MovieScene", actionView.toString())
            }
            scheduleNext()
        }

        override fun onLeaveStart(actionView: ActionView) {
        }

        override fun onLeaveComplete(actionView: ActionView) {
            if (DebugFlags.DEBUG) {
                Log.i("MovieScene", actionView.toString())
            }
            (actionView.parent as? ViewGroup)?.also { it.removeView(actionView) }

            // Removal from actionViews is posted so it cannot run inside a loop over that list
            // still in progress, such as the one in hideAll.
            post {
                actionViews.remove(actionView)
            }
        }
    }

    /**
     * Dropping the id mapping keeps a later dismiss from reaching this view; the leave starts at
     * the current play time.
     */
    private fun stopAction(view: ActionView) {
        view.data?.actionId?.also { actionIdMap.remove(it) }
        view.startLeave(playTime)
    }

    /**
     * Only the latest registered view can be the effect view. A BackgroundView becomes it, with
     * this view as its delegate, while any other type clears it and ends curtain drawing in
     * dispatchDraw. The view is then listed under its type for stopActions.
     */
    private fun registerView(actionView: ActionView) {
        effectView?.effectDelegate = null
        effectView = if (actionView is BackgroundView) actionView else null
        effectView?.effectDelegate = this@MovieSceneView
        actionListMap.getOrPut(actionView.actionType) { ArrayList() }.add(actionView)
    }

    override fun stopAll() {
        mediaManager.stopAll()
    }

    override fun playLooping(url: String?) {
        mediaManager.playLooping(url)
    }

    override fun playUserMusic(url: String?, oneEnded: ((Boolean) -> Unit)?) {
        mediaManager.playUserMusic(url, oneEnded)
    }

    override fun resume() {
        mediaManager.resume()
    }

    override fun playEffect(url: String?) {
        mediaManager.playEffect(url)
    }

    override fun pause() {
        mediaManager.pause()
    }

    override fun playBgmMusic(url: String?) {
        mediaManager.playBgmMusic(url)
    }

    fun preloadMusic(url: String?) = mediaManager.preloadMusic(url)

    override fun setBgmVolume(volume: Float) {
        mediaManager.setBgmVolume(volume)
    }

    override fun setUserVolume(volume: Float) {
        mediaManager.setUserVolume(volume)
    }

    /**
     * Clears both audio urls and stops bgm and user music before reading the optional fields.
     * Volumes are divided by 100, so 80 becomes 0.8.
     */
    fun setMaterial(material: JsonObject?) {
        bgmUrl = null
        audioUrl = null
        playBgmMusic(null)
        playUserMusic(null)
        if (material == null) return
        material.get("volume")?.asFloat?.apply {
            setVolume(this / 100f)
        }
        material.get("audio_volume")?.asFloat?.apply {
            setUserVolume(this / 100f)
        }
        // audio_url plays only at the next startScene, while bgm_url starts at once if a run is
        // already going.
        audioUrl = material.get("audio_url")?.asString
        bgmUrl = material.get("bgm_url")?.asString
        (material.get("bgm_volume")?.asFloat)?.also { volume ->
            setBgmVolume(volume / 100)
        }
        if (started) {
            playBgmMusic(bgmUrl)
        }

    }

    companion object {
        /**
         * Marks the first action of the first scene and installs a list adapter that reports
         * progress as executed divided by actionCount, so 3 of 12 gives 0.25. It then applies
         * style, material and duration. With zero actions the float division gives NaN or
         * infinity.
         */
        fun load(view: MovieSceneView, json: MovieJson) {
            val scenes = json.scenes
            json.scenes.firstOrNull()?.actions?.firstOrNull()?.also {
                it.isFirstAction = true
            }
            view.adapter = object :
                    SceneListAdapter(view.context.applicationContext, scenes) {
                override fun executed(progress: Int) {
                    super.executed(progress)
                    view.progressListener?.onProgress(
                            progress.toFloat() / actionCount.toFloat()
                    )
                }
            }
            view.style = json.style
            view.progressListener?.onProgress(0f)
            json.materialJson?.also {
                view.setMaterial(it)
            }
            view.duration = json.calcDuration()
        }
    }
}
