package com.fenvezo.player.flash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.fenvezo.player.drawable.TextDrawable;
import com.fenvezo.player.util.ResourceLoader;

/**
 * Caption text that types itself out: setCurrentTime shows as many characters as have had
 * CHAR_DURATION each since the text was set. getDuration is the time until the whole text shows.
 */
public class CaptionView extends View {

    /**
     * 每个字的显示时长，单位：毫秒
     */
    public static final long CHAR_DURATION = 100L;

    private final TextDrawable textDrawable = new TextDrawable();

    private int textColor = 0xff000000;

    private String fontUrl;

    public CaptionView(Context context) {
        super(context);
        textDrawable.setCallback(this);
        textDrawable.setTextColor(textColor);
        textDrawable.setMaxLength(0);
    }

    public CharSequence getText() {
        return textDrawable.getText();
    }

    /**
     * A new text starts hidden; setCurrentTime reveals it.
     */
    public void setText(CharSequence text) {
        textDrawable.setText(text == null ? "" : text);
        textDrawable.setMaxLength(0);
        requestLayout();
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
        textDrawable.setTextColor(color);
    }

    /**
     * @return 字号，单位：像素
     */
    public float getTextSize() {
        return textDrawable.getTextPaint().getTextSize();
    }

    public void setTextSize(float size) {
        textDrawable.setTextSize(size);
        requestLayout();
    }

    public String getFontUrl() {
        return fontUrl;
    }

    /**
     * The font file is downloaded and applied when it arrives; until then the current typeface
     * stays.
     */
    public void setFontUrl(String fontUrl) {
        if (TextUtils.equals(this.fontUrl, fontUrl)) {
            return;
        }
        this.fontUrl = fontUrl;
        if (!TextUtils.isEmpty(fontUrl)) {
            ResourceLoader.INSTANCE.loadAsFile(getContext(), fontUrl, textDrawable);
        }
    }

    /**
     * @return 全部文字显示完所需的时长，单位：毫秒
     */
    public long getDuration() {
        return getText().length() * CHAR_DURATION;
    }

    /**
     * @param time 从开始显示起经过的时长，单位：毫秒
     */
    public void setCurrentTime(long time) {
        long count = time / CHAR_DURATION;
        textDrawable.setMaxLength(count >= getText().length() ? -1 : (int) Math.max(0, count));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is that of the whole text, so the view does not grow while it types.
        textDrawable.setBounds(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), getPaddingTop());
        int maxLength = textDrawable.getText().length();
        TextDrawable measure = new TextDrawable();
        measure.setText(textDrawable.getText());
        measure.getTextPaint().set(textDrawable.getTextPaint());
        measure.setMaxLength(maxLength);
        measure.setBounds(textDrawable.getBounds());
        int height = measure.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        textDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == textDrawable || super.verifyDrawable(who);
    }
}
