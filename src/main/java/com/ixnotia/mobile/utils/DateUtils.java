/*
 * Parses and formats date-time text in the "yyyy-MM-dd HH:mm:ss" pattern and splits time spans
 * into TimeModel parts. The string methods go through parseDate and then parseCalendar before
 * comparing or subtracting. The span splitters take the absolute millisecond difference from
 * getDiffMillis, or a raw millisecond count, and fill a TimeModel from the largest unit down.
 */
package com.ixnotia.mobile.utils;

import com.ixnotia.mobile.ui.shopping.model.TimeModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * 使用字符串构建Calendar实例
	 */
	public static Calendar parseCalendar(String str) {
		Date d = parseDate(str);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);

		return calendar;
	}

	/**
	 * 使用字符串构建Date实例
	 */
	public static Date parseDate(String str) {

		// A new SimpleDateFormat is built on each call, using the default locale and time zone;
		// text that does not match the pattern leaves date null.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = dfs.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	public static int compareDateStrings(String fromStr, String toStr) {
		Calendar fromCal = parseCalendar(fromStr);
		Calendar toCal = parseCalendar(toStr);
		// The result is negative when fromStr is earlier, zero when the two are equal, and
		// positive when fromStr is later.
		return fromCal.compareTo(toCal);
	}

	public static int compareDates(Date from, Date to) {

		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(from);

		Calendar toCal = Calendar.getInstance();
		toCal.setTime(to);

		return fromCal.compareTo(toCal);
	}

	/**
	 * 求2个时间间隔的毫秒数
	 */
	public static long getDiffMillis(String fromStr, String toStr) {
		Calendar fromCal = parseCalendar(fromStr);
		Calendar toCal = parseCalendar(toStr);

		// The absolute value makes the result the same whichever argument is earlier.
		Long diffValue = Math.abs(toCal.getTimeInMillis() - fromCal.getTimeInMillis());

		return diffValue;
	}

	/**
	 * 求2个时间间隔的毫秒数
	 */
	public static long getDiffMillis(Date from, Date to) {

		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(from);

		Calendar toCal = Calendar.getInstance();
		toCal.setTime(to);

		return Math.abs(toCal.getTimeInMillis() - fromCal.getTimeInMillis());
	}

	/**
	 * 计算时间间隔的dhms
	 */
	public static TimeModel getTimeLeftDhms(String fromStr, String toStr) {
		long diff = getDiffMillis(fromStr, toStr);

		TimeModel TimeModel = new TimeModel();

		// Each branch fires at most once, because its remainder drops below its own threshold, so
		// the loop runs from days down to seconds. Example: 90,062,000 ms gives day 1 (remainder
		// 3,662,000), hour 1 (remainder 62,000), minute 1 (remainder 2,000) and second 2. The
		// thresholds are strict, so exactly 86,400,000 ms yields 24 hours and no day.
		while (true) {
			if (diff > 24 * 3600000L) {
				TimeModel.setDay((int) (diff / (3600000L * 24)));
				diff = diff % (3600000L * 24);
				continue;
			}
			if (diff > 3600000L) {
				TimeModel.setHour((int) (diff / 3600000L));
				diff = diff % 3600000L;
				continue;
			}
			if (diff > 60000L) {
				TimeModel.setMinute((int) (diff / 60000L));
				diff = diff % 60000L;
				continue;
			}
			if (diff > 1000L) {
				TimeModel.setSecond((int) (diff / 1000L));
				break;
			} else {
				// A remainder of 1000 ms or less, zero included, is reported as one second; units
				// skipped above keep the values the new TimeModel started with.
				TimeModel.setSecond(1);
				break;
			}
		}

		return TimeModel;
	}

	/**
	 * 计算时间间隔的hms
	 */
	public static TimeModel getTimeLeftHms(String fromStr, String toStr) {
		long diff = getDiffMillis(fromStr, toStr);

		TimeModel TimeModel = new TimeModel();

		while (true) {
			if (diff > 3600000L) {
				TimeModel.setHour((int) (diff / 3600000L));
				diff = diff % 3600000L;
				continue;
			}
			if (diff > 60000L) {
				TimeModel.setMinute((int) (diff / 60000L));
				diff = diff % 60000L;
				continue;
			}
			if (diff > 1000L) {
				TimeModel.setSecond((int) (diff / 1000L));
				break;
			} else {
				TimeModel.setSecond(1);
				break;
			}
		}

		return TimeModel;
	}
	/**
	 * This runs the same cascade as getTimeLeftHms on a millisecond count given directly, which is
	 * not made absolute; with no day unit, hours can exceed 23.
	 */
	public static TimeModel toHms(long diff) {
		TimeModel TimeModel = new TimeModel();

		while (true) {
			if (diff > 3600000L) {
				TimeModel.setHour((int) (diff / 3600000L));
				diff = diff % 3600000L;
				continue;
			}
			if (diff > 60000L) {
				TimeModel.setMinute((int) (diff / 60000L));
				diff = diff % 60000L;
				continue;
			}
			if (diff > 1000L) {
				TimeModel.setSecond((int) (diff / 1000L));
				break;
			} else {
				TimeModel.setSecond(1);
				break;
			}
		}

		return TimeModel;
	}
	/**
	 * This runs the day-first cascade of getTimeLeftDhms on a millisecond count given directly.
	 */
	public static TimeModel toDhms(long diff) {
		TimeModel TimeModel = new TimeModel();

		while (true) {
			if (diff > 24 * 3600000L) {
				TimeModel.setDay((int) (diff / (3600000L * 24)));
				diff = diff % (3600000L * 24);
				continue;
			}
			if (diff > 3600000L) {
				TimeModel.setHour((int) (diff / 3600000L));
				diff = diff % 3600000L;
				continue;
			}
			if (diff > 60000L) {
				TimeModel.setMinute((int) (diff / 60000L));
				diff = diff % 60000L;
				continue;
			}
			if (diff > 1000L) {
				TimeModel.setSecond((int) (diff / 1000L));
				break;
			} else {
				TimeModel.setSecond(1);
				break;
			}
		}

		return TimeModel;
	}
	public static String formatTimestamp(long timestamp) {

		return formatTime(timestamp, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatTimestamp(String timestamp) {
		// The text must be epoch milliseconds in decimal; non-numeric text makes Long.parseLong
		// throw NumberFormatException.
		return formatTimestamp(Long.parseLong(timestamp));
	}

	public static String formatTime(long timestamp, String fmt) {
		SimpleDateFormat format = new SimpleDateFormat(fmt);

		Date date = new Date(timestamp);

		return format.format(date);
	}
}
