/*
 * Names log files by the calendar day of the timestamp, in year-month-day form. Because usesDate
 * returns true, the file sink recomputes the name for every entry.
 */
package com.alvanex.core.sink.file.naming;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DailyNameStrategy implements NameStrategy {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    @Override
    public final String nameFor(long timestamp) {
        SimpleDateFormat sdf = dateFormat.get();
        // Reset on every call, so a change to the default time zone is picked up.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(timestamp));
    }

    @Override
    public final boolean usesDate() {
        return true;
    }
}
