package com.ixnotia.mobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示格式
 */
public class DateFormatter {

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 格式的时间按 pattern 显示；无法解析时原样返回
     */
    public static String format(String pattern, String time) {
        if (time == null) {
            return "";
        }
        Date date = DateUtils.parseDate(time);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 剩余毫秒数显示为 "x天x小时x分x秒"，不足一天时省略天
     */
    public static String formatTime(long millis) {
        return DensityUtils.formatDuration(millis);
    }
}
