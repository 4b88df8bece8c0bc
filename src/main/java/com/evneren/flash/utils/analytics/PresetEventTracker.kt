/*
 * Registers a fixed catalogue of analytics events with EventTracker in one pass, one register call
 * per event. Every call passes an event id, the integer 1, an action type, a page name, an element
 * name, a page code and a second code string, which is empty for many pages. Click entries add an
 * element label and an interaction kind such as 选中, 跳转, 互动 or 关闭. popdisplay and popclick entries
 * add a popup title too, and popdisplay leaves the label and kind empty. The registered ids
 * include click_125 through click_134, while UriDispatcher sends click_073 and click_124 through
 * BiUtil.
 */
package com.evneren.flash.utils.analytics

/**
 * Argument count depends on the action type. slide, start, display and quit entries take seven
 * values, click entries take nine, and popup entries take ten. In this table each page name always
 * comes with one page code, for example draw with 201, personal_space_master with 300,
 * personal_space_master_more with 301, profile with 104 and feed_rec with 001. A new entry for an
 * existing page should reuse that code. Event ids appear once each here, so a new entry needs an
 * id not already in the list.
 */
object PresetEventTracker {

    // 注册有固定事件ID的埋点
    fun trackPresetEvents() {

        // slide_001,绘制页向左滑动
        EventTracker.register(
            "slide_001",
            1,
            "slide",
            "draw",
            "left",
            "201",
            "2002"
        )

        // slide_002,绘制页向右滑动
        EventTracker.register(
            "slide_002",
            1,
            "slide",
            "draw",
            "right",
            "201",
            "2002"
        )

        // click_074,分区-选中
        EventTracker.register(
            "click_074",
            1,
            "click",
            "release",
            "partition",
            "460",
            "2001002004",
            "分区",
            "选中"
        )
        // click_075,展开描述-互动
        EventTracker.register(
            "click_075",
            1,
            "click",
            "draw",
            "unfold",
            "201",
            "2002",
            "展开描述",
            "互动"
        )

        // global全局埋点
        EventTracker.register(
            "global_001",
            1,
            "start",
            "global",
            "all",
            "0",
            ""
        )

        // 登录验证页打点(disp_032,quit_032)
        EventTracker.register(
            "disp_032",
            1,
            "display",
            "login_veryfi",
            "login_veryfi_display",
            "103",
            ""
        )

        // Forms a pair with disp_032. It uses the same page name login_veryfi and page code 103
        // but the quit action, and its element name is the display element with _quit appended.
        EventTracker.register(
            "quit_032",
            1,
            "quit",
            "login_veryfi",
            "login_veryfi_display_quit",
            "103",
            ""
        )

        // click_076,个人空间页,表态挑战活动获奖
        EventTracker.register(
            "click_076",
            1,
            "click",
            "personal_space_master",
            "stand_reward",
            "300",
            "",
            "表态挑战活动获奖",
            "跳转"
        )
        // click_077,个人空间页,作品发布激励收益按钮
        EventTracker.register(
            "click_077",
            1,
            "click",
            "personal_space_master",
            "urge_release_reward",
            "300",
            "",
            "发布作品激励收益",
            "跳转"
        )

        // click_078,个人空间页,我的个人钱包
        EventTracker.register(
            "click_078",
            1,
            "click",
            "personal_space_master",
            "wallet",
            "300",
            "",
            "我的钱包",
            "跳转"
        )

        // click_079,个人空间页,充值
        EventTracker.register(
            "click_079",
            1,
            "click",
            "personal_space_master",
            "recharge",
            "300",
            "",
            "充值",
            "互动"
        )
        // click_080,钻石明细页,青柠提现
        EventTracker.register(
            "click_080",
            1,
            "click",
            "diamond_detail",
            "withdraw",
            "314",
            "",
            "青柠提现",
            "跳转"
        )
        // click_081,金币明细页,充值
        EventTracker.register(
            "click_081",
            1,
            "click",
            "gold_detail",
            "recharge",
            "315",
            "",
            "充值",
            "互动"
        )
        // click_082,青柠明细页,彩钻提现
        EventTracker.register(
            "click_082",
            1,
            "click",
            "lime_detail",
            "withdraw",
            "316",
            "",
            "彩钻提现",
            "跳转"
        )

        // click_083,个人空间页,我的内容
        EventTracker.register(
            "click_083",
            1,
            "click",
            "personal_space_master",
            "content",
            "300",
            "",
            "内容",
            "跳转"
        )

        // click_084,个人空间页,用户头像
        EventTracker.register(
            "click_084",
            1,
            "click",
            "personal_space_master",
            "user_headportrait",
            "300",
            "",
            "头像",
            "跳转"
        )
        // click_085,用户编辑页,头像
        EventTracker.register(
            "click_085",
            1,
            "click",
            "profile",
            "user_headportrait",
            "104",
            "",
            "头像",
            "跳转"
        )
        // click_086,用户编辑页,昵称栏
        EventTracker.register(
            "click_086",
            1,
            "click",
            "profile",
            "user_name",
            "104",
            "",
            "昵称栏",
            "选中"
        )
        // click_087,用户编辑页,性别栏
        EventTracker.register(
            "click_087",
            1,
            "click",
            "profile",
            "user_sex",
            "104",
            "",
            "性别栏",
            "选中"
        )
        // click_088,用户编辑页,年龄栏
        EventTracker.register(
            "click_088",
            1,
            "click",
            "profile",
            "user_age",
            "104",
            "",
            "年龄栏",
            "选中"
        )
        // click_089,用户编辑页,地区栏
        EventTracker.register(
            "click_089",
            1,
            "click",
            "profile",
            "user_area",
            "104",
            "",
            "地区栏",
            "选中"
        )
        // click_090,用户编辑页,保存
        EventTracker.register(
            "click_090",
            1,
            "click",
            "profile",
            "save",
            "104",
            "",
            "保存",
            "跳转"
        )
        // click_091,用户编辑页,取消编辑
        EventTracker.register(
            "click_091",
            1,
            "click",
            "profile",
            "cancel",
            "104",
            "",
            "取消",
            "跳转"
        )
        // click_092,选择兴趣页,标签
        EventTracker.register(
            "click_092",
            1,
            "click",
            "interest",
            "label",
            "105",
            "",
            "推荐标签",
            "选中"
        )
        // click_093,选择兴趣页,保存
        EventTracker.register(
            "click_093",
            1,
            "click",
            "interest",
            "save",
            "105",
            "",
            "保存",
            "跳转"
        )
        // click_094,选择兴趣页,取消
        EventTracker.register(
            "click_094",
            1,
            "click",
            "interest",
            "cancel",
            "105",
            "",
            "取消",
            "跳转"
        )

        // click_095,个人空间页,用户编辑
        EventTracker.register(
            "click_095",
            1,
            "click",
            "personal_space_master",
            "user_profile",
            "300",
            "",
            "编辑",
            "跳转"
        )
        // click_096,个人空间页,昵称内容
        EventTracker.register(
            "click_096",
            1,
            "click",
            "personal_space_master",
            "nickname",
            "300",
            "",
            "昵称",
            "跳转"
        )

        // click_097,个人空间页,个性签名内容
        EventTracker.register(
            "click_097",
            1,
            "click",
            "personal_space_master",
            "autograph",
            "300",
            "",
            "个性签名",
            "跳转"
        )

        // click_098,个人空间页,兴趣标签
        EventTracker.register(
            "click_098",
            1,
            "click",
            "personal_space_master",
            "user_interest",
            "300",
            "",
            "兴趣标签",
            "跳转"
        )

        // click_099,个人空间页,发布
        EventTracker.register(
            "click_099",
            1,
            "click",
            "personal_space_master",
            "release",
            "300",
            "",
            "发布",
            "跳转"
        )

        // click_100,个人空间页,banner
        EventTracker.register(
            "click_100",
            1,
            "click",
            "personal_space_master",
            "banner",
            "300",
            "",
            "banner",
            "跳转"
        )

        // click_101,个人空间页,更多按钮
        EventTracker.register(
            "click_101",
            1,
            "click",
            "personal_space_master",
            "morre",
            "300",
            "",
            "更多",
            "跳转"
        )

        // click_102,个人空间页,关注
        EventTracker.register(
            "click_102",
            1,
            "click",
            "personal_space_master",
            "follow_num",
            "300",
            "",
            "关注",
            "跳转"
        )

        // click_103,个人空间页,粉丝
        EventTracker.register(
            "click_103",
            1,
            "click",
            "personal_space_master",
            "fan_num",
            "300",
            "",
            "粉丝",
            "跳转"
        )

        // click_104,个人空间页,作品tab
        EventTracker.register(
            "click_104",
            1,
            "click",
            "personal_space_master",
            "work_tab",
            "300",
            "",
            "作品tab",
            "选中"
        )

        // click_105,个人空间页,喜欢tab
        EventTracker.register(
            "click_105",
            1,
            "click",
            "personal_space_master",
            "lemon_tab",
            "300",
            "",
            "喜欢tab",
            "选中"
        )

        // click_106,用户更多页,内容认领功能
        EventTracker.register(
            "click_106",
            1,
            "click",
            "personal_space_master_more",
            "work_recognition_function",
            "301",
            "",
            "内容认领",
            "跳转"
        )

        // click_107,用户更多页,立即身份认证
        EventTracker.register(
            "click_107",
            1,
            "click",
            "personal_space_master_more",
            "certification",
            "301",
            "",
            "立即身份认证",
            "跳转"
        )

        // click_108,用户更多页,清理缓存
        EventTracker.register(
            "click_108",
            1,
            "click",
            "personal_space_master_more",
            "clearcache",
            "301",
            "",
            "清理缓存",
            "互动"
        )

        // click_109,用户更多页,版本更新
        EventTracker.register(
            "click_109",
            1,
            "click",
            "personal_space_master_more",
            "version_update",
            "301",
            "",
            "版本更新",
            "互动"
        )

        // click_110,用户更多页,建议反馈
        EventTracker.register(
            "click_110",
            1,
            "click",
            "personal_space_master_more",
            "suggestion",
            "301",
            "",
            "建议反馈",
            "跳转"
        )

        // click_111,建议反馈页,提交反馈
        EventTracker.register(
            "click_111",
            1,
            "click",
            "suggest",
            "submit",
            "106",
            "",
            "提交反馈",
            "跳转"
        )

        // click_112,用户更多页,分享APP
        EventTracker.register(
            "click_112",
            1,
            "click",
            "personal_space_master_more",
            "share_app",
            "301",
            "",
            "分享app",
            "跳转"
        )

        // click_113,用户更多页,关于
        EventTracker.register(
            "click_113",
            1,
            "click",
            "personal_space_master_more",
            "about",
            "301",
            "",
            "关于",
            "跳转"
        )

        // click_114,用户更多页,退出登陆
        EventTracker.register(
            "click_114",
            1,
            "click",
            "personal_space_master_more",
            "unlogin",
            "301",
            "",
            "退出登录",
            "互动"
        )

        // click_115,个人空间(访客视角)页,内容
        EventTracker.register(
            "click_115",
            1,
            "click",
            "personal_space_guest",
            "content",
            "350",
            "",
            "内容",
            "跳转"
        )

        // click_116,个人空间(访客视角)页,关注
        EventTracker.register(
            "click_116",
            1,
            "click",
            "personal_space_guest",
            "follow_num",
            "350",
            "",
            "关注",
            "跳转"
        )

        // click_117,个人空间(访客视角)页,粉丝
        EventTracker.register(
            "click_117",
            1,
            "click",
            "personal_space_guest",
            "fan_num",
            "350",
            "",
            "粉丝",
            "跳转"
        )

        // click_118,个人空间(访客视角)页,关注按钮
        EventTracker.register(
            "click_118",
            1,
            "click",
            "personal_space_guest",
            "follow",
            "350",
            "",
            "关注",
            "互动"
        )

        // click_119,个人空间(访客视角)页,取消关注按钮
        EventTracker.register(
            "click_119",
            1,
            "click",
            "personal_space_guest",
            "unfollow",
            "350",
            "",
            "取消关注",
            "互动"
        )

        // click_120,关注列表(个人设置),关注
        EventTracker.register(
            "click_120",
            1,
            "click",
            "personal_space_master_flist",
            "follow",
            "304",
            "",
            "关注",
            "互动"
        )

        // click_121,关注列表(个人设置),取消关注
        EventTracker.register(
            "click_121",
            1,
            "click",
            "personal_space_master_flist",
            "unfollow",
            "304",
            "",
            "取消关注",
            "互动"
        )

        // click_122,关注列表(个人设置),切换tab
        EventTracker.register(
            "click_122",
            1,
            "click",
            "personal_space_master_flist",
            "tab",
            "304",
            "",
            "tab",
            "选中"
        )

        // click_123,预算明细页,切换tab
        EventTracker.register(
            "click_123",
            1,
            "click",
            "budget_detailed",
            "tab",
            "310",
            "",
            "tab",
            "选中"
        )

        // popdisplay_038,表态活动获奖弹窗
        EventTracker.register(
            "popdisplay_038",
            1,
            "popdisplay",
            "feed_rec",
            "stand_award",
            "001",
            "2001",
            "",
            "",
            "表态活动获奖弹窗"
        )

        // popclick_101,立即查看
        EventTracker.register(
            "popclick_101",
            1,
            "popclick",
            "feed_rec",
            "stand_award_check",
            "001",
            "2001",
            "立即查看",
            "跳转",
            "表态活动获奖弹窗"
        )

        // popclick_102,关闭
        EventTracker.register(
            "popclick_102",
            1,
            "popclick",
            "feed_rec",
            "stand_award_shut",
            "001",
            "2001",
            "关闭",
            "关闭",
            "表态活动获奖弹窗"
        )

        // 绑定手机号页、授权页打点
        EventTracker.register(
            "disp_033",
            1,
            "display",
            "bind_phone",
            "bind_phone_display",
            "103",
            ""
        )
        // Registers the display event for the authorization page under app_empower with page code
        // 107. The same code is used by quit_034 and by the click_133 and click_134 button events.
        EventTracker.register(
            "disp_034",
            1,
            "display",
            "app_empower",
            "app_empower_display",
            "107",
            ""
        )
        // Forms a pair with disp_033 on bind_phone with page code 103. Here the element name is
        // bind_phone_quit, not the display element plus _quit as in quit_032.
        EventTracker.register(
            "quit_033",
            1,
            "quit",
            "bind_phone",
            "bind_phone_quit",
            "103",
            ""
        )
        // Forms a pair with disp_034 on app_empower with page code 107. It follows the same naming
        // as quit_033, with app_empower_quit as the element name.
        EventTracker.register(
            "quit_034",
            1,
            "quit",
            "app_empower",
            "app_empower_quit",
            "107",
            ""
        )

        // click_125,删除序列(draw)
        EventTracker.register(
            "click_125",
            1,
            "click",
            "draw",
            "delete_invalid",
            "201",
            "2002",
            "删除",
            "互动"
        )

        // click_126,手机登录-获取验证码
        EventTracker.register(
            "click_126",
            1,
            "click",
            "login",
            "phone_login",
            "103",
            "",
            "获取验证码",
            "互动"
        )
        // click_127,登陆页其他登陆方式
        EventTracker.register(
            "click_127",
            1,
            "click",
            "login",
            "other_login",
            "103",
            "",
            "第三方登录",
            "选中"
        )
        // click_128,登陆页其他第三方登陆渠道号
        EventTracker.register(
            "click_128",
            1,
            "click",
            "login",
            "channel",
            "103",
            "",
            "第三方渠道",
            "选中"
        )
        // click_129,登陆页触漫账号登录引导
        EventTracker.register(
            "click_129",
            1,
            "click",
            "login",
            "chuman_login",
            "103",
            "",
            "触漫账号登录",
            "跳转"
        )
        // click_130,绑定手机号页获取验证码
        EventTracker.register(
            "click_130",
            1,
            "click",
            "bind_phone",
            "phone_login",
            "103",
            "",
            "获取验证码",
            "互动"
        )
        // click_131,个人空间页,触漫账号绑定引导
        EventTracker.register(
            "click_131",
            1,
            "click",
            "personal_space_master",
            "binding_tips",
            "300",
            "",
            "触漫账号绑定引导",
            "跳转"
        )
        // click_132,用户更多页,触漫账号绑定
        EventTracker.register(
            "click_132",
            1,
            "click",
            "personal_space_master_more",
            "chuman_binding",
            "301",
            "",
            "触漫账号绑定",
            "互动"
        )
        // click_133,授权页,关闭
        EventTracker.register(
            "click_133",
            1,
            "click",
            "app_empower",
            "shut",
            "107",
            "",
            "关闭",
            "关闭"
        )
        // click_134,授权页,同意授权
        EventTracker.register(
            "click_134",
            1,
            "click",
            "app_empower",
            "agree_empower",
            "107",
            "",
            "同意授权",
            "跳转"
        )

        // popdisplay_039,活动弹窗
        EventTracker.register(
            "popdisplay_039",
            1,
            "popdisplay",
            "feed_rec",
            "actvity",
            "001",
            "2001003001001",
            "",
            "",
            "活动弹窗"
        )
        // popclick_103,立即查看
        EventTracker.register(
            "popclick_103",
            1,
            "popclick",
            "feed_rec",
            "activity_see",
            "001",
            "2001003001001",
            "立即查看",
            "跳转",
            "活动弹窗"
        )
        // popclick_104,关闭
        EventTracker.register(
            "popclick_104",
            1,
            "popclick",
            "feed_rec",
            "activity_shut",
            "001",
            "2001003001001",
            "关闭",
            "关闭",
            "活动弹窗"
        )
        // popclick_105,弹窗图片
        EventTracker.register(
            "popclick_105",
            1,
            "popclick",
            "feed_rec",
            "activity_picture",
            "001",
            "2001003001001",
            "弹窗图片",
            "跳转",
            "活动弹窗"
        )

    }
}
