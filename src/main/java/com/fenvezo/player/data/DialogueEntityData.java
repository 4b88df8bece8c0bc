/*
 * Describes a dialogue entity: its kind, its edge style, the content rectangle inside it and the
 * font used for its text. The kind, rectangle and edge style come from the pipe-separated data
 * string parsed in setData, which then fills gaps with defaults; text and font fields come from
 * the setters or the long constructor. Setters for text, font color, family, size and URL call
 * invalidate on change, so they move the change time used for upload, while the other setters only
 * store the value.
 */
package com.fenvezo.player.data;

import android.text.TextUtils;

import com.fenvezo.player.util.StringParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DialogueEntityData extends CloudEntityData {

    /**
     * Source-only markers with no members: they document that a String holds one of the constants
     * below, but the compiler checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DialogueType {
    }

    /**
     * 想尽办法适应人物
     */
    public static final String DIALOGUE_TYPE_ADJUSTABLE = "adjustable";
    /**
     * 固定位置
     */
    public static final String DIALOGUE_TYPE_LOCKED = "locked";
    /**
     * 自由调整位置
     */
    public static final String DIALOGUE_TYPE_FREE = "free";

    @Retention(RetentionPolicy.SOURCE)
    @interface DialogueExtType {
    }

    /**
     * 不透明
     */
    public static final String DIALOGUE_EXT_OPAQUE = "opaque";
    /**
     * 透明
     */
    public static final String DIALOGUE_EXT_TRANSPARENT = "transparent";

    /**
     * 半透明
     */
    public static final String DIALOGUE_EXT_SEMI = "semi";

    /**
     * 指针
     */
    public static final String DIALOGUE_EXT_POINTER = "pointer";

    public static final String DIALOGUE_EXT_LEFT = "left";

    public static final String DIALOGUE_EXT_RIGHT = "right";

    public static final String DIALOGUE_EXT_TOP = "top";

    public static final String DIALOGUE_EXT_BOTTOM = "bottom";

    private static final long serialVersionUID = -7085631481648538424L;

    @DialogueType
    private String dialogType;

    @DialogueExtType
    private String extType;

    /**
     * Content rectangle read from the second data segment; setData forces non-positive X and Y to
     * 0 and non-positive width and height to 116 and 96.
     */
    private float contentX;
    private float contentY;
    private float contentW;
    private float contentH;

    private String fontId;

    private String text;

    /**
     * 对话框字体颜色
     */
    private String fontColor;

    /**
     * 字体类型-fontfamily
     */
    private String fontFamily;

    /**
     * 字体大小
     */
    private int fontSize;

    private String fontUrl;

    /**
     * limit字数
     */
    private int limit;

    /**
     * 字体边框大小
     */
    private int fontBorderSize;

    /**
     * 字体边框颜色
     */
    private String fontBorderColor;

    /**
     * 字体阴影x-偏移量
     */
    private int fontShadowX;

    /**
     * 字体阴影y-偏移量
     */
    private int fontShadowY;

    /**
     * 字体阴影颜色
     */
    private String fontShadowColor;

    /**
     * Places the dialogue on the content layer; the other fields stay empty until setData or the
     * setters fill them.
     */
    public DialogueEntityData() {
        super(TYPE_DIALOGUE);
        setLayer(LAYER_CONTENT);
    }

    public DialogueEntityData(String uuid, int x, int y, String w, String h, String dialogType, String extType,
                              String fontId, String text, String fontColor, String fontFamily, int fontSize, String fontUrl, int limit) {
        // The parent receives the geometry, the type and edge strings and the font id; the rest
        // goes through the setters below, each of which may call invalidate.
        super(TYPE_DIALOGUE, uuid, x, y, w, h, dialogType, extType, fontId);

        setLayer(LAYER_CONTENT);

        setText(text);
        setFontColor(fontColor);
        setFontFamily(fontFamily);
        setFontSize(fontSize);
        setFontUrl(fontUrl);
        setLimit(limit);
    }

    @Override
    public void setData(String value) {
        // Expects "type|[x,y,w,h]|ext"; for "free|[10,20,100,80]|transparent" the result is type
        // free, content 10, 20, 100, 80 and ext transparent. The parent's handling of the raw
        // value runs first.
        super.setData(value);

        String[] args;
        if (!TextUtils.isEmpty(value)) {
            // The value is trimmed and split on '|'; Java's split drops trailing empty parts, so
            // "locked|" yields a single part.
            args = value.trim().split("\\|");
            if (args.length > 0) {
                dialogType = args[0];
            }
            if (args.length > 1) {
                String arg1 = args[1];
                if (!TextUtils.isEmpty(arg1)) {
                    // Keeps only the text between the first '[' and the first ']' after it; the
                    // brackets are optional, so "1,2,3,4" also works.
                    if (arg1.contains("[")) {
                        arg1 = arg1.substring(arg1.indexOf('[') + 1);
                    }
                    if (arg1.contains("]")) {
                        arg1 = arg1.substring(0, arg1.indexOf(']'));
                    }
                    String[] contentArgs = arg1.trim().split(",");
                    // Anything other than exactly four comma parts leaves all four content fields
                    // at their previous values.
                    if (contentArgs.length == 4) {
                        contentX = StringParser.parseFloat(contentArgs[0]);
                        contentY = StringParser.parseFloat(contentArgs[1]);
                        contentW = StringParser.parseFloat(contentArgs[2]);
                        contentH = StringParser.parseFloat(contentArgs[3]);
                    }
                }
            }
            if (args.length > 2) {
                extType = args[2];
            }
        }
        // Defaults apply even when value is empty, so a new entity with no data still ends up
        // adjustable, opaque and with a 116 by 96 content box at 0,0.
        if (TextUtils.isEmpty(dialogType)) {
            dialogType = DIALOGUE_TYPE_ADJUSTABLE;
        }
        if (TextUtils.isEmpty(extType)) {
            extType = DIALOGUE_EXT_OPAQUE;
        }
        if (contentX <= 0.0F) {
            contentX = 0.0F;
        }
        if (contentY <= 0.0F) {
            contentY = 0.0F;
        }
        if (contentW <= 0.0F) {
            contentW = 116F;
        }
        if (contentH <= 0.0F) {
            contentH = 96F;
        }
    }

    public String getFontId() {
        return fontId;
    }

    /**
     * Unlike the text and font setters, this setter and the limit, border, shadow and content
     * setters do not call invalidate, so such changes alone leave the change time as it is.
     */
    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // TextUtils.equals treats two nulls as equal, so setting null over null does not
        // invalidate.
        if (!TextUtils.equals(text, this.text)) {
            this.text = text;
            invalidate();
        }
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        if (!TextUtils.equals(fontColor, this.fontColor)) {
            this.fontColor = fontColor;
            invalidate();
        }
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        if (!TextUtils.equals(fontFamily, this.fontFamily)) {
            this.fontFamily = fontFamily;
            invalidate();
        }
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        if (fontSize != this.fontSize) {
            this.fontSize = fontSize;
            invalidate();
        }
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        if (!TextUtils.equals(fontUrl, this.fontUrl)) {
            this.fontUrl = fontUrl;
            invalidate();
        }
    }
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getFontBorderSize() {
        return fontBorderSize;
    }

    public void setFontBorderSize(int fontBorderSize) {
        this.fontBorderSize = fontBorderSize;
    }

    public String getFontBorderColor() {
        return fontBorderColor;
    }

    public void setFontBorderColor(String fontBorderColor) {
        this.fontBorderColor = fontBorderColor;
    }

    public int getFontShadowX() {
        return fontShadowX;
    }

    public void setFontShadowX(int fontShadowX) {
        this.fontShadowX = fontShadowX;
    }

    public int getFontShadowY() {
        return fontShadowY;
    }

    public void setFontShadowY(int fontShadowY) {
        this.fontShadowY = fontShadowY;
    }

    public String getFontShadowColor() {
        return fontShadowColor;
    }

    public void setFontShadowColor(String fontShadowColor) {
        this.fontShadowColor = fontShadowColor;
    }

    @DialogueType
    public String getDialogType() {
        return dialogType;
    }

    @DialogueExtType
    public String getExtType() {
        return extType;
    }

    public float getContentX() {
        return contentX;
    }

    public float getContentY() {
        return contentY;
    }

    public float getContentW() {
        return contentW;
    }

    public float getContentH() {
        return contentH;
    }

    public void setContentX(float contentX) {
        this.contentX = contentX;
    }

    public void setContentY(float contentY) {
        this.contentY = contentY;
    }

    public void setContentW(float contentW) {
        this.contentW = contentW;
    }

    public void setContentH(float contentH) {
        this.contentH = contentH;
    }

    public boolean isAdjustableDialogue() {
        // The comparison ignores case, so "Adjustable" also counts; a null type returns false.
        return DIALOGUE_TYPE_ADJUSTABLE.equalsIgnoreCase(getDialogType());
    }
}
