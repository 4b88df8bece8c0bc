/*
 * Defines the analytics events for the live-streaming ready pages, the anchor rooms, the audience
 * room and the notice bar, and registers them all with EventTracker in a single call.
 * registerEvents keeps no state of its own. Each row is one EventTracker.register call that passes
 * an event id, the constant 1, an event type, a page key, an event name and two code strings.
 * Popup and click rows also pass element and overlay labels. Rows are grouped by type, and each id
 * prefix names its type (disp_ for display). EventTracker, not this code, decides what happens if
 * registerEvents runs more than once.
 */
package com.evneren.flash.utils.analytics

/**
 * 直播相关页面与组件的埋点注册。
 *
 * 集中注册直播准备页、直播间及通知栏的 display/quit/show/popdisplay/popclick/click/share 事件。
 */
object LiveRoomEventRegistry {

    @JvmStatic
    fun registerEvents() {
        // Each display name is the page key plus "_display", so disp_028 on live_video_ready
        // becomes live_video_ready_display. These rows set up the code pairs that later rows
        // reuse: live_video_ready goes with 550/2003004, live_voice_ready with 530/2003005,
        // live_video_room with 551/2003001, and live_voice_room with 531/2003002. A new row for
        // one of these pages should copy the same pair.
        EventTracker.register("disp_028", 1, "display", "live_video_ready", "live_video_ready_display", "550", "2003004")
        EventTracker.register("disp_029", 1, "display", "live_voice_ready", "live_voice_ready_display", "530", "2003005")
        EventTracker.register("disp_030", 1, "display", "live_video_room", "live_video_room_display", "551", "2003001")
        EventTracker.register("disp_031", 1, "display", "live_voice_room", "live_voice_room_display", "531", "2003002")

        // Quit names follow the same pattern as display names, page key plus "_quit". Ids do not
        // follow row order: quit_031 is the video room and quit_030 is the audience page. Find an
        // event by its id string, not by its position. live_room_audience uses 500/2003003, the
        // same pair as popdisplay_017.
        EventTracker.register("quit_028", 1, "quit", "live_video_ready", "live_video_ready_quit", "550", "2003004")
        EventTracker.register("quit_029", 1, "quit", "live_voice_ready", "live_voice_ready_quit", "530", "2003005")
        EventTracker.register("quit_031", 1, "quit", "live_video_room", "live_video_room_quit", "551", "2003001")
        EventTracker.register("quit_030", 1, "quit", "live_room_audience", "live_room_audience_quit", "500", "2003003")

        // In show rows the event name is a component name rather than page plus type. The same
        // name therefore appears on several pages, and only the page key and codes tell them
        // apart. For example, show_008 and show_014 are both "theme", one on live_video_ready with
        // 550/2003004 and one on live_video_room with 551/2003001.
        EventTracker.register("show_008", 1, "show", "live_video_ready", "theme", "550", "2003004")
        EventTracker.register("show_009", 1, "show", "live_video_ready", "special_effects", "550", "2003004")
        EventTracker.register("show_010", 1, "show", "live_voice_ready", "special_effects", "530", "2003005")
        EventTracker.register("show_011", 1, "show", "live_voice_ready", "theme", "530", "2003005")
        EventTracker.register("show_012", 1, "show", "live_voice_ready", "background_map", "530", "2003005")
        EventTracker.register("show_013", 1, "show", "live_video_room", "special_effects", "551", "2003001")
        EventTracker.register("show_014", 1, "show", "live_video_room", "theme", "551", "2003001")
        EventTracker.register("show_015", 1, "show", "live_voice_room", "special_effects", "531", "2003002")
        EventTracker.register("show_016", 1, "show", "live_voice_room", "theme", "531", "2003002")
        // This notice_bar row passes 1101/2001, while the notice_bar click rows further down pass
        // 1102/2010002. Code pairs are written into each row rather than looked up from the page
        // key, so the same page can carry different pairs.
        EventTracker.register("show_017", 1, "show", "notice_bar", "online_message", "1101", "2001")

        // popdisplay rows give the overlay label through the named popPage argument and set no
        // element fields. Every row in this function fills both codes.
        EventTracker.register("popdisplay_017", 1, "popdisplay", "live_room_audience", "leave_follow_guide_pop", "500", "2003003", popPage = "离开直播间弹窗")
        // This is the only popdisplay row for live_room_audience. Its codes 500/2003003 match
        // quit_030, so the audience page keeps the same pair across event types.
        EventTracker.register("popdisplay_018", 1, "popdisplay", "live_video_ready", "live_tag_pop", "550", "2003004", popPage = "标签浮层")
        EventTracker.register("popdisplay_019", 1, "popdisplay", "live_video_ready", "live_filter_beauty_pop", "550", "2003004", popPage = "美颜滤镜浮层")
        EventTracker.register("popdisplay_020", 1, "popdisplay", "live_video_ready", "live_theme_pop", "550", "2003004", popPage = "主题浮层")
        EventTracker.register("popdisplay_021", 1, "popdisplay", "live_voice_ready", "live_tag_pop", "530", "2003005", popPage = "标签浮层")
        EventTracker.register("popdisplay_022", 1, "popdisplay", "live_voice_ready", "live_change_voice_pop", "530", "2003005", popPage = "变声浮层")
        EventTracker.register("popdisplay_023", 1, "popdisplay", "live_voice_ready", "live_theme_pop", "530", "2003005", popPage = "主题浮层")
        EventTracker.register("popdisplay_024", 1, "popdisplay", "live_voice_ready", "live_bgm_pop", "530", "2003005", popPage = "bgm浮层")
        EventTracker.register("popdisplay_025", 1, "popdisplay", "live_voice_ready", "live_background_pop", "530", "2003005", popPage = "背景图浮层")
        EventTracker.register("popdisplay_026", 1, "popdisplay", "live_voice_ready", "live_background_manager_pop", "530", "2003005", popPage = "背景图管理浮层")
        // From here on, the two anchor rooms use the page keys live_room__video_anchor and
        // live_room_vioce_anchor, spelled exactly as written. They carry the pairs 551/2003001 and
        // 531/2003002, the same ones the display and show rows use with live_video_room and
        // live_voice_room. Only the page string differs, and changing its spelling changes the
        // page key that is reported.
        EventTracker.register("popdisplay_027", 1, "popdisplay", "live_room__video_anchor", "live_room_close_pop", "551", "2003001", popPage = "关闭直播弹窗")
        // The overlay label comes from each row, not from the event name. live_theme_pop has the
        // label 主题浮层 on the ready pages (popdisplay_020, popdisplay_023) but 特效选择浮层 here and in
        // popdisplay_034.
        EventTracker.register("popdisplay_028", 1, "popdisplay", "live_room__video_anchor", "live_theme_pop", "551", "2003001", popPage = "特效选择浮层")
        EventTracker.register("popdisplay_029", 1, "popdisplay", "live_room__video_anchor", "live_filter_beauty_pop", "551", "2003001", popPage = "美颜选择浮层")
        EventTracker.register("popdisplay_030", 1, "popdisplay", "live_room__video_anchor", "live_bgm_pop", "551", "2003001", popPage = "bgm选择浮层")
        EventTracker.register("popdisplay_031", 1, "popdisplay", "live_room__video_anchor", "live_change_voice_pop", "551", "2003001", popPage = "变声选择浮层")
        EventTracker.register("popdisplay_032", 1, "popdisplay", "live_room__video_anchor", "live_share_pop", "551", "2003001", popPage = "分享浮层")
        // The voice anchor overlays repeat the video anchor set, except that 背景图选择浮层
        // (popdisplay_035) takes the place of the beauty overlay. Each label is still written in
        // full in its own row.
        EventTracker.register("popdisplay_033", 1, "popdisplay", "live_room_vioce_anchor", "live_room_close_pop", "531", "2003002", popPage = "关闭直播弹窗")
        EventTracker.register("popdisplay_034", 1, "popdisplay", "live_room_vioce_anchor", "live_theme_pop", "531", "2003002", popPage = "特效选择浮层")
        EventTracker.register("popdisplay_035", 1, "popdisplay", "live_room_vioce_anchor", "live_background_pop", "531", "2003002", popPage = "背景图选择浮层")
        EventTracker.register("popdisplay_036", 1, "popdisplay", "live_room_vioce_anchor", "live_bgm_pop", "531", "2003002", popPage = "bgm选择浮层")
        EventTracker.register("popdisplay_037", 1, "popdisplay", "live_room_vioce_anchor", "live_change_voice_pop", "531", "2003002", popPage = "变声选择浮层")

        // Popclick rows pass elementId, elementType and popPage as named arguments, so their order
        // in the call does not matter. Each popPage string repeats one used by a popdisplay row on
        // the same page. For example, popclick_050 and popdisplay_018 both carry 标签浮层 on
        // live_video_ready. If you edit one label without the other, the two rows no longer share
        // a label.
        EventTracker.register("popclick_050", 1, "popclick", "live_video_ready", "live_select_tag", "550", "2003004", elementId = "标签", elementType = "选中", popPage = "标签浮层")
        EventTracker.register("popclick_051", 1, "popclick", "live_video_ready", "live_change_tag", "550", "2003004", elementId = "换一换", elementType = "切换", popPage = "标签浮层")
        EventTracker.register("popclick_052", 1, "popclick", "live_video_ready", "live_delete_tag", "550", "2003004", elementId = "已选标签", elementType = "互动", popPage = "标签浮层")
        EventTracker.register("popclick_053", 1, "popclick", "live_video_ready", "live_confirm_tag", "550", "2003004", elementId = "保存", elementType = "互动", popPage = "标签浮层")
        EventTracker.register("popclick_054", 1, "popclick", "live_video_ready", "live_adjust_beauty", "550", "2003004", elementId = "美颜美白效果", elementType = "互动", popPage = "美颜滤镜浮层")
        // elementType is chosen per row, so the same element can be typed differently. "tab" is 切换
        // here, but 选中 in popclick_058 on the theme overlay of the same page.
        EventTracker.register("popclick_055", 1, "popclick", "live_video_ready", "live_filter_beauty_tab", "550", "2003004", elementId = "tab", elementType = "切换", popPage = "美颜滤镜浮层")
        EventTracker.register("popclick_056", 1, "popclick", "live_video_ready", "live_select_filter", "550", "2003004", elementId = "滤镜", elementType = "选中", popPage = "美颜滤镜浮层")
        EventTracker.register("popclick_057", 1, "popclick", "live_video_ready", "live_select_theme", "550", "2003004", elementId = "主题", elementType = "选中", popPage = "主题浮层")
        EventTracker.register("popclick_058", 1, "popclick", "live_video_ready", "live_theme_tab", "550", "2003004", elementId = "tab", elementType = "选中", popPage = "主题浮层")
        EventTracker.register("popclick_059", 1, "popclick", "live_video_ready", "live_select_svga", "550", "2003004", elementId = "特效", elementType = "选中", popPage = "主题浮层")
        // The voice ready rows repeat the tag-overlay group of popclick_050 to popclick_053. Only
        // the page key and the codes change, to 530/2003005, and the event names and labels stay
        // the same.
        EventTracker.register("popclick_060", 1, "popclick", "live_voice_ready", "live_select_tag", "530", "2003005", elementId = "标签", elementType = "选中", popPage = "标签浮层")
        EventTracker.register("popclick_061", 1, "popclick", "live_voice_ready", "live_change_tag", "530", "2003005", elementId = "换一换", elementType = "切换", popPage = "标签浮层")
        EventTracker.register("popclick_062", 1, "popclick", "live_voice_ready", "live_delete_tag", "530", "2003005", elementId = "已选标签", elementType = "互动", popPage = "标签浮层")
        EventTracker.register("popclick_063", 1, "popclick", "live_voice_ready", "live_confirm_tag", "530", "2003005", elementId = "保存", elementType = "互动", popPage = "标签浮层")
        EventTracker.register("popclick_064", 1, "popclick", "live_voice_ready", "live_select_change_voice", "530", "2003005", elementId = "变声效果", elementType = "选中", popPage = "变声浮层")
        EventTracker.register("popclick_065", 1, "popclick", "live_voice_ready", "live_select_theme", "530", "2003005", elementId = "主题", elementType = "选中", popPage = "主题浮层")
        EventTracker.register("popclick_066", 1, "popclick", "live_voice_ready", "live_theme_tab", "530", "2003005", elementId = "tab", elementType = "选中", popPage = "主题浮层")
        EventTracker.register("popclick_067", 1, "popclick", "live_voice_ready", "live_select_svga", "530", "2003005", elementId = "特效", elementType = "选中", popPage = "主题浮层")
        // The bgm, background and background-manager overlays appear only on live_voice_ready
        // among the ready pages. Their event names (live_adjust_bgm, live_select_bgm,
        // live_select_background) recur later on the anchor pages with the anchor codes.
        EventTracker.register("popclick_068", 1, "popclick", "live_voice_ready", "live_adjust_bgm", "530", "2003005", elementId = "声音效果", elementType = "互动", popPage = "bgm浮层")
        EventTracker.register("popclick_069", 1, "popclick", "live_voice_ready", "live_select_bgm", "530", "2003005", elementId = "bgm", elementType = "选中", popPage = "bgm浮层")
        EventTracker.register("popclick_070", 1, "popclick", "live_voice_ready", "live_select_background", "530", "2003005", elementId = "背景图", elementType = "选中", popPage = "背景图浮层")
        EventTracker.register("popclick_071", 1, "popclick", "live_voice_ready", "live_upload_background", "530", "2003005", elementId = "自定义", elementType = "跳转", popPage = "背景图浮层")
        EventTracker.register("popclick_072", 1, "popclick", "live_voice_ready", "live_manage_background", "530", "2003005", elementId = "管理", elementType = "切换", popPage = "背景图浮层")
        // Rows popclick_073 to popclick_075 carry popPage 背景图管理浮层, the label that popdisplay_026
        // registers. popclick_072 sits on 背景图浮层 with the event name live_manage_background.
        EventTracker.register("popclick_073", 1, "popclick", "live_voice_ready", "live_delete_background", "530", "2003005", elementId = "删除自定义背景图", elementType = "互动", popPage = "背景图管理浮层")
        EventTracker.register("popclick_074", 1, "popclick", "live_voice_ready", "live_save_background", "530", "2003005", elementId = "保存", elementType = "互动", popPage = "背景图管理浮层")
        EventTracker.register("popclick_075", 1, "popclick", "live_voice_ready", "live_manage_background_quit", "530", "2003005", elementId = "返回", elementType = "切换", popPage = "背景图管理浮层")
        // The two close-dialog rows share popPage 关闭直播弹窗 with popdisplay_027. Their elementType
        // values differ, 关闭 for 退出直播 and 互动 for 继续直播, and each is written per row.
        EventTracker.register("popclick_076", 1, "popclick", "live_room__video_anchor", "live_room_close", "551", "2003001", elementId = "退出直播", elementType = "关闭", popPage = "关闭直播弹窗")
        EventTracker.register("popclick_077", 1, "popclick", "live_room__video_anchor", "live_room_continue", "551", "2003001", elementId = "继续直播", elementType = "互动", popPage = "关闭直播弹窗")
        EventTracker.register("popclick_078", 1, "popclick", "live_room__video_anchor", "live_select_theme", "551", "2003001", elementId = "主题", elementType = "选中", popPage = "特效选择浮层")
        EventTracker.register("popclick_079", 1, "popclick", "live_room__video_anchor", "live_theme_tab", "551", "2003001", elementId = "tab", elementType = "切换", popPage = "特效选择浮层")
        EventTracker.register("popclick_080", 1, "popclick", "live_room__video_anchor", "live_select_svga", "551", "2003001", elementId = "特效", elementType = "选中", popPage = "特效选择浮层")
        EventTracker.register("popclick_081", 1, "popclick", "live_room__video_anchor", "live_adjust_beauty", "551", "2003001", elementId = "美颜美白效果", elementType = "互动", popPage = "美颜选择浮层")
        EventTracker.register("popclick_082", 1, "popclick", "live_room__video_anchor", "live_filter_beauty_tab", "551", "2003001", elementId = "tab", elementType = "切换", popPage = "美颜选择浮层")
        EventTracker.register("popclick_083", 1, "popclick", "live_room__video_anchor", "live_select_filter", "551", "2003001", elementId = "滤镜", elementType = "选中", popPage = "美颜选择浮层")
        EventTracker.register("popclick_084", 1, "popclick", "live_room__video_anchor", "live_adjust_bgm", "551", "2003001", elementId = "声音效果", elementType = "互动", popPage = "bgm选择浮层")
        EventTracker.register("popclick_085", 1, "popclick", "live_room__video_anchor", "live_select_bgm", "551", "2003001", elementId = "bgm", elementType = "选中", popPage = "bgm选择浮层")
        EventTracker.register("popclick_086", 1, "popclick", "live_room__video_anchor", "live_select_change_voice", "551", "2003001", elementId = "变声效果", elementType = "选中", popPage = "变声选择浮层")
        // share_channel is used both here as a popclick on 分享浮层 and as a plain click on the ready
        // pages (click_040, click_050). The event type and the presence of popPage are what
        // separate the registrations.
        EventTracker.register("popclick_087", 1, "popclick", "live_room__video_anchor", "share_channel", "551", "2003001", elementId = "外部渠道icon", elementType = "互动", popPage = "分享浮层")
        EventTracker.register("popclick_088", 1, "popclick", "live_room_vioce_anchor", "live_room_close", "531", "2003002", elementId = "退出直播", elementType = "关闭", popPage = "关闭直播弹窗")
        EventTracker.register("popclick_089", 1, "popclick", "live_room_vioce_anchor", "live_room_continue", "531", "2003002", elementId = "继续直播", elementType = "互动", popPage = "关闭直播弹窗")
        EventTracker.register("popclick_090", 1, "popclick", "live_room_vioce_anchor", "live_select_theme", "531", "2003002", elementId = "主题", elementType = "选中", popPage = "特效选择浮层")
        EventTracker.register("popclick_091", 1, "popclick", "live_room_vioce_anchor", "live_theme_tab", "531", "2003002", elementId = "tab", elementType = "切换", popPage = "特效选择浮层")
        EventTracker.register("popclick_092", 1, "popclick", "live_room_vioce_anchor", "live_select_svga", "531", "2003002", elementId = "特效", elementType = "选中", popPage = "特效选择浮层")
        EventTracker.register("popclick_093", 1, "popclick", "live_room_vioce_anchor", "live_select_background", "531", "2003002", elementId = "背景图", elementType = "选中", popPage = "背景图选择浮层")
        EventTracker.register("popclick_094", 1, "popclick", "live_room_vioce_anchor", "live_adjust_bgm", "531", "2003002", elementId = "声音效果", elementType = "互动", popPage = "bgm选择浮层")
        EventTracker.register("popclick_095", 1, "popclick", "live_room_vioce_anchor", "live_select_bgm", "531", "2003002", elementId = "bgm", elementType = "选中", popPage = "bgm选择浮层")
        EventTracker.register("popclick_096", 1, "popclick", "live_room_vioce_anchor", "live_select_change_voice", "531", "2003002", elementId = "变声效果", elementType = "选中", popPage = "变声选择浮层")
        // This row carries popPage 分享浮层 on live_room_vioce_anchor. Among the popdisplay rows, only
        // popdisplay_032 (on live_room__video_anchor) registers that label.
        EventTracker.register("popclick_097", 1, "popclick", "live_room_vioce_anchor", "share_channel", "531", "2003002", elementId = "外部渠道icon", elementType = "互动", popPage = "分享浮层")

        // Click rows pass the element label and element type positionally, as the eighth and ninth
        // arguments, with no popPage. Their order must follow register's parameter order.
        // click_039, for example, passes "封面" and then "跳转". Swapping the two strings swaps the
        // values recorded.
        EventTracker.register("click_039", 1, "click", "live_video_ready", "select_cover", "550", "2003004", "封面", "跳转")
        EventTracker.register("click_040", 1, "click", "live_video_ready", "share_channel", "550", "2003004", "外部渠道icon", "选中")
        EventTracker.register("click_041", 1, "click", "live_video_ready", "live_title", "550", "2003004", "标题输入框", "选中")
        EventTracker.register("click_042", 1, "click", "live_video_ready", "live_tag", "550", "2003004", "标签", "选中")
        EventTracker.register("click_043", 1, "click", "live_video_ready", "live_filter_beauty", "550", "2003004", "美颜滤镜", "选中")
        EventTracker.register("click_044", 1, "click", "live_video_ready", "live_theme", "550", "2003004", "主题", "选中")
        EventTracker.register("click_045", 1, "click", "live_video_ready", "live_start", "550", "2003004", "开启直播", "跳转")
        EventTracker.register("click_046", 1, "click", "live_video_ready", "live_change_camera", "550", "2003004", "切换摄像头", "切换")
        // live_change_lighr is the exact event name string, and click_060 uses it too. The name is
        // not checked here, so any renaming has to keep both rows in line with whatever reads
        // these names.
        EventTracker.register("click_047", 1, "click", "live_video_ready", "live_change_lighr", "550", "2003004", "闪光灯开关", "切换")
        EventTracker.register("click_048", 1, "click", "live_video_ready", "close", "550", "2003004", "关闭", "关闭")
        EventTracker.register("click_049", 1, "click", "live_voice_ready", "select_cover", "530", "2003005", "封面", "跳转")
        EventTracker.register("click_050", 1, "click", "live_voice_ready", "share_channel", "530", "2003005", "外部渠道icon", "选中")
        EventTracker.register("click_051", 1, "click", "live_voice_ready", "live_title", "530", "2003005", "标题输入框", "选中")
        EventTracker.register("click_052", 1, "click", "live_voice_ready", "live_tag", "530", "2003005", "标签", "选中")
        EventTracker.register("click_053", 1, "click", "live_voice_ready", "live_change_voice", "530", "2003005", "变声", "选中")
        EventTracker.register("click_054", 1, "click", "live_voice_ready", "live_theme", "530", "2003005", "主题", "选中")
        EventTracker.register("click_055", 1, "click", "live_voice_ready", "live_bgm", "530", "2003005", "bgm", "选中")
        EventTracker.register("click_056", 1, "click", "live_voice_ready", "live_background", "530", "2003005", "背景图", "选中")
        EventTracker.register("click_057", 1, "click", "live_voice_ready", "live_start", "530", "2003005", "开启直播", "跳转")
        // The element label and type are set per row. This close row passes "关闭" with type "跳转",
        // while click_048 on live_video_ready passes "关闭" with type "关闭", as click_061 does on the
        // video anchor.
        EventTracker.register("click_058", 1, "click", "live_voice_ready", "close", "530", "2003005", "关闭", "跳转")
        // The video anchor click rows reuse the ready page event names (live_change_camera,
        // live_theme, live_filter_beauty), but their element labels can differ. live_theme here is
        // labelled 特效, while on live_video_ready it is labelled 主题.
        EventTracker.register("click_059", 1, "click", "live_room__video_anchor", "live_change_camera", "551", "2003001", "切换摄像头", "切换")
        EventTracker.register("click_060", 1, "click", "live_room__video_anchor", "live_change_lighr", "551", "2003001", "闪光灯开关", "切换")
        EventTracker.register("click_061", 1, "click", "live_room__video_anchor", "close", "551", "2003001", "关闭", "关闭")
        EventTracker.register("click_062", 1, "click", "live_room__video_anchor", "live_theme", "551", "2003001", "特效", "选中")
        EventTracker.register("click_063", 1, "click", "live_room__video_anchor", "live_filter_beauty", "551", "2003001", "美颜", "选中")
        EventTracker.register("click_064", 1, "click", "live_room__video_anchor", "live_bgm", "551", "2003001", "bgm", "选中")
        EventTracker.register("click_065", 1, "click", "live_room__video_anchor", "live_change_voice", "551", "2003001", "变声", "选中")
        EventTracker.register("click_066", 1, "click", "live_room__video_anchor", "live_share", "551", "2003001", "分享", "互动")
        // Like click_058, the voice anchor close row uses type "跳转". live_share rows on both
        // anchor pages use type "互动".
        EventTracker.register("click_067", 1, "click", "live_room_vioce_anchor", "close", "531", "2003002", "关闭", "跳转")
        EventTracker.register("click_068", 1, "click", "live_room_vioce_anchor", "live_theme", "531", "2003002", "特效", "选中")
        EventTracker.register("click_069", 1, "click", "live_room_vioce_anchor", "live_background", "531", "2003002", "背景图", "选中")
        EventTracker.register("click_070", 1, "click", "live_room_vioce_anchor", "live_bgm", "531", "2003002", "bgm", "选中")
        EventTracker.register("click_071", 1, "click", "live_room_vioce_anchor", "live_change_voice", "531", "2003002", "变声", "选中")
        EventTracker.register("click_072", 1, "click", "live_room_vioce_anchor", "live_share", "531", "2003002", "分享", "互动")
        // The notice_bar click rows share 1102/2010002, which differs from show_017's 1101/2001.
        // Ids are not contiguous: click_124 follows click_073, so the next free id cannot be
        // worked out from neighbouring rows.
        EventTracker.register("click_073", 1, "click", "notice_bar", "online_message", "1102", "2010002", "在线推送消息", "跳转")
        EventTracker.register("click_124", 1, "click", "notice_bar", "offline_message", "1102", "2010002", "离线推送消息", "跳转")

        // Every share row passes "live_room" as its event name. Only the page key and codes
        // separate them: two ready pages (550/2003004, 530/2003005) and two anchor pages
        // (551/2003001, 531/2003002). None of them passes element or overlay labels.
        EventTracker.register("share_006", 1, "share", "live_video_ready", "live_room", "550", "2003004")
        EventTracker.register("share_007", 1, "share", "live_voice_ready", "live_room", "530", "2003005")
        EventTracker.register("share_008", 1, "share", "live_room__video_anchor", "live_room", "551", "2003001")
        EventTracker.register("share_009", 1, "share", "live_room_vioce_anchor", "live_room", "531", "2003002")
    }
}
