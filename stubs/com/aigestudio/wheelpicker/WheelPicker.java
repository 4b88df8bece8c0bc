// Stand-in for WheelPicker 1.1.x (cn.aigestudio.wheelpicker:WheelPicker): a plain View that draws the items around
// the selected one and moves the selection by vertical drags, reporting it to OnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** No 3D curve or fling: "curved" is only kept as a flag; a drag moves by whole items and snaps on release. */
public class WheelPicker extends View {
    /**
     * The number of rows is fixed at five. The library's WheelPicker lets callers change it
     * through setVisibleItemCount, which this stub lacks.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /** Turns an item into the text shown for it (the fork's formatter hook). */
    public interface DataFormatter {
        String format(Object data);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int selectedItemPosition;
    private OnItemSelectedListener onItemSelectedListener;
    private DataFormatter dataFormatter;
    private boolean indicator;
    private int indicatorColor = 0xFFEE3333;
    private boolean curved;
    private int itemTextSize;
    private int itemTextColor = 0xFF888888;
    private int selectedItemTextColor = Color.BLACK;
    private float downY;
    private float dragOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        // XML attributes only reach View here. The library's constructor reads its own wheel_*
        // styled attributes, such as the data, text size and colours, so values set in a layout
        // have no effect on this stub.
        super(context, attrs);
        itemTextSize = (int) (16 * context.getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        if (selectedItemPosition >= this.data.size()) {
            selectedItemPosition = Math.max(0, this.data.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    /** Moves the selection without telling the listener; nothing is animated here. */
    public void setSelectedItemPosition(int position, boolean animated) {
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setDataFormatter(DataFormatter formatter) {
        this.dataFormatter = formatter;
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        this.indicator = hasIndicator;
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(int size) {
        this.itemTextSize = size;
        requestLayout();
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        this.selectedItemTextColor = color;
        invalidate();
    }

    private int itemHeight() {
        return Math.max(1, itemTextSize * 2);
    }

    private String textOf(Object item) {
        if (dataFormatter != null) {
            return dataFormatter.format(item);
        }
        return String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(itemTextSize);
        int width = 0;
        for (Object item : data) {
            width = Math.max(width, (int) paint.measureText(textOf(item)));
        }
        width += getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        paint.setTextSize(itemTextSize);
        int steps = Math.round(dragOffset / itemHeight);
        float rest = dragOffset - steps * itemHeight;
        int center = selectedItemPosition - steps;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = center + i;
            // Rows past either end of the data stay empty, because the list never wraps. The
            // library can run the wheel cyclically through setCyclic, which this stub lacks.
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(i == 0 ? selectedItemTextColor : itemTextColor);
            float baseline = centerY + i * itemHeight + rest - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(textOf(data.get(index)), centerX, baseline, paint);
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps = Math.round((event.getY() - downY) / itemHeight());
                dragOffset = 0;
                int old = selectedItemPosition;
                setSelectedItemPosition(selectedItemPosition - steps, false);
                if (old != selectedItemPosition || event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (onItemSelectedListener != null && !data.isEmpty()) {
                        onItemSelectedListener.onItemSelected(this, data.get(selectedItemPosition), selectedItemPosition);
                    }
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
