package com.valnevan.mac.sjhtbook.download.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期/时间格式化工具类
 */
@SuppressLint("SimpleDateFormat")
public final class DateUtils {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    public static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    /**
     * Negative days move backwards. The result is yyyy-MM-dd in the default time zone, counted
     * from the current moment.
     */
    public static String getDateAfterDays(final int days) {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        final Date date = cal.getTime();
        final SimpleDateFormat format = dateFormat.get();
        return date == null ? "" : (format == null ? dateTimeFormat.get() : format).format(date);
    }
}
