/*
 * Re-exports the app's share layout, the loading view ids and the share error string ids from the
 * generated R class. Each nested class groups one kind of resource under share-specific names, and
 * its constants are assigned when that class is initialized, either in a static block or inline.
 */
package com.evneren.lib.share;

public final class ShareResources {

    /**
     * 分享相关的Layout
     */
    public static final class ShareLayouts {
        public static final int share_activity;

        static {
            share_activity = com.evneren.flash.R.layout.share_activity;
        }
    }

    /**
     * 分享相关的View ID
     */
    public static final class ShareViewIds {
        public static final int clpb_loading;
        public static final int tv_loading;

        static {
            clpb_loading = com.evneren.flash.R.id.clpb_loading;
            tv_loading = com.evneren.flash.R.id.tv_loading;
        }
    }

    /**
     * 分享相关的错误文本字符串ID
     */
    public static final class ShareErrorCodes {
        public static final int share_error_no_install_client;

        public static final int share_error_no_permission = com.evneren.flash.R.string.share_error_no_permission;
        public static final int share_error_platform_unsupported = com.evneren.flash.R.string.share_error_platform_unsupported;

        static {
            share_error_no_install_client = com.evneren.flash.R.string.share_error_no_install_client;
        }
    }
}
