// Stand-in for WheelPicker 1.1.x (cn.aigestudio.wheelpicker:WheelPicker): the year wheel of WheelDatePicker, the years
// from a start to an end year with one of them selected; updateYears / updateSelectedYear apply the values set.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelYearPicker extends WheelPicker {
    private int yearStart = 1900;
    private int yearEnd = 2100;
    private int selectedYear;

    public WheelYearPicker(Context context) {
        super(context);
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        updateYears();
        updateSelectedYear();
    }

    public int getYearStart() {
        return yearStart;
    }

    public void setYearStart(int start) {
        yearStart = start;
    }

    public int getYearEnd() {
        return yearEnd;
    }

    public void setYearEnd(int end) {
        yearEnd = end;
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public void setSelectedYear(int year) {
        selectedYear = year;
    }

    /** The year the wheel stands on. */
    public int getCurrentYear() {
        return yearStart + getCurrentItemPosition();
    }

    /** Fills the wheel with the years from the start to the end year. */
    public void updateYears() {
        List<Integer> years = new ArrayList<>();
        for (int y = yearStart; y <= yearEnd; y++) {
            years.add(y);
        }
        setData(years);
    }

    /** Moves the wheel to the selected year, kept within the years shown. */
    public void updateSelectedYear() {
        int position = Math.max(0, Math.min(selectedYear, yearEnd) - yearStart);
        setSelectedItemPosition(position, false);
    }
}
