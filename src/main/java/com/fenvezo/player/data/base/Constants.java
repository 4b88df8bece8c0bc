/*
 * Shared fixed values for the player: scene and asset sizes, dialogue box defaults, animation
 * timings, drawing padding, and the int and string codes for sex and device type. Every field is
 * static final, so nothing here changes at run time.
 */
package com.fenvezo.player.data.base;

public class Constants {

    /**
     * The float scene size of 750 by 1334 matches the int STAND_WIDTH and STAND_HEIGHT below, so
     * ratios computed from either pair agree.
     */
    public static final float MOVIE_WORLD_WIDTH = 750;//生产工具设置场景的宽
    public static final float MOVIE_WORLD_HEIGHT = 1334;//生产工具设置场景的高
    public static final float MOVIE_WORLD_MIN_HEIGHT = 750;//生产工具设置场景的最小高度  至少高度为宽

    public static final int STAND_WIDTH = 750;//素材宽度
    public static final int STAND_HEIGHT = 1334;//素材高度

    /**
     * The float cast forces floating-point division. In ints, 750/1334 gives 0; 750/(float)1334
     * gives about 0.562.
     */
    public static final float STAND_ASPECT_RATIO  = STAND_WIDTH/(float)STAND_HEIGHT;//素材的宽高比

    public static final int CREATION_DIALOGUE_MIN_WIDTH = 100;//最小对话框宽度
    public static final int CREATION_DIALOGUE_MIN_HEIGHT = 80;//最小对话框高度
    public static final int CREATION_DIALOGUE_FONT_LARGE_SIZE = 20;
    public static final int CREATION_DIALOGUE_FONT_MEDIUM_SIZE = 12;
    public static final int CREATION_DIALOGUE_FONT_SMALL_SIZE = 10;
    public static final String CREATION_DIALOGUE_DEFAULT_FONT_FAMILY = "default";
    public static final String CREATION_DIALOGUE_DEFAULT_COLOR = "#000000";
    public static final String CREATION_DIALOGUE_DEFAULT_TEXT = "请输入文字";//默认文本

    public static final int CREATION_BLOCK_WIDTH = 640;//创作块宽度

    public static final int BG_DARK_CURTAIN_DURATION = 1500;//镜头渐入渐出的时长
    public static final int ACTION_ENTER_DURATION = 500;//动作进入时长

    public static final float CREATION_DRAW_PADDING = 8f;//绘图圈padding

    public static final int DIALOGUE_ACTION_ENTER_MIN_DURATION = 300;//对话框进入最小时长
    public static final int DIALOGUE_LEAVE_DELAY = 100;//对话框退场延迟

    public static final int FLASH_TEXT_INTERVAL = 80;//打字机文字出现间隔时间

    public static final int NEXT_ACTION_DELAY = 500;//转移镜头停滞时长

    /** 性别对应的int值 */
    public static final int INT_SEX_WOMEN = 0;
    public static final int INT_SEX_MAN = 1;

    /*设备类型*/
    public static final String DEVICE_ANDROID = "android";
    public static final String DEVICE_IOS = "ios";

}
