/*
 * Keeps a record of which tracked page is on screen and where it was opened from, and reports
 * display, quit, click, show, popdisplay, share, slide and ad events through BiManagerV3. As
 * activity and fragment lifecycle callbacks it stores a BiPageInfo per tracked page in a weak map
 * keyed by the page object, and pushes and pops those infos on a page stack: ON_CREATE pages from
 * create or attach to destroy or detach, ON_RESUME pages from resume to pause. Resume posts a
 * page's display event and pause its quit event, when the page has one. The public track methods
 * look up the event by name, check its act and default to currentPage.
 */
package com.evneren.flash.utils.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import cn.almenex.common.utils.Logger
import com.cyvario.app.base.BaseActivity
import com.cyvario.app.base.BaseFragment
import com.evneren.flash.config.LazyInitializer
import com.evneren.flash.config.AppState
import com.evneren.lib.bi.ActionEventV3
import com.evneren.lib.bi.BiManagerV3
import java.util.Stack
import java.util.WeakHashMap

object BiUtil : Application.ActivityLifecycleCallbacks {//记录页面跳转的来源，并提供上报方法
    /*
        从外往里展开时(push)，进入一个新的页面时，记录该页面，同时记录当前已展开页面作为该页面的来源；
        从里向外返回时(pop)，当页面栈顶的页面与展开时(push)记录的内容一致时，删除栈顶数据
    * */
    private val pageInfoMap = WeakHashMap<Any, BiPageInfo>()//页面信息数据表
    /**
     * Entries change only in the lifecycle handlers below, and a leaving page is popped only when
     * its own info is on top; a page whose info is not on top stays on the stack when it leaves.
     */
    private val pageStack = Stack<BiPageInfo>()//页面栈
    val nonePageData = ActionEventV3.PageData("none", "")
    /**
     * Set only when an ON_RESUME page resumes; leaving a page does not clear it, and the track
     * methods use it when no page object is given.
     */
    var currentPage: BiPageInfo? = null//最后一个展开的页面(即顶层页面)
        private set
    /**
     * Written by popPageStack; its pageId becomes the sourcePageId of the next ON_RESUME page that
     * resumes, or empty while nothing has been popped.
     */
    private var lastPage: BiPageInfo? = null//最后一个返回的页面
    /**
     * Set by each popdisplay report in trackShowOrPopDisplay and used as the default popId of
     * trackClick.
     */
    private var popId: String = ""//最近一次 popdisplay 的 popId
    lateinit var application: Application
    /**
     * Registered with recursive set to true on each BaseActivity's fragment manager in
     * onActivityCreated, so nested child fragments reach these callbacks too.
     */
    private val fragmentCallbacks = object :
        FragmentManager.FragmentLifecycleCallbacks() {//fragment生命周期回调函数

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            Logger.debug("BiUtilV3", "onFragmentResumed:$f")
            handleFragmentResume(fragment = f)
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            Logger.debug("BiUtilV3", "onFragmentPaused:$f")
            handleFragmentPause(f)
        }

        override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentPreAttached(fm, f, context)
            // Only BaseFragment instances carrying a BiPage annotation get page info, since
            // createPageInfo returns null for unannotated fragments.
            if (f !is BaseFragment) return//只检测BaseFragment
            val dispInfo = createPageInfo(f) ?: return//页面信息
            Logger.debug("BiUtilV3", "onFragmentPreAttached:pageInfo=$dispInfo")
            pageInfoMap[f] = dispInfo//保存页面记录
            // ON_CREATE fragments sit on the page stack from attach to detach; ON_RESUME fragments
            // are pushed later, in handleFragmentResume.
            if (dispInfo.lifecycleEvent == Lifecycle.Event.ON_CREATE) pageStack.push(dispInfo)
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
            // Removing the entry ends tracking for this fragment; later lookups through
            // findPageInfo fall through to a parent fragment or the activity.
            val info = pageInfoMap.remove(f) ?: return
            if (info.lifecycleEvent == Lifecycle.Event.ON_CREATE && pageStack.isNotEmpty()) {
                if (info == pageStack.peek()) popPageStack()
            }
        }
    }

    /**
     * Walks up through parentFragment and returns the first stored info, then tries the hosting
     * activity; an unannotated child of an annotated fragment therefore reports as that parent,
     * and null comes back when nothing matches or the fragment has no activity.
     */
    fun findPageInfo(fragment: Fragment): BiPageInfo? {//查找页面信息，可能来自Fragment的信息，可能来自父Fragment的信息，可能来自Activity的信息
        var f: Fragment? = fragment
        while (f != null) {
            val info = pageInfoMap[f]
            if (info != null) return info
            f = f.parentFragment
        }
        val activity = fragment.activity ?: return null
        return pageInfoMap[activity]
    }

    private fun popPageStack() {//将堆栈顶部的页面返回栈中删除，并将该页面记录位前一返回页面
        // Guards against an empty stack; the popped entry is kept as lastPage so the next resumed
        // page can name it as its source.
        if (pageStack.isEmpty()) return
        lastPage = pageStack.pop()
    }

    private fun hasDisplayEvent(page: Any): Boolean {//判断当前页是否有需要统计的曝光事件
        // Null and empty names both count as no event.
        return !getDisplayEventName(page).isNullOrEmpty()
    }

    private fun hasQuitEvent(page: Any): Boolean {//判断当前页是否有需要统计的退出事件
        return !getQuitEventName(page).isNullOrEmpty()
    }


    override fun onActivityPaused(activity: Activity?) {//Activity 生命周期处理函数

        if (activity == null) return
        Logger.debug(
            "BiUtilV3",
            "onActivityPaused:$activity"
        )
        //退出事件
        if (hasQuitEvent(activity)) {
            // Quit is reported before the stack is touched, while the page's info and displayTime
            // are still in place.
            postQuitTrack(activity)
        }

        val dispInfo = pageInfoMap[activity] ?: return
        // Only ON_RESUME activities leave the stack on pause; ON_CREATE ones wait for
        // onActivityDestroyed.
        if (dispInfo.lifecycleEvent != Lifecycle.Event.ON_RESUME) return
        if (pageStack.isNotEmpty() && dispInfo == pageStack.peek()) {
            popPageStack()
        }
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }


    override fun onActivityResumed(activity: Activity?) {//Activity 生命周期处理函数
        if (activity == null) return
        Logger.debug(
            "BiUtilV3",
            "onActivityResumed:$activity"
        )
        val dispInfo = pageInfoMap[activity] ?: return
        if (dispInfo.lifecycleEvent == Lifecycle.Event.ON_RESUME) {
            // Example: A resumes and is pushed; opening B pauses A, which is popped into lastPage;
            // B then resumes with sourcePageId equal to A's pageId.
            dispInfo.sourcePageId = lastPage?.pageId.orEmpty()
            pageStack.push(dispInfo)
            currentPage = dispInfo
        }

        //曝光事件
        if (hasDisplayEvent(activity)) {
            // Display is posted for any resumed tracked activity with a display event name,
            // whatever its lifecycleEvent.
            postDisplayTrack(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {//Activity 生命周期处理函数
        if (activity == null) return
        if (activity is FragmentActivity) {
            // Matches the registration made in onActivityCreated.
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        }
        // Activities without stored info stop here, after the callbacks are removed.
        val dispInfo = pageInfoMap.remove(activity) ?: return
        if (dispInfo.lifecycleEvent == Lifecycle.Event.ON_CREATE) {
            if (pageStack.isNotEmpty() && dispInfo == pageStack.peek()) {
                popPageStack()
            }
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {//Activity 生命周期处理函数
        if (activity == null) return
        // Other activities get neither fragment callbacks nor page info.
        if (activity !is BaseActivity) return
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)

        // Null when the BiPage annotation is disabled; the fragment callbacks stay registered but
        // no page info is stored for the activity.
        val dispInfo = createPageInfo(activity) ?: return
        if (dispInfo.lifecycleEvent == Lifecycle.Event.ON_CREATE)
            pageStack.push(dispInfo)

        pageInfoMap[activity] = dispInfo
        Logger.debug("BiUtilV3", "onActivityCreated:pageInfo=$dispInfo")
    }

    private fun getPageArguments(page: Any): Bundle? {//Fragment 取 arguments，Activity 取 intent 的 extras
        return when (page) {
            is Fragment -> {
                page.arguments
            }
            is Activity -> {
                page.intent.extras
            }
            else -> {
                null
            }
        }
    }

    private fun getDisplayEventName(page: Any): String? {//获取曝光所需事件的唯一eventId
        // Untracked pages return null before any arguments are read.
        val dispInfo = pageInfoMap[page] ?: return null
        val bundle = getPageArguments(page)
        if (bundle != null) {
            // A string in the fragment arguments or intent extras overrides the annotation-based
            // name; since only null falls through, an empty string here makes hasDisplayEvent
            // false.
            val disName = bundle.getString("__bi_display_event_name__")
            if (disName !== null) {
                return disName
            }
        }
        return dispInfo.autoTrackDisplay
    }

    private fun getQuitEventName(page: Any): String? {//获取退出事件所需事件的唯一eventId
        val dispInfo = pageInfoMap[page] ?: return null
        val bundle = getPageArguments(page)
        if (bundle != null) {
            // Same override rule as the display name, using the quit key.
            val disName = bundle.getString("__bi_quit_event_name__")
            if (disName !== null) {
                return disName
            }
        }
        return dispInfo.autoTrackQuit
    }

    /**
     * 记录曝光
     */
    private fun postDisplayTrack(page: Any) {
        // Untracked pages report nothing.
        val dispInfo = pageInfoMap[page] ?: return

        val dispName = getDisplayEventName(page) ?: return
        // The event name is resolved now, on the calling thread; the definition lookup and the
        // report run later on BiTracker.handler.
        BiTracker.handler.post(Runnable {
            // Values are read when the runnable runs, not when it is posted; a null array gives an
            // empty value string.
            val values = dispInfo.values?.copyOf() ?: emptyArray<String>()
            val event = EventTracker.getEvent(dispName)
            if (event == null) {
                Logger.error("BiUtilV3", "trackDisplay: $dispName 未定义")
                return@Runnable
            }
            //时间名称是否是display曝光
            if (event.act != "display") {
                Logger.error("BiUtilV3", "trackDisplay: action不正确，应是:display,实际是：" + event.act)
                return@Runnable
            }
            // Last-click data, when present, seeds the display ext data; otherwise an empty
            // DisplayExtData is sent.
            val extData: ActionEventV3.DisplayExtData = BiManagerV3.getLastClickData()?.let {
                ActionEventV3.DisplayExtData(
                    it
                )
            } ?: ActionEventV3.DisplayExtData()
            val pageInfo = resolvePageInfo(page)

            extData.setReservedField(pageInfo?.reserved ?: "")

            //页面信息
            pageInfo?.displayTime = SystemClock.elapsedRealtime()

            // Scene id prefers pageName and uses event.sceneId only when pageName is null; the
            // same value keys the act_id lookup.
            val scenId = pageInfo?.pageName ?: event.sceneId
            BiManagerV3.trackDisplay(
                dispName,
                toPageData(page),
                event.eventId,
                event.type,
                event.pos,
                event.refer,
                scenId,
                getActId(scenId),
                values.joinToString(","),
                extData
            )
        })
    }

    private fun postQuitTrack(page: Any) {
        val dispInfo = pageInfoMap[page] ?: return

        // trackQuit sets displayTime to -1 after reporting, so a page is not reported as quit
        // twice without a display in between.
        if (dispInfo.displayTime < 0) {
            return
        }
        val quitName = getQuitEventName(page) ?: return

        val values = dispInfo.values?.copyOf() ?: emptyArray<String>()
        // The copied values are spread as varargs into trackQuit, which joins them with commas.
        trackQuit(page, quitName, *values)
    }

    /**
     * 设置 在页面显示时的事件 dispName 和退出时的事件 quitName
     */
    fun setDisplayAndQuitNames(page: Any, dispName: String, quitName: String) {
        // Order matters: the quit goes out under the names in effect before the change, then the
        // extras are rewritten, then display is posted under the new names. page must be an
        // Activity, since the names are stored in its intent extras.
        postQuitTrack(page)//先按原事件上报退出
        val act = page as Activity
        act.intent.putExtra("__bi_quit_event_name__", quitName)
        act.intent.putExtra("__bi_display_event_name__", dispName)
        postDisplayTrack(page)//再按新事件上报曝光
    }

    //根据 BiPage 注解创建页面信息，enabled 为 false 时不创建
    private fun createPageInfo(obj: Any): BiPageInfo? {
        val annotation = obj::class.java.getAnnotation(BiPage::class.java)
        if (obj is Fragment && annotation == null) return null//Fragment页面信息只创建使用BiPage标注的页面
        // A disabled annotation gives null and no info; no annotation or an empty pageId uses
        // BiTracker.getClassLabel, then the class name; otherwise the annotation's pageId. An
        // unannotated activity whose getClassLabel returns null gets its fully qualified class
        // name.
        val pageId = when {
            annotation != null && !annotation.enabled -> null
            annotation == null || annotation.pageId.isNullOrEmpty() -> BiTracker.getClassLabel(obj)
                ?: obj::class.java.name
            else -> annotation.pageId
        } ?: return null
        // Without an annotation the event names, sourcePageId and pageName are all empty strings
        // and lifecycleEvent keeps the BiPageInfo default.
        val pageInfo = BiPageInfo(annotation?.displayEvent ?: "", annotation?.quitEvent ?: "").apply {
            sourcePageId = annotation?.sourcePageId ?: ""
            pageName = annotation?.remark ?: ""
        }
        if (annotation != null) pageInfo.lifecycleEvent = annotation.lifecycleEvent
        pageInfo.pageId = pageId
        return pageInfo
    }

    /**
     * Called by BiInitializer at the end of the BI setup: reports global_001, the "start" event,
     * through trackStayDuration.
     */
    fun start() = trackStayDuration()

    /**
     * 上报 global_001 事件，值为当前时间与 AppState.timeOffset 之差
     */
    fun trackStayDuration() {
        // The offset is computed at call time, before the report is deferred, so the lazy and
        // async delays do not change the value sent.
        val offTime = SystemClock.elapsedRealtime() - AppState.timeOffset
        // Deferred through LazyInitializer and then BiRules.runAsync; when global_001 is not
        // defined, nothing is reported.
        LazyInitializer.runLazily {
            val event2 = EventTracker.getEvent("global_001")
            if (event2 != null) {
                BiRules.runAsync {
                    BiManagerV3.trackEventV3(
                        event2.name,
                        ActionEventV3.PageData("null", ""),
                        event2.eventId,
                        event2.type,
                        event2.act,
                        event2.pos,
                        event2.refer,
                        event2.sceneId,

                        "",
                        offTime.toString(),
                        ActionEventV3.ExtData()
                    )
                }
            }
        }
    }

    // 用来保存每个 scene 对应的 act_id
    private val sceneActMap: MutableMap<String, String> = mutableMapOf()

    /**
     * 保存 sceneId 对应的 act_id 供其他使用
     */
    fun putSceneAct(sceneId: String, actId: String) {
        // Empty scene ids are ignored; storing the same scene id again replaces its act_id, and
        // unknown ids read back as an empty string.
        if (sceneId.isEmpty()) {
            return
        }
        sceneActMap[sceneId] = actId
    }

    /**
     * 通过 sceneId 来获取对应的 act_id
     */
    fun getActId(sceneId: String) = sceneActMap[sceneId] ?: ""

    fun updatePageInfo(
        page: Any,
        b: QuitEventBase.() -> Unit,
    ) {
        // Fragments resolve through findPageInfo, so an unannotated fragment updates its nearest
        // annotated parent or its activity; other pages need their own map entry.
        val pageInfo = when (page) {
            is Fragment -> findPageInfo(page)
            else -> pageInfoMap[page]
        } ?: return
        b(pageInfo)
        // For a TabInfo page the block is also applied to the tab entry on top of the tab stack,
        // so updateQuitMaxPos updates both the page and the current tab.
        if (page is TabInfo && pageInfo.tabInfoStack.isNotEmpty()) {
            val element = pageInfo.tabInfoStack.peek()
            element.b()
        }
    }

    /**
     * 设置页面的上报参数值，曝光与退出事件上报时使用
     */
    fun setPageValues(page: Any, vararg value: String) {
        // Fragment lookup falls back to a parent fragment or the activity; the array replaces any
        // earlier values and is used by the next display or quit report.
        val pageInfo = if (page is Fragment) {
            findPageInfo(page)
        } else {
            pageInfoMap[page]
        } ?: return
        pageInfo.values = value
    }

    fun updateQuitMaxPos(page: Any, pos: Float) {
        updatePageInfo(page) {
            // Keeps the largest position: with 0.6 stored, pos 0.4 keeps 0.6 and pos 0.8 raises it
            // to 0.8.
            quitExtData.setQuitMaxPos(maxOf(pos, quitExtData.getQuitMaxPos()))
        }
    }

    internal fun handleFragmentPause(fragment: Fragment) {
        // Quit is reported first, before the tab or page stack changes.
        if (hasQuitEvent(fragment)) {
            postQuitTrack(fragment)
        }
        //TabInfo 页面，栈顶是该 tab 时出栈
        if (fragment is TabInfo) {
            val pageInfo = findPageInfo(fragment)
            if (pageInfo != null) {
                val tabInfoStack = pageInfo.tabInfoStack
                // Pops only when the top tab entry matches this fragment, so pausing a tab that is
                // not on top leaves the tab stack alone.
                if (tabInfoStack.isNotEmpty() && tabInfoStack.peek().matchesTab(fragment)) {
                    tabInfoStack.pop()
                }
            }
        }

        val dispInfo = pageInfoMap[fragment] ?: return
        // ON_RESUME fragments leave the page stack on pause when their info is on top; the popped
        // info becomes lastPage.
        if (dispInfo.lifecycleEvent == Lifecycle.Event.ON_RESUME && pageStack.isNotEmpty() && dispInfo == pageStack.peek()) {
            popPageStack()
        }
    }

    internal fun handleFragmentResume(fragment: Fragment) {
        if (fragment is TabInfo) {
            //栈顶不是该 tab 时入栈
            val pageInfo = findPageInfo(fragment)
            if (pageInfo != null) {
                val tabInfoStack = pageInfo.tabInfoStack
                // Pushes only when the top does not already match, so resuming the same tab again
                // does not add a second entry.
                if (tabInfoStack.isEmpty() || !tabInfoStack.peek().matchesTab(fragment)) {
                    tabInfoStack.push(
                        BiTabInfo(
                            fragment.getTabName(),
                            fragment.getTabId() ?: "",
                            fragment.hashCode()
                        )
                    )
                    // Whenever a tab is pushed, refererPage and pageParam are rebuilt from the
                    // whole tab stack, joined with "/" from bottom to top.
                    pageInfo.refererPage = pageInfo.tabInfoStack.joinToString(
                        "/",
                        transform = BiPageInfo.TabIdSelector.instance
                    )
                    pageInfo.pageParam = pageInfo.tabInfoStack.joinToString(
                        "/",
                        transform = BiPageInfo.TabNameSelector.instance
                    )
                }
            }
        }
        val dispInfo = pageInfoMap[fragment] ?: return
        // A positive displayTime means a display was stamped and no quit has reset it to -1; the
        // resume is logged and skipped.
        if (dispInfo.displayTime > 0) {
            Logger.error("BiUtilV3", "resumeFragment:page not pause:$dispInfo")
            return
        }

        if (dispInfo.lifecycleEvent == Lifecycle.Event.ON_RESUME) {
            // Same source rule as activities: the last popped page's pageId, or empty when none
            // has been popped.
            dispInfo.sourcePageId = lastPage?.pageId.orEmpty()
            pageStack.push(dispInfo)
            currentPage = dispInfo
        }
        //曝光事件
        if (hasDisplayEvent(fragment)) {
            postDisplayTrack(fragment)
        }
    }

    /**
     * 从对象中转换出 PageData
     * BiPage(id) -> id
     * 非BiPage -> className
     */
    fun toPageData(obj: Any): ActionEventV3.PageData {
        // PageData passes through unchanged.
        if (obj is ActionEventV3.PageData) return obj
        val info = resolvePageInfo(obj)
        return if (info != null) {
            ActionEventV3.PageData(
                info.pageId,
                info.sourcePageId,
                info.refererPage,
                info.pageParam
            )
        } else {
            // Untracked objects report their class name and an empty source page id.
            ActionEventV3.PageData(obj.javaClass.name, "")
        }
    }

    /**
     * Unlike findPageInfo, this reads only the object's own entry and does not walk to parent
     * fragments or the activity.
     */
    fun resolvePageInfo(obj: Any?): BiPageInfo? = when (obj) {
        is Fragment, is Activity -> pageInfoMap[obj]
        is BiPageInfo -> obj
        else -> null
    }

    /**
     * 默认的 track，供下面的函数重载使用~
     */
    private fun trackClickInternal(
        eventName: String,
        view: View?,
        pageObj: Any?,
        tabId: String?,
        tabName: String?,
        destinationPage: Any?,
        elementId: Any?,
        popId: String?,
        pageName: String?,
        value: Array<out Any?>?
    ) {
        // Any exception while building or sending the report is caught and logged, so tracking
        // failures do not reach the caller.
        try {
            val event = EventTracker.getEvent(eventName)
            if (event == null) {
                Logger.error("BiUtilV3", "trackClick: $eventName 未定义")
                return
            }
            //时间名称是否是click点击
            if (event.act != "click") {
                // Events whose act is neither click nor popclick are logged and dropped.
                if (event.act != "popclick") {
                    Logger.error(
                        "BiUtilV3",
                        "trackClick: action不正确，应是:click或popclick,实际是：" + event.act
                    )
                    return
                }
            }

            // A null page, including a null currentPage default, sends nothing.
            if (pageObj == null) return
            val pageInfo = resolvePageInfo(pageObj)
            val pageData = toPageData(pageObj)
            if (tabId.isNullOrEmpty().not()) {
                pageData.setTabId(tabId!!)
            }
            if (tabName.isNullOrEmpty().not()) {
                pageData.setTabName(tabName!!)
            }

            // Element id: explicit elementId, then the view's id, then "-1". Element name: event
            // label, then TextView text, then empty.
            val elementIdData: String = elementId?.toString() ?: view?.id?.toString() ?: "-1"
            val elementName: String = event.label ?: (view as? TextView)?.text?.toString() ?: ""

            // A CharSequence is used as given; a class uses its BiPage pageId when non-empty, else
            // its name; anything else its toString, or empty for null.
            var destinationPageInfo: String = when (destinationPage) {
                is CharSequence -> {
                    destinationPage.toString()
                }
                is Class<*> -> {
                    //尝试 page
                    val annotation = destinationPage.getAnnotation(BiPage::class.java)
                    if (annotation == null || annotation.pageId.isEmpty()) {
                        destinationPage.name
                    } else {
                        annotation.pageId
                    }
                }
                else -> {
                    destinationPage?.toString() ?: ""
                }
            }
            // Page id: the pageName argument, then the page info's pageName, then event.sceneId;
            // it also keys getActId.
            val pageId = pageName ?: pageInfo?.pageName ?: event.sceneId
            if (event.act == "click") {
                val extData = ActionEventV3.ClickExtData()
                extData.setElementType(event.action ?: "")
                    .setElementId(elementIdData)
                    .setElementContent(elementName)
                    .setDestinationPage(destinationPageInfo)
                    .setLocationId(null)
                    .setLocationName(null)
                    .setReservedField(null)

                BiManagerV3.trackClick(
                    eventName,
                    pageData,
                    event.eventId,

                    event.type,
                    event.pos,
                    event.refer,
                    pageId,
                    getActId(pageId),
                    value?.joinToString(",", transform = ObjectToStringMapper),
                    extData
                )
            } else {
                BiManagerV3.getLastDisplayPage()

                val extData = ActionEventV3.PopClickExtData()
                // popclick carries the popId passed in, by default the one stored by the last
                // popdisplay, and uses the event description as its title.
                extData.setPopId(popId)
                    .setPopTitle(event.description)
                    .setElementType(event.action ?: "")
                    .setElementId(elementIdData)
                    .setElementContent(elementName)
                    .setDestinationPage(destinationPageInfo)
                    .setLocationId(null)
                    .setLocationName(null)
                    .setReservedField(null)

                BiManagerV3.trackPopClick(
                    eventName,
                    pageData,
                    event.eventId,

                    event.type,
                    event.pos,
                    event.refer,
                    pageId,
                    getActId(pageId),
                    value?.joinToString(",", transform = ObjectToStringMapper),
                    extData
                )
            }


        } catch (e: Exception) {
            Logger.errorWithThrowable("BiUtilV3", "trackClick", e)
        }
    }

    /**
     * 在 click 时上报自定义的 EventId 的事件以及其内容
     *
     * @param eventName 要上报的 EventName
     * @param pageObj 要上报的界面，默认为当前界面，为空时不上报
     * @param tabId   要上报的 tabId
     * @param tabName 要上报的 tabName
     * @param destinationPage 跳转到的页面信息
     * @param elementId 当前点击的元素ID
     * @param value 上报的参数值
     */
    fun trackClick(
        eventName: String,
        view: View? = null,
        pageObj: Any? = currentPage,
        tabId: String? = null,
        tabName: String? = null,
        destinationPage: Any? = null,
        elementId: Any? = null,
        popId: String? = BiUtil.popId,
        pageName: String? = null,
        value: Array<out Any?>? = null,
    ) = trackClickInternal(
        eventName,
        view,
        pageObj,
        tabId,
        tabName,
        destinationPage,
        elementId,
        popId,
        pageName,
        value
    )

    /**
     * Same path as trackClick but with no destination page or element id, and popId must be given.
     */
    fun trackPopClick(
        eventName: String,
        view: View? = null,
        popId: String,
        pageObj: Any? = currentPage,
        tabId: String? = null,
        tabName: String? = null,
        pageName: String? = null,
        value: Array<out Any?>? = null,
    ) = trackClickInternal(
        eventName,
        view,
        pageObj,
        tabId,
        tabName,
        null,
        null,
        popId,
        pageName,
        value
    )

    /**
     * 上报 show 或 popdisplay 事件
     *
     * @param eventName 要上报的 EventName
     * @param itemId 曝光项的 id，popdisplay 时作为 popId
     * @param pageObj 要上报曝光的界面，为空时使用当前界面，否则根据 pageObj 获取对应 pageInfo 进行统计
     * @param tabId   要上报的 tabId
     * @param tabName 要上报的 tabName
     * @param value 上报的参数值
     */
    fun trackShowOrPopDisplay(
        eventName: String,
        pageObj: Any? = null,
        itemId: String = "",
        itemType: String = "",
        itemTitle: String? = "",
        tabId: String? = null,
        tabName: String? = null,
        reserved: String? = null,
        pageName: String? = null,
        vararg value: Any?,
    ) {
        // Errors are caught and logged; nothing is thrown to the caller.
        try {
            val event = EventTracker.getEvent(eventName)
            if (event == null) {
                Logger.error("BiUtilV3", "trackShow: $eventName 未定义")
                return
            }
            //时间名称是否是show曝光事件
            if (event.act != "show" && event.act != "popdisplay") {
                Logger.error(
                    "BiUtilV3",
                    "trackShow: action不正确，应是:show或popdisplay,实际是：" + event.act
                )
                return
            }
            val pageInfo = resolvePageInfo(pageObj)
            // Computed from pageObj before the currentPage fallback below, so with no pageObj the
            // page id comes from pageName or event.sceneId.
            val pageId = pageName ?: pageInfo?.pageName ?: event.sceneId

            if (pageObj == null) {
                if (currentPage == null) return
            }
            // A null pageObj falls back to currentPage; with both null nothing is reported.
            val pageData = toPageData(pageObj ?: currentPage ?: return)
            if (tabId.isNullOrEmpty().not()) {
                pageData.setTabId(tabId!!)
            }
            if (tabName.isNullOrEmpty().not()) {
                pageData.setTabName(tabName!!)
            }

            if (event.act == "show") {
                val extData = ActionEventV3.ShowExtData()
                extData.setItemId(itemId)
                    .setItemType(itemType)
                    .setItemTitle(itemTitle)
                    .setReservedField(reserved)

                BiManagerV3.trackShow(
                    eventName,
                    pageData,
                    event.eventId,
                    event.type,
                    event.pos,
                    event.refer,
                    pageId,
                    getActId(pageId),
                    value.joinToString(","),
                    extData
                )
            } else {
                val extData = ActionEventV3.PopDisplayExtData()
                // For popdisplay, itemId becomes the popId, a null title falls back to the event
                // description, and the popId is stored for later trackClick defaults.
                extData.setPopId(itemId)
                extData.setPopTitle(itemTitle ?: event.description)
                extData.setReservedField(reserved)
                BiUtil.popId = extData.getPopId()

                BiManagerV3.trackPopDisplay(
                    eventName,
                    pageData,
                    event.eventId,

                    event.type,
                    event.pos,
                    event.refer,
                    pageId,
                    getActId(pageId),
                    value.joinToString(","),
                    extData
                )
            }


        } catch (e: Exception) {
            Logger.errorWithThrowable("BiUtilV3", "trackClick", e)
        }
    }

    /**
     * 分享事件的记录
     *
     * @param eventName 要上报的 EventName
     */
    fun trackShare(
        eventName: String,
        shareChannel: String,
        objType: String? = null,
        objId: String? = null,
        value: Array<Any>? = null,
        pageObj: Any? = currentPage,
    ) {
        val pageInfo = resolvePageInfo(pageObj)
        // Returns without reporting when both pageObj and currentPage are null.
        val page = toPageData(pageObj ?: currentPage ?: return)
        val event = EventTracker.getEvent(eventName)
        if (event == null) {
            Logger.error("BiUtilV3", "trackShare: $eventName 未定义")
            return
        }
        //时间名称是否是share曝光事件
        if (event.act != "share") {
            Logger.error("BiUtilV3", "trackShare: action不正确，应是:share,实际是：" + event.act)
            return
        }

        val extData = ActionEventV3.ShareExtData()
        // The channel is mapped through BiTracker.platformMap; a channel missing from the map is
        // logged and the share is dropped.
        extData.setShareChannel(BiTracker.platformMap[shareChannel])
        if (extData.getShareChannel() == null) {
            Logger.error(
                "BiUtilV3",
                "trackShare no shareChannel: input shareChannel is $shareChannel"
            )
            return
        }
        extData.setShareObjId(objId)
        extData.setShareObjType(objType)

        val pageId = pageInfo?.pageName ?: event.sceneId
        // joinToString with no arguments separates values with ", ", unlike the plain commas used
        // by the other track methods.
        val valueJoint: String = value?.joinToString() ?: ""

        BiManagerV3.trackShare(
            eventName,
            page,
            event.eventId,
            event.type,
            event.pos,
            event.refer,
            pageId,
            getActId(pageId),
            valueJoint,
            extData
        )
    }


    /**
     * 退出事件的记录
     *
     * @param eventName 要上报的 EventName
     */
    private fun trackQuit(
        page: Any,
        eventName: String,
        vararg value: String,
    ) {
        val event = EventTracker.getEvent(eventName)
        if (event == null) {
            Logger.error("BiUtilV3", "trackQuit: $eventName 未定义")
            return
        }
        //事件名称是否是quit退出事件
        if (event.act != "quit") {
            Logger.error("BiUtilV3", "trackQuit: action不正确，应是:quit,实际是：" + event.act)
            return
        }
        val pageInfo: BiPageInfo = resolvePageInfo(page) ?: return
        val quitData = pageInfo.quitExtData
        // Stay duration is now minus the display stamp: displayed at 10000 ms and quit at 25000 ms
        // gives "15000".
        quitData.setStayDuration((SystemClock.elapsedRealtime() - pageInfo.displayTime).toString())
        // Reset to -1 so postQuitTrack skips this page until the next display stamps a new time.
        pageInfo.displayTime = -1
        val pageId = pageInfo.pageName ?: event.sceneId
        val valueJoint = value.joinToString(",")

        BiManagerV3.trackQuit(
            eventName,
            toPageData(page),
            event.eventId,
            event.type,
            event.pos,
            event.refer,
            pageId,
            getActId(pageId),
            valueJoint,
            quitData,
        )
    }


    fun trackSlide(
        eventName: String,
        vararg value: Any?,
    ) {
        // Slide always reports against currentPage and is dropped when there is none.
        val page = toPageData(currentPage ?: return)
        val event = EventTracker.getEvent(eventName)
        if (event == null) {
            Logger.error("BiUtilV3", "track: $eventName 未定义")
            return
        }
        //事件名称是否是slide滑动事件
        if (event.act != "slide") {
            Logger.error("BiUtilV3", "trackSlide: action不正确，应是:slide,实际是：" + event.act)
            return
        }
        val pageInfo: BiPageInfo? = resolvePageInfo(currentPage)
        val pageId = pageInfo?.pageName ?: event.sceneId
        val extData = ActionEventV3.ExtData()
        BiManagerV3.trackSlide(
            eventName,
            page,
            event.eventId,
            event.type,
            event.pos,
            event.refer,
            pageId,
            getActId(pageId),
            value.joinToString(","),
            extData,
        )
    }


    /**
     * Reports the ad event with an empty value string.
     */
    fun trackAdNoValue(pageObj: Any?, eventName: String) =
        trackAd(pageObj, eventName, emptyArray<Any?>())

    fun trackAd(
        pageObj: Any?,
        eventName: String,
        value: Array<out Any?>,
    ) {
        // No act check here: the event's own act is sent as is.
        val event = EventTracker.getEvent(eventName)
        if (event == null) {
            Logger.error("BiUtilV3", "trackAd: $eventName 未定义")
            return
        }
        val pageInfo: BiPageInfo? = resolvePageInfo(pageObj)
        // Falls back to currentPage; with neither, nothing is reported.
        val pageData = toPageData(pageObj ?: currentPage ?: return)
        val pageId = pageInfo?.pageName ?: event.sceneId

        val extData = ActionEventV3.ExtData()
        BiManagerV3.trackEventV3(
            eventName,
            pageData,
            event.eventId,
            event.type,
            event.act,
            event.pos,
            event.refer,
            pageId,
            getActId(pageId),
            value.joinToString(","),
            extData,
        )
    }
}
