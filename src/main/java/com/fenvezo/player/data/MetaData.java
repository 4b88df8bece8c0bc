/*
 * Base for the entity types: it carries a type string, a pipe-separated data string, an optional
 * animation, a position with z order and layer, and size, rotation, scale and flip values. Most
 * setters write only when the value differs and then call invalidate, which stamps lastChangedTime
 * with the current clock; FileEntityData compares that stamp with its stored file time to decide
 * whether an upload is needed. requestChildrenLayout also stamps a separate layout time, and
 * invalidateChangedTime clears both back to 0.
 */
package com.fenvezo.player.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;

/**
 * @description Java实体
 */
public abstract class MetaData implements Serializable {

    public static final int LAYER_BG = 0;
    public static final int LAYER_CONTENT = 100;
    public static final int LAYER_FILTER = 200;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MetaType {
    }

    /**
     * 区块
     */
    public static final String TYPE_BLOCK = "block";

    /**
     * 组
     */
    public static final String TYPE_GROUP = "group";

    /**
     * 前景
     */
    public static final String TYPE_FG = "fg_item";

    /**
     * 背景
     */
    public static final String TYPE_BG = "bg";

    /**
     * 前景滤镜
     */
    public static final String TYPE_FG_FILTER = "fg_filter";

    public static final String TYPE_ENTITY = "entity";

    /**
     * 人物组件
     */
    public static final String TYPE_CHARACTER_PART = "character_part";

    /**
     * 分镜组件
     */
    public static final String TYPE_STORYBOARD = "storyboard";

    /**
     * 分镜内的区块
     */
    public static final String TYPE_BLOCK_STORYBOARD = "block_storyboard";

    /**
     * vr区块
     */
    public static final String TYPE_BLOCK_VR = "vr_block";

    /**
     * SP版人物
     */
    public static final String TYPE_SP_CHARACTER = "sp_character";

    /**
     * 云端背景
     */
    public static final String TYPE_BG_CLOUD = "bg_cloud";

    /**
     * Q版人物
     */
    public static final String TYPE_Q_CHARACTER = "q_character";

    /**
     * 纯色底色
     */
    public static final String TYPE_COLOR = "color";

    /**
     * 对话框
     */
    public static final String TYPE_DIALOGUE = "dialog";

    /**
     * 引导特效
     */
    public static final String TYPE_FLASH = "type_flash";

    /**
     * 配置音乐的实体
     */
    public static final String TYPE_FLASH_MUSIC = "type_flash_music";

    /**
     * 配置音效的实体
     */
    public static final String TYPE_FLASH_SOUND = "type_flash_sound";

    /**
     * 组件类型-TYPE_XXX.
     */
    protected String type;

    /**
     * 动画组件.
     */
    private Animation animation;

    /**
     * 坐标/层级.
     */
    private final Origin origin = new Origin();

    /**
     * 宽/高/旋转/缩放/翻转.
     */
    private final Properties properties = new Properties();

    /**
     * 参数部分,以|分隔
     **/
    protected String data;

    /**
     * 是否被释放
     */
    private boolean dispose = false;

    /**
     * 最后一次改变的时间
     */
    private long lastChangedTime;

    /**
     * 最后一次重排子类时间
     */
    private long lastChildrenLayoutChangedTime;

    /**
     * Only the type is set; data and animation start null and both timestamps start at 0.
     */
    public MetaData(@MetaType String type) {
        this.type = type;
    }

    /**
     * setData is overridable, so a subclass override runs here with id as its value, before the
     * subclass's own constructor body and field initializers.
     */
    public MetaData(@MetaType String type, String id, int w, int h) {
        this(type);
        setData(id);
        setWidth(w);
        setHeight(h);
    }

    @MetaType
    public String getType() {
        return type;
    }

    /**
     * 取参数部分,可能为空
     */
    public String getData() {
        return data;
    }

    /**
     * 设置参数部分,含animation段时重新生成动画组件
     */
    public void setData(String data) {
        // Equal data, including null over null, returns early without touching the animation or
        // the change time.
        if (!TextUtils.equals(this.data, data)) {
            this.data = data;
            String animationData = getDataByPrefix("animation");
            // A data string without an animation segment keeps the previous Animation object
            // rather than clearing it.
            if (!TextUtils.isEmpty(animationData)) {
                this.animation = new Animation(animationData);
            }
            invalidate();
        }
    }

    /**
     * Returns the first '|' segment that contains prefix anywhere, not only at its start; for data
     * "a|xanimation1" and prefix "animation" it returns "xanimation1". Returns null when data is
     * null or no segment matches.
     */
    public String getDataByPrefix(String prefix) {
        if (data != null) {
            String[] args = data.split("\\|");
            if (args.length > 0) {
                for (String arg : args) {
                    if (arg.contains(prefix)) {
                        return arg;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 该片段是否播放动画
     */
    public int getIsAnimated() {
        // Without an animation the getters report 0 for animated, fps and frames and 1 for columns
        // and rows, and the matching setters do nothing.
        return animation != null ? animation.getIsAnimated() : 0;
    }

    /**
     * 该片段是否播放动画
     */
    public void setIsAnimated(int isAnimation) {
        if (animation != null && animation.getIsAnimated() != isAnimation) {
            this.animation.setIsAnimated(isAnimation);
            invalidate();
        }
    }

    /**
     * 取动画速度,默认为0
     */
    public int getFps() {
        return animation != null ? animation.getFps() : 0;
    }

    /**
     * 设置动画速度
     */
    public void setFps(int fps) {
        if (animation != null && animation.getFps() != fps) {
            this.animation.setFps(fps);
            invalidate();
        }
    }

    /**
     * 取帧数,默认为0
     */
    public int getFrames() {
        return animation != null ? animation.getFrames() : 0;
    }

    /**
     * 设置帧数
     */
    public void setFrames(int frames) {
        if (animation != null && animation.getFrames() != frames) {
            this.animation.setFrames(frames);
            invalidate();
        }
    }

    /**
     * 取帧横向个数,默认为1
     *
     * @return int
     */
    public int getFrameCol() {
        return animation != null ? animation.getFrameCol() : 1;
    }

    /**
     * 取帧纵向个数,默认为1
     *
     * @return int
     */
    public int getFrameRow() {
        return animation != null ? animation.getFrameRow() : 1;
    }

    public float getRotation() {
        return properties.getRotation();
    }

    public void setRotation(float rotation) {
        if (getRotation() != rotation) {
            properties.setRotation(rotation);
            invalidate();
        }
    }

    public float getScaleX() {
        return properties.getScaleX();
    }

    public void setScaleX(float scaleX) {
        if (getScaleX() != scaleX) {
            properties.setScaleX(scaleX);
            invalidate();
        }
    }

    public float getScaleY() {
        return properties.getScaleY();
    }

    public void setScaleY(float scaleY) {
        if (getScaleY() != scaleY) {
            properties.setScaleY(scaleY);
            invalidate();
        }
    }

    /**
     * Unlike the other setters, this one does not call invalidate.
     */
    public void setScale(float scale) {
        properties.setScale(scale);
    }

    public float getWidth() {
        if (properties == null) {
            return 0;
        } else {
            return properties.getWidth();
        }
    }

    /**
     * 宽度
     *
     * @param width float
     */
    public void setWidth(float width) {
        // Floats are compared with !=, so any difference, however small, counts as a change.
        if (getWidth() != width) {
            properties.setWidth(width);
            invalidate();
        }
    }

    public float getHeight() {
        if (properties == null) {
            return 0;
        } else {
            return properties.getHeight();
        }
    }

    /**
     * 高度
     *
     * @param height float
     */
    public void setHeight(float height) {
        if (getHeight() != height) {
            properties.setHeight(height);
            invalidate();
        }
    }

    /**
     * 是否翻转
     */
    public int getFlipped() {
        return properties.getFlipped();
    }

    /**
     * 是否翻转
     *
     * @param flipped 是否翻转
     */
    public void setFlipped(int flipped) {
        if (getFlipped() != flipped) {
            properties.setFlipped(flipped);
            invalidate();
        }
    }

    /**
     * Returns a copy, so edits to it never reach this entity; getOrigin instead hands out the live
     * object, and writes through it skip invalidate.
     */
    public Properties getProperties() {
        return properties.copy();
    }

    /**
     * X坐标
     */
    public float getX() {
        return origin.getX();
    }

    /**
     * X坐标
     */
    public void setX(float x) {
        if (getX() != x) {
            origin.setX(x);
            invalidate();
        }
    }

    /**
     * Y坐标
     */
    public float getY() {
        return origin.getY();
    }

    /**
     * Y坐标
     */
    public void setY(float y) {
        if (getY() != y) {
            origin.setY(y);
            invalidate();
        }
    }

    /**
     * zIndex
     */
    public int getZ() {
        return origin.getZ();
    }

    /**
     * zIndex
     */
    public void setZ(int z) {
        if (getZ() != z) {
            origin.setZ(z);
            invalidate();
        }
    }

    /**
     * 图层,见LAYER_*
     */
    public int getLayer() {
        return origin.getLayer();
    }

    /**
     * 图层,见LAYER_*
     */
    public void setLayer(int layer) {
        if (getLayer() != layer) {
            origin.setLayer(layer);
            invalidate();
        }
    }

    /**
     * 取坐标部分
     */
    protected Origin getOrigin() {
        return origin;
    }

    public boolean isDispose() {
        return dispose;
    }

    /**
     * Only sets the flag that isDispose reports; the entity's data is left in place.
     */
    public void dispose() {
        dispose = true;
    }


    public void requestChildrenLayout() {
        // Both stamps get the same clock value, so a layout request also counts as a data change.
        this.lastChildrenLayoutChangedTime = System.currentTimeMillis();
        this.lastChangedTime = this.lastChildrenLayoutChangedTime;
    }

    public long getLastChildrenLayoutChangedTime() {
        return lastChildrenLayoutChangedTime;
    }

    /**
     * 数据发生变化的方法必须加上对此方法的调用，以便于判断云上传时使用
     */
    public void invalidate() {
        // Uses the wall clock in milliseconds, so two changes within the same millisecond give the
        // same stamp.
        this.lastChangedTime = System.currentTimeMillis();
    }

    public void setLastChangedTime(long lastChangedTime) {
        this.lastChangedTime = lastChangedTime;
    }

    public long getLastChangedTime() {
        return lastChangedTime;
    }

    public void invalidateChangedTime() {
        // FileEntityData also resets its file time to 0 here, so its isNeedUploaded then returns
        // false.
        this.lastChangedTime = 0;
        this.lastChildrenLayoutChangedTime = 0;
    }

    /**
     * 复制其他数据的类型、参数、动画、属性和坐标
     */
    public void copyFrom(MetaData src) {
        // A null source is ignored. The Animation object is shared rather than copied, while
        // properties and origin are written into this entity's own instances; dispose and the
        // change times are not copied, and invalidate is not called.
        if (src != null) {
            this.type = src.type;
            this.data = src.data;
            this.animation = src.animation;
            this.properties.copyFrom(src.properties);
            this.origin.copyFrom(src.origin);
        }
    }

    /**
     * 按比例缩放坐标和宽高
     *
     * @param scaleF float
     */
    public void scaleProps(float scaleF) {
        // Writes straight to origin and properties, so no invalidate happens and z, layer,
        // rotation and scale stay as they are; x=10, y=4, width 200 and scale 0.5 become x=5, y=2,
        // width 100.
        origin.setX(origin.getX() * scaleF);
        origin.setY(origin.getY() * scaleF);
        properties.setWidth(properties.getWidth() * scaleF);
        properties.setHeight(properties.getHeight() * scaleF);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CharacterDirection {
    }

    public static final int CHARACTER_DIRECTION_FRONT = 1;
    public static final int CHARACTER_DIRECTION_RIGHT_FRONT = 2;
    public static final int CHARACTER_DIRECTION_RIGHT_BACK = 3;
    public static final int CHARACTER_DIRECTION_LEFT_FRONT = 4;
    public static final int CHARACTER_DIRECTION_LEFT_BACK = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Flip {
    }

    public static final int FLIP_FALSE = 1;
    public static final int FLIP_TRUE = -1;

    public static final Comparator<MetaData> Z_COMPARATOR = new Comparator<MetaData>() {
        @Override
        public int compare(MetaData o1, MetaData o2) {
            // Sorts by ascending z; entities with equal z compare as 0, so a stable sort keeps
            // their order.
            return o1.getZ() - o2.getZ();
        }
    };

    private static final long serialVersionUID = 1919909454648583702L;
}
