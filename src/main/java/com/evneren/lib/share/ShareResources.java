package com.evneren.lib.share;

public final class ShareResources {

    /**
     * 分享相关的Layout
     */
    public static final class ShareLayouts {
        public static final int share_activity;

        static {
            share_activity = 2131493075;
        }
    }

    /**
     * 分享相关的View ID
     */
    public static final class ShareViewIds {
        public static final int clpb_loading;
        public static final int tv_loading;

        static {
            clpb_loading = 2131296566;
            tv_loading = 2131297560;
        }
    }

    /**
     * 分享相关的错误文本字符串ID
     */
    public static final class ShareErrorCodes {
        public static final int share_error_no_install_client;

        public static final int share_error_no_permission = 2131755361;
        public static final int share_error_platform_unsupported = 2131755362;

        static {
            share_error_no_install_client = 2131755360;
        }
    }
}
