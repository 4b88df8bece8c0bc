// Stand-in for WheelPicker 1.1.x (cn.aigestudio.wheelpicker:WheelPicker): year/month/day wheels side by side, each
// followed by its unit label; the selected date comes back from getCurrentDate().
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePicker extends LinearLayout {
    private static final int YEAR_START = 1900;
    private static final int YEAR_END = 2100;

    private final WheelYearPicker wheelYearPicker;
    /**
     * The month and day wheels are plain WheelPicker instances here, while the library has
     * WheelMonthPicker and WheelDayPicker classes for them. Its getWheelMonthPicker and
     * getWheelDayPicker return those types.
     */
    private final WheelPicker wheelMonthPicker;
    private final WheelPicker wheelDayPicker;
    private final TextView textViewYear;
    private final TextView textViewMonth;
    private final TextView textViewDay;
    /** Formatters that put the unit on each item, for use when the unit labels are hidden. */
    private final WheelPicker.DataFormatter yearFormatter = data -> data + "年";
    private final WheelPicker.DataFormatter monthFormatter = data -> data + "月";
    private final WheelPicker.DataFormatter dayFormatter = data -> data + "日";
    private int selectedItemTextColor;
    private int itemTextSize;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        wheelYearPicker = new WheelYearPicker(context);
        wheelMonthPicker = new WheelPicker(context);
        wheelDayPicker = new WheelPicker(context);
        textViewYear = label(context, "年");
        textViewMonth = label(context, "月");
        textViewDay = label(context, "日");
        addView(wheelYearPicker);
        addView(textViewYear);
        addView(wheelMonthPicker);
        addView(textViewMonth);
        addView(wheelDayPicker);
        addView(textViewDay);
        wheelYearPicker.setData(range(YEAR_START, YEAR_END));
        wheelMonthPicker.setData(range(1, 12));
        Calendar today = Calendar.getInstance();
        wheelYearPicker.setSelectedItemPosition(today.get(Calendar.YEAR) - YEAR_START, false);
        wheelMonthPicker.setSelectedItemPosition(today.get(Calendar.MONTH), false);
        updateDays();
        wheelDayPicker.setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1, false);
        // Only year and month selections are listened to, and only so the day list is refilled.
        // The library also reports the whole date through setOnDateSelectedListener, which this
        // stub does not have.
        WheelPicker.OnItemSelectedListener daysFollow = (picker, data, position) -> updateDays();
        wheelYearPicker.setOnItemSelectedListener(daysFollow);
        wheelMonthPicker.setOnItemSelectedListener(daysFollow);
        selectedItemTextColor = wheelYearPicker.getSelectedItemTextColor();
        itemTextSize = wheelYearPicker.getItemTextSize();
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /** Fills the day wheel with the days of the selected month, keeping the day where it still exists. */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = wheelDayPicker.getCurrentItemPosition();
        wheelDayPicker.setData(range(1, days));
        wheelDayPicker.setSelectedItemPosition(Math.min(day, days - 1), false);
    }

    public WheelYearPicker getWheelYearPicker() {
        return wheelYearPicker;
    }

    public WheelPicker getWheelMonthPicker() {
        return wheelMonthPicker;
    }

    public WheelPicker getWheelDayPicker() {
        return wheelDayPicker;
    }

    public TextView getTextViewYear() {
        return textViewYear;
    }

    public TextView getTextViewMonth() {
        return textViewMonth;
    }

    public TextView getTextViewDay() {
        return textViewDay;
    }

    public WheelPicker.DataFormatter getYearFormatter() {
        return yearFormatter;
    }

    public WheelPicker.DataFormatter getMonthFormatter() {
        return monthFormatter;
    }

    public WheelPicker.DataFormatter getDayFormatter() {
        return dayFormatter;
    }

    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        wheelYearPicker.setSelectedItemTextColor(color);
        wheelMonthPicker.setSelectedItemTextColor(color);
        wheelDayPicker.setSelectedItemTextColor(color);
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        wheelYearPicker.setItemTextSize(size);
        wheelMonthPicker.setItemTextSize(size);
        wheelDayPicker.setItemTextSize(size);
    }

    private int getCurrentYear() {
        return wheelYearPicker.getCurrentYear();
    }

    private int getCurrentMonth() {
        return 1 + wheelMonthPicker.getCurrentItemPosition();
    }

    public void setSelectedYear(int year) {
        wheelYearPicker.setSelectedYear(year);
        wheelYearPicker.updateSelectedYear();
        updateDays();
    }

    /** month is 1-12. */
    public void setSelectedMonth(int month) {
        wheelMonthPicker.setSelectedItemPosition(month - 1, false);
        updateDays();
    }

    public void setSelectedDay(int day) {
        wheelDayPicker.setSelectedItemPosition(day - 1, false);
    }

    public Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getCurrentYear(), getCurrentMonth() - 1, 1 + wheelDayPicker.getCurrentItemPosition());
        return calendar.getTime();
    }
}
