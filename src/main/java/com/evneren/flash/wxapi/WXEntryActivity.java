package com.evneren.flash.wxapi;

import com.evneren.lib.share.b.WeChatEntryActivity;

/**
 * The activity WeChat starts with its login and share replies (it must be
 * {@code <applicationId>.wxapi.WXEntryActivity}); the share library's base class does the work.
 */
public class WXEntryActivity extends WeChatEntryActivity {
}
