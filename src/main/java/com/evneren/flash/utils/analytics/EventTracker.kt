/*
 * Keeps a table of analytics event definitions keyed by name, and fills it once, on first access
 * to EventTracker, from the fixed rows in its init block. Each register call packs its ten
 * arguments into an EventInfo and stores it under the given name. getEvent reads that table back
 * and returns null for a name never stored. The init block calls LiveRoomEventRegistry and
 * PresetEventTracker first and then registers the built-in rows, so any first call to getEvent
 * runs that whole setup before it answers. Both methods are @JvmStatic, so Java code calls them on
 * the class, but it must pass all ten register arguments because Kotlin default values are not
 * exposed to Java without generated overloads.
 */
package com.evneren.flash.utils.analytics

/**
 * 事件追踪器类
 * 用于追踪和管理事件
 */
object EventTracker {

    /**
     * 事件信息类
     * 包含事件的基本信息
     */
    class EventInfo(
        val name: String,
        val type: Int,
        val act: String,
        val pos: String,
        val refer: String,
        val eventId: String,
        val sceneId: String,
        val label: String?,
        val action: String?,
        val description: String?
    )

    /**
     * 事件信息映射
     */
    private val events = mutableMapOf<String, EventInfo>()

    /**
     * 注册事件
     */
    @JvmStatic
    fun register(
        name: String,
        type: Int,
        act: String,
        pos: String,
        refer: String,
        eventId: String,
        sceneId: String,
        elementId: String? = null,
        elementType: String? = null,
        popPage: String? = null
    ) {
        /**
         * A repeated name is not rejected: this branch does nothing and the assignment below still
         * runs, so getEvent returns the last registration made under a name.
         */
        if (events.containsKey(name)) {
            // 事件已存在
        }
        /**
         * Arguments are stored by position, so elementId lands in EventInfo.label, elementType in
         * action and popPage in description. For example, click_001 passes 首页tab, 切换, null and
         * reads back as label 首页tab, action 切换, description null.
         */
        events[name] = EventInfo(name, type, act, pos, refer, eventId, sceneId, elementId, elementType, popPage)
    }

    /**
     * 获取事件信息
     */
    @JvmStatic
    fun getEvent(name: String): EventInfo? {
        // A plain map lookup on the exact name string. A name never registered, such as
        // popdisp_013, yields null, so callers must handle a missing definition.
        return events[name]
    }

    /**
     * Kotlin runs property initializers and init blocks in source order on first access to the
     * object, so the events map already exists when the register calls below run. If this block
     * were placed above the map declaration, those calls would reach a map that has not been
     * created yet.
     */
    init {
        // 开始注册事件
        LiveRoomEventRegistry.registerEvents()
        // Runs after LiveRoomEventRegistry.registerEvents and before the rows below. If either
        // call stores an entry through register under a name also used below, the row below
        // replaces it because it is registered later.
        PresetEventTracker.trackPresetEvents()
        //name type act pos refer eventId sceneId label action description
        //曝光事件
        register("disp_001", 1, "display", "feed_rec", "feed_rec_display", "001", "2001", null, null, null)
        // Display rows all use type 1 and act display, and their refer is pos with _display
        // appended. The quit_ rows below mirror them one for one with act quit and refer ending in
        // _quit, keeping the same pos, eventId and sceneId; for example, disp_014 and quit_014
        // both carry draw, 201, 2002.
        register("disp_002", 1, "display", "personal_space_master", "personal_space_master_display", "300", "", null, null, null)
        // An empty sceneId is stored as an empty string, not as null, so readers of
        // EventInfo.sceneId see an empty value here.
        register("disp_003", 1, "display", "personal_space_master_flist", "personal_space_master_flist_display", "304", "", null, null, null)
        register("disp_004", 1, "display", "budget_detailed", "budget_detailed_display", "310", "", null, null, null)
        register("disp_005", 1, "display", "diamond_detail", "diamond_detail_display", "314", "", null, null, null)
        register("disp_006", 1, "display", "gold_detail", "gold_detail_display", "315", "", null, null, null)
        register("disp_007", 1, "display", "lime_detail", "lime_detail_display", "316", "", null, null, null)
        register("disp_008", 1, "display", "profile", "profile_display", "104", "", null, null, null)
        register("disp_009", 1, "display", "interest", "interest_display", "105", "", null, null, null)
        register("disp_010", 1, "display", "personal_space_master_more", "personal_space_master_more_display", "301", "", null, null, null)
        register("disp_011", 1, "display", "recognition_details", "recognition_details_display", "303", "", null, null, null)
        register("disp_012", 1, "display", "suggest", "suggest_display", "106", "", null, null, null)
        register("disp_013", 1, "display", "app_share", "app_share_display", "102", "", null, null, null)
        // draw, share_download and draw_ad (disp_025) all use eventId 201, so eventId alone does
        // not identify a page; pos tells them apart.
        register("disp_014", 1, "display", "draw", "draw_display", "201", "2002", null, null, null)
        register("disp_015", 1, "display", "share_download", "share_download_display", "201", "", null, null, null)
        register("disp_016", 1, "display", "recognition_Initiate", "recognition_Initiate_display", "202", "", null, null, null)
        register("disp_017", 1, "display", "draw_report", "draw_report_display", "203", "", null, null, null)
        register("disp_018", 1, "display", "personal_space_guest", "personal_space_guest_display", "350", "", null, null, null)
        register("disp_019", 1, "display", "live_room_audience", "live_room_audience_display", "500", "", null, null, null)
        register("disp_020", 1, "display", "live_room_audience_report", "live_room_audience_report_display", "505", "", null, null, null)
        register("disp_021", 1, "display", "login", "login_display", "103", "", null, null, null)
        register("disp_022", 1, "display", "theme", "theme_display", "400", "", null, null, null)
        register("disp_023", 1, "display", "edit", "edit_display", "440", "", null, null, null)
        register("disp_024", 1, "display", "release", "release_display", "460", "", null, null, null)
        register("disp_025", 1, "display", "draw_ad", "draw_ad_display", "201", "2002", null, null, null)
        // reward_ad has its own pair, eventId 602 and sceneId 2005001001, and the ad_011 to ad_014
        // rows below reuse that same pair.
        register("disp_026", 1, "display", "reward_ad", "reward_ad_display", "602", "2005001001", null, null, null)
        //离开事件
        register("quit_001", 1, "quit", "feed_rec", "feed_rec_quit", "001", "2001", null, null, null)
        register("quit_002", 1, "quit", "personal_space_master", "personal_space_master_quit", "300", "", null, null, null)
        register("quit_003", 1, "quit", "personal_space_master_flist", "personal_space_master_flist_quit", "304", "", null, null, null)
        register("quit_004", 1, "quit", "budget_detailed", "budget_detailed_quit", "310", "", null, null, null)
        register("quit_005", 1, "quit", "diamond_detail", "diamond_detail_quit", "314", "", null, null, null)
        register("quit_006", 1, "quit", "gold_detail", "gold_detail_quit", "315", "", null, null, null)
        register("quit_007", 1, "quit", "lime_detail", "lime_detail_quit", "316", "", null, null, null)
        register("quit_008", 1, "quit", "profile", "profile_quit", "104", "", null, null, null)
        register("quit_009", 1, "quit", "interest", "interest_quit", "105", "", null, null, null)
        register("quit_010", 1, "quit", "personal_space_master_more", "personal_space_master_more_quit", "301", "", null, null, null)
        register("quit_011", 1, "quit", "recognition_details", "recognition_details_quit", "303", "", null, null, null)
        register("quit_012", 1, "quit", "suggest", "suggest_quit", "106", "", null, null, null)
        register("quit_013", 1, "quit", "app_share", "app_share_quit", "102", "", null, null, null)
        register("quit_014", 1, "quit", "draw", "draw_quit", "201", "2002", null, null, null)
        register("quit_015", 1, "quit", "share_download", "share_download_quit", "201", "", null, null, null)
        register("quit_016", 1, "quit", "recognition_Initiate", "recognition_Initiate_quit", "202", "", null, null, null)
        register("quit_017", 1, "quit", "draw_report", "draw_report_quit", "203", "", null, null, null)
        register("quit_018", 1, "quit", "personal_space_guest", "personal_space_guest_quit", "350", "", null, null, null)
        // Every live_room_audience row in this table pairs eventId 500 with an empty sceneId,
        // whatever its act.
        register("quit_019", 1, "quit", "live_room_audience", "live_room_audience_quit", "500", "", null, null, null)
        register("quit_020", 1, "quit", "live_room_audience_report", "live_room_audience_report_quit", "505", "", null, null, null)
        register("quit_021", 1, "quit", "login", "login_quit", "103", "", null, null, null)
        register("quit_022", 1, "quit", "theme", "theme_quit", "400", "", null, null, null)
        register("quit_023", 1, "quit", "edit", "edit_quit", "440", "", null, null, null)
        register("quit_024", 1, "quit", "release", "release_quit", "460", "", null, null, null)
        register("quit_025", 1, "quit", "draw_ad", "draw_ad_quit", "201", "2002", null, null, null)
        register("quit_026", 1, "quit", "reward_ad", "reward_ad_quit", "602", "2005001001", null, null, null)
        //点击事件
        register("click_001", 1, "click", "feed_rec", "feed_rec_tablist", "001", "2001", "首页tab", "切换", null)
        // In click rows, pos names the page, refer names the element tapped, and label and action
        // hold the element's on-screen name and the kind of response. For example, click_002
        // stores refer card, label 首页卡片 and action 跳转.
        register("click_002", 1, "click", "feed_rec", "card", "001", "2001", "首页卡片", "跳转", null)
        register("click_003", 1, "click", "feed_rec", "feed_ad", "001", "2001", "首页广告", "跳转", null)
        register("click_004", 1, "click", "feed_rec", "login", "001", "2001", "头像", "跳转", null)
        register("click_005", 1, "click", "feed_rec", "release", "001", "2001", "发布按钮", "跳转", null)
        // click_006 and ad_010 describe the same pos (draw) and refer (draw_ad) but differ in
        // type, 1 versus 2, and in name, so they are separate entries that a caller picks by name.
        register("click_006", 1, "click", "draw", "draw_ad", "201", "2002", "播放页广告", "跳转", null)
        register("click_007", 1, "click", "draw", "share", "201", "2002", "分享ICON", "选中", null)
        register("click_008", 1, "click", "draw", "emoji", "201", "2002", "表情图标", "选中", null)
        register("click_009", 1, "click", "draw", "barrage_cue_word", "201", "2002", "弹幕预设词", "选中", null)
        register("click_010", 1, "click", "draw", "lenmon_pick", "201", "2002", "爆柠", "互动", null)
        register("click_011", 1, "click", "draw", "barrage", "201", "2002", "弹幕", "选中", null)
        register("click_012", 1, "click", "draw", "write_barrage", "201", "2002", "弹幕输入框", "选中", null)
        register("click_013", 1, "click", "draw", "send_barrage", "201", "2002", "发表弹幕", "互动", null)
        register("click_014", 1, "click", "draw", "emoji_entrance", "201", "2002", "表情ICON", "选中", null)
        register("click_015", 1, "click", "draw", "bgm_switch", "201", "2002", "bgm开关", "切换", null)
        register("click_016", 1, "click", "draw", "barrage_switch", "201", "2002", "弹幕开关", "切换", null)
        register("click_017", 1, "click", "draw", "like", "201", "2002", "点赞", "互动", null)
        register("click_018", 1, "click", "draw", "follow", "201", "2002", "关注按钮", "互动", null)
        register("click_019", 1, "click", "draw", "user_headportrait", "201", "2002", "作者头像", "跳转", null)
        // Every draw row in this table carries sceneId 2002, while the live-room rows from here on
        // leave sceneId empty.
        register("click_020", 1, "click", "live_room_audience", "share", "500", "", "分享ICON", "选中", null)
        register("click_021", 1, "click", "live_room_audience", "shut", "500", "", "关闭按钮", "互动", null)
        register("click_022", 1, "click", "live_room_audience", "follow", "500", "", "关注按钮", "互动", null)
        register("click_023", 1, "click", "live_room_audience", "report", "500", "", "举报直播间", "跳转", null)
        register("click_024", 1, "click", "live_room_audience", "gift", "500", "", "礼物ICON", "选中", null)
        register("click_025", 1, "click", "live_room_audience", "comment", "500", "", "聊天输入框", "选中", null)
        register("click_026", 1, "click", "live_room_audience", "first_recharge", "500", "", "充值ICON", "选中", null)
        register("click_027", 1, "click", "live_room_audience", "anchor_photo", "500", "", "主播头像", "跳转", null)
        // click_028 passes null for all three optional values, so its EventInfo has a null label,
        // action and description.
        register("click_028", 1, "click", "draw", "dub_out ", "201", "2002", null, null, null)
        //展示事件
        register("show_001", 1, "show", "feed_rec", "feed_rcard", "001", "2001", null, null, null)
        // show_002 and click_003 share pos feed_rec and refer feed_ad and differ only in act and
        // name; ad_004 and ad_005 further down cover the same element with type 2.
        register("show_002", 1, "show", "feed_rec", "feed_ad", "001", "2001", null, null, null)
        // show_003 and show_004 share refer content and are told apart by pos and eventId, 300
        // versus 350.
        register("show_003", 1, "show", "personal_space_master", "content", "300", "", null, null, null)
        register("show_004", 1, "show", "personal_space_guest", "content", "350", "", null, null, null)
        //分享事件
        register("share_001", 1, "share", "app_share", "app", "102", "", null, null, null)
        // Share rows name the shared item in refer (app, content, live, picture). share_003 and
        // share_005 both use live, on pos theme and pos live_room_audience.
        register("share_002", 1, "share", "draw", "content", "201", "2002", null, null, null)
        register("share_003", 1, "share", "theme", "live", "400", "", null, null, null)
        register("share_004", 1, "share", "share_download", "picture", "201", "2002", null, null, null)
        register("share_005", 1, "share", "live_room_audience", "live", "500", "", null, null, null)
        //浮层展示事件
        register("popdisp_001", 1, "popdisplay", "feed_rec", "activity_guide", "001", "2001", null, null, "首页-活动图标悬浮窗")
        // Overlay display rows leave label and action null and put a readable overlay description
        // in the tenth argument, which ends up in EventInfo.description.
        register("popdisp_002", 1, "popdisplay", "feed_rec", "new_welfarepop", "001", "2001", null, null, "首页-弹出新人福利弹窗")
        register("popdisp_003", 1, "popdisplay", "draw", "new_guide_pop", "201", "2002", null, null, "播放页-新手引导浮层")
        register("popdisp_004", 1, "popdisplay", "draw", "share_pop", "201", "2002", null, null, "播放页-分享浮层")
        register("popdisp_005", 1, "popdisplay", "draw", "longpress_pop", "201", "2002", null, null, "播放页-更多操作浮层")
        // popdisp_006 and popdisp_009 both use refer paypop; only pos and eventId (300 versus 500)
        // separate the two pages' payment overlays.
        register("popdisp_006", 1, "popdisplay", "personal_space_master", "paypop", "300", "", null, null, "个人中心页-主人态-充值浮层")
        register("popdisp_007", 1, "popdisplay", "live_room_audience", "info_pop", "500", "", null, null, "直播间观众端-个人信息浮层")
        register("popdisp_008", 1, "popdisplay", "live_room_audience", "follow_guide_pop", "500", "", null, null, "直播间观众端-引导关注浮层")
        register("popdisp_009", 1, "popdisplay", "live_room_audience", "paypop", "500", "", null, null, "直播间观众端-充值浮层")
        register("popdisp_010", 1, "popdisplay", "live_room_audience", "share_pop", "500", "", null, null, "直播间观众端-分享浮层")
        register("popdisp_011", 1, "popdisplay", "live_room_audience", "gitfpop", "500", "", null, null, "直播间观众端-礼物浮层")
        register("popdisp_012", 1, "popdisplay", "theme", "photo_select_pop", "400", "", null, null, "取材页-相册浮层")
        //浮层上按钮点击事件
        register("popclick_001", 1, "popclick", "feed_rec", "activity_guide_complete", "001", "2001", "外露活动图标", "跳转", "首页-活动图标悬浮窗")
        // Overlay button rows fill all three optional values: label for the button, action for the
        // response and description for the overlay. For example, popclick_001 to popclick_003
        // carry 首页-活动图标悬浮窗, the same description as popdisp_001.
        register("popclick_002", 1, "popclick", "feed_rec", "activity_guide_abbreviate", "001", "2001", "吸屏活动图标", "互动", "首页-活动图标悬浮窗")
        register("popclick_003", 1, "popclick", "feed_rec", "activity_guide_shut", "001", "2001", "关闭icon", "关闭", "首页-活动图标悬浮窗")
        register("popclick_004", 1, "popclick", "feed_rec", "new_welfarepop_shut", "001", "2001", "关闭", "关闭", "首页-新人福利弹窗")
        register("popclick_005", 1, "popclick", "feed_rec", "new_welfarepop_check", "001", "2001", "立即查看", "关闭", "首页-新人福利弹窗")
        // popclick_004 to popclick_006 all record action 关闭, so only refer and label separate
        // these three buttons.
        register("popclick_006", 1, "popclick", "feed_rec", "new_welfarepop_accept", "001", "2001", "立即收下", "关闭", "首页-新人福利弹窗")
        register("popclick_007", 1, "popclick", "draw", "new_guide_pop_know", "201", "2002", "我知道啦", "互动", "播放页-新手引导浮层")
        register("popclick_008", 1, "popclick", "draw", "new_guide_pop_next", "201", "2002", "下一个", "互动", "播放页-新手引导浮层")
        register("popclick_009", 1, "popclick", "draw", "share_pop_channel", "201", "2002", "外部渠道icon", "跳转", "播放页-分享浮层")
        register("popclick_010", 1, "popclick", "draw", "share_pop_create", "201", "2002", "跟创", "跳转", "播放页-分享浮层")
        register("popclick_011", 1, "popclick", "draw", "share_pop_report", "201", "2002", "举报", "跳转", "播放页-分享浮层")
        register("popclick_012", 1, "popclick", "draw", "share_pop_recognition", "201", "2002", "认领", "跳转", "播放页-分享浮层")
        register("popclick_013", 1, "popclick", "draw", "longpress_pop_create", "201", "2002", "跟创", "跳转", "播放页-更多操作浮层")
        register("popclick_014", 1, "popclick", "draw", "longpress_pop_next", "201", "2002", "下一个", "互动", "播放页-更多操作浮层")
        register("popclick_015", 1, "popclick", "draw", "longpress_pop_share_download", "201", "2002", "分享并保存", "跳转", "播放页-更多操作浮层")
        register("popclick_016", 1, "popclick", "draw", "longpress_pop_save", "201", "2002", "保存", "互动", "播放页-更多操作浮层")
        // popclick_017/018 and popclick_022/023 reuse refer paypop_select and paypop_recharge
        // under different pos values and eventIds, 300 and 500.
        register("popclick_017", 1, "popclick", "personal_space_master", "paypop_select", "300", "", "充值档位", "选中", "个人空间页-主人态-充值浮层")
        register("popclick_018", 1, "popclick", "personal_space_master", "paypop_recharge", "300", "", "立即充值", "跳转", "个人空间页-主人态-充值浮层")
        register("popclick_019", 1, "popclick", "live_room_audience", "info_pop_personal_space", "500", "", "查看空间", "跳转", "直播间观众端-个人信息浮层")
        register("popclick_020", 1, "popclick", "live_room_audience", "info_pop_follow", "500", "", "关注", "互动", "直播间观众端-个人信息浮层")
        register("popclick_021", 1, "popclick", "live_room_audience", "info_pop_report", "500", "", "举报", "跳转", "直播间观众端-个人信息浮层")
        register("popclick_022", 1, "popclick", "live_room_audience", "paypop_select", "500", "", "充值档位", "选中", "直播间观众端-充值浮层")
        register("popclick_023", 1, "popclick", "live_room_audience", "paypop_recharge", "500", "", "立即充值", "跳转", "直播间观众端-充值浮层")
        register("popclick_024", 1, "popclick", "live_room_audience", "share_pop_channel", "500", "", "外部渠道icon", "跳转", "直播间观众端-分享浮层")
        register("popclick_025", 1, "popclick", "live_room_audience", "gitfpop_select_gift", "500", "", "礼物", "选中", "直播间观众端-礼物浮层")
        register("popclick_026", 1, "popclick", "live_room_audience", "gitfpop_banner", "500", "", "活动banner图", "跳转", "直播间观众端-礼物浮层")
        register("popclick_027", 1, "popclick", "live_room_audience", "gitfpop_select_gift_num", "500", "", "赠送数量", "选中", "直播间观众端-礼物浮层")
        register("popclick_028", 1, "popclick", "live_room_audience", "gitfpop_recharge", "500", "", "充值ICON", "跳转", "直播间观众端-礼物浮层")
        // From here on the rows are not in name order. Order has no effect on lookups, because
        // entries are keyed by name and no name in this block repeats.
        register("popclick_037", 1, "popclick", "draw", "emoji", "201", "2002", null, "表情图标", "待研发填写")
        register("popclick_038", 1, "popclick", "draw", "barrage_cue_word", "201", "2002", null, "表情图标", "待研发填写")
        // popclick_039 passes null for label, action and description alike.
        register("popclick_039", 1, "popclick", "draw", "send_barrage", "201", "2002", null, null, null)
        register("popclick_040", 1, "popclick", "draw", "share_pop_save", "201", "2002", null, "分享/下载ICON", "待研发填写")
        // click_029 and show_005 carry sceneId 2001003001, not the 2001 used by the other feed_rec
        // rows, so sceneId is set row by row and cannot be derived from pos.
        register("click_029", 1, "click", "feed_rec", "banner", "001", "2001003001", null, null, null)
        register("click_032", 1, "click", "draw", "cospk", "201", "2002", null, null, null)
        register("click_033", 1, "click", "draw", "lemon_reward", "201", "2002", null, null, null)
        // The release rows click_034, popdisplay_015, popclick_046 and popclick_047 carry sceneId
        // 2001002004, while disp_024 and quit_024 for the same pos leave it empty.
        register("click_034", 1, "click", "release", "cospk", "460", "2001002004", null, null, null)
        register("show_005", 1, "show", "feed_rec", "banner", "001", "2001003001", null, null, null)
        // These overlay displays use the prefix popdisplay_, not popdisp_ as in popdisp_001 to
        // popdisp_012. getEvent needs the exact string, so popdisplay_013 is found and popdisp_013
        // returns null.
        register("popdisplay_013", 1, "popdisplay", "draw", "cospk_out", "201", "2002", null, null, "取材页-相册浮层")
        register("popdisplay_014", 1, "popdisplay", "draw", "lemon_reward", "201", "2002", null, null, "播放页-青柠奖励")
        register("popdisplay_015", 1, "popdisplay", "release", "cospk", "460", "2001002004", null, null, "发布页-选择赛道")
        register("popclick_042", 1, "popclick", "draw", "cospk_out_know", "201", "2002", null, null, null)
        // popclick_043 to popclick_045 reuse the lemon_reward refer of popdisplay_014 and add a
        // suffix for each button, with every optional value null.
        register("popclick_043", 1, "popclick", "draw", "lemon_reward_shut", "201", "2002", null, null, null)
        register("popclick_044", 1, "popclick", "draw", "lemon_reward_know", "201", "2002", null, null, null)
        register("popclick_045", 1, "popclick", "draw", "lemon_reward_othertask", "201", "2002", null, null, null)
        register("popclick_046", 1, "popclick", "release", "cospkpop_shut", "460", "2001002004", null, null, null)
        register("popclick_047", 1, "popclick", "release", "cospkpop_channel", "460", "2001002004", null, null, null)
        register("popclick_041", 1, "popclick", "draw", "share_pop_barrage_setting", "201", "2002", "弹幕设置", "跳转", "播放页-分享浮层")
        // show_006 shares refer feed_rec_tablist with click_001 but stores sceneId 2001003 rather
        // than 2001.
        register("show_006", 1, "show", "feed_rec", "feed_rec_tablist", "001", "2001003", null, null, null)
        // The emoticon_game rows all share eventId 1002 and sceneId 2009002. Like the other pages,
        // they pair an overlay display (shutpop) with button rows whose refer begins with that
        // overlay's refer.
        register("disp_027", 1, "display", "emoticon_game", "emoticon_game_display", "1002", "2009002", null, null, null)
        register("quit_027", 1, "quit", "emoticon_game", "emoticon_game_quit", "1002", "2009002", null, null, null)
        register("show_007", 1, "show", "emoticon_game", "rob", "1002", "2009002", null, null, null)
        register("click_035", 1, "click", "emoticon_game", "rob", "1002", "2009002", null, null, null)
        register("click_036", 1, "click", "emoticon_game", "complete", "1002", "2009002", null, null, null)
        register("click_037", 1, "click", "emoticon_game", "like", "1002", "2009002", null, null, null)
        register("click_038", 1, "click", "emoticon_game", "dislike", "1002", "2009002", null, null, null)
        register("popdisplay_016", 1, "popdisplay", "emoticon_game", "shutpop", "1002", "2009002", null, null, null)
        register("popclick_048", 1, "popclick", "emoticon_game", "shutpop_sure", "1002", "2009002", null, null, null)
        register("popclick_049", 1, "popclick", "emoticon_game", "shutpop_wait ", "1002", "2009002", null, null, null)
        //广告事件
        register("ad_001", 2, "ad_request", "feed_rec", "feed_ad_request", "001", "", null, null, null)
        // Type 2 marks the ad_ rows. The feed request chain ad_001 to ad_003 uses act values for
        // request, request result and rendering result, with refer built from feed_ad and the step
        // name.
        register("ad_002", 2, "ad_request_result ", "feed_rec", "feed_ad_request_result ", "001", "", null, null, null)
        register("ad_003", 2, "ad_rendering_result ", "feed_rec", "feed_ad_rendering_result ", "001", "", null, null, null)
        //播放页的广告埋点
        register("ad_006", 2, "ad_request", "draw", "draw_ad_request", "201", "2002", null, null, null)
        // ad_006 to ad_010 carry sceneId 2002 like every draw row, whereas the feed ad rows ad_001
        // to ad_005 leave sceneId empty even though the feed_rec interaction rows use 2001.
        register("ad_007", 2, "ad_request_result ", "draw", "draw_ad_request_result ", "201", "2002", null, null, null)
        register("ad_008", 2, "ad_rendering_result ", "draw", "draw_ad_rendering_result ", "201", "2002", null, null, null)
        // ad_009 (type 2, act show) and disp_025 (type 1, act display) both point at draw_ad on
        // draw; they stay separate entries by name and type.
        register("ad_009", 2, "show", "draw", "draw_ad", "201", "2002", null, null, null)
        register("ad_011", 2, "ad_request", "reward_ad", "request", "602", "2005001001", null, null, null)
        register("ad_012", 2, "ad_request_result ", "reward_ad", "request_result ", "602", "2005001001", null, null, null)
        register("ad_013", 2, "show", "reward_ad", "reward_ad_show", "602", "2005001001", null, null, null)
        register("ad_014", 2, "click", "reward_ad", "reward_ad_click", "602", "2005001001", null, null, null)
        // ad_004 and ad_005 follow ad_014 in the list. Since their names are unique, this
        // placement changes nothing about what getEvent returns.
        register("ad_004", 2, "show", "feed_rec", "feed_ad", "001", "", null, null, null)
        register("ad_005", 2, "click", "feed_rec", "feed_ad", "001", "", null, null, null)
        // This is the last row of the setup, so any getEvent call sees every entry above, because
        // the call itself triggers the whole init block first.
        register("ad_010", 2, "click", "draw", "draw_ad", "201", "2002", null, null, null)
    }
}
