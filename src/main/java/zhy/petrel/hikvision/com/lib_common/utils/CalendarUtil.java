/*
 * Converts between "yyyy-MM-ddTHH:mm:ss.000Z"-style text, Calendar, Date, epoch milliseconds and a
 * short display string, creating a new SimpleDateFormat on every call. Each method that parses
 * catches ParseException and then returns the current time, 0 or null, depending on the method.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {
	private static final String TAG = CalendarUtil.class.getName();
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
	 */
	public static final long ONE_DAY_IN_MILLI = 24L*60L*60L*1000L;
	private static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_NoSeconds = "yyyy-MM-dd HH:mm";
	public static String converTime(Calendar calenderTime) {
	        String bString;
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.");
	        // The pattern "yyyy-MM-dd,HH:mm:ss." yields text with exactly one comma and one
	        // trailing dot, so the two replace calls turn it into "yyyy-MM-ddTHH:mm:ss.000Z".
	        bString = sdf.format(calenderTime.getTime())
	                .replace(',', 'T')
	                .replace(".", ".000Z");

	        return bString;
	    }

	public static Calendar converTime(String time) {
		// The calendar starts at the current time and keeps it when time is empty or fails to
		// parse.
		Date date = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (!StringUtils.isEmpty(time)) {
			String bString = time.replace("T", " ").replace(".000", "");
			// parse(String) stops after the minutes and ignores the remaining ":ss". A full
			// "…THH:mm:ss.000" input is therefore cut down to the minute.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				date = sdf1.parse(bString);
				calendar.setTime(date);
			} catch (ParseException e) {
			}
		}
		return calendar;
	}

	public static long converLongTime(String time) {
		// 0 is the result for empty or unparsable input.
		long l = 0;
		if (!StringUtils.isEmpty(time)) {
			String bString = time.replace("T", " ").replace(".000", "");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			try {
				Date date = sdf1.parse(bString);
				l = date.getTime();
			} catch (ParseException e) {
			}
		}
		return l;
	}

	public static long converLongTimeWithNoSecond(String time) {
		long l = 0;
		if (!StringUtils.isEmpty(time)) {
			String bString = time.replace("T", " ").replace(".000", "");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			try {
				Date date = sdf1.parse(bString);
				l = date.getTime();
			} catch (ParseException e) {
			}
		}
		return l;
	}

	/**
	 * 默认格式转换出日期
	 */
	public static Date converseToDefaultDate(String timeStr) {
		Logger.i(TAG, "converseToDefaultDate: timeStr=" + timeStr);
		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DEFAULT);
		try {
			// Returns null when parsing fails, so callers must check the Date before using it.
			date = dateFormat.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.i(TAG, "converseToDefaultDate error:" + timeStr);
		}
		return date;
	}

	/**
	 * 不带秒的格式转换出日期
	 */
	public static Date converseToNOSecondsDate(String timeStr) {
		Logger.i(TAG, "converseToDefaultDate: timeStr=" + timeStr);
		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_NoSeconds);
		try {
			date = dateFormat.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.i(TAG, "converseToDefaultDate error:" + timeStr);
		}
		return date;
	}

	public static String converseLongToStringDate(long longTime) {
		// The output has no year: two-digit month/day, then hours:minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm"); // 格式化对象
		Date dt = new Date(longTime);
		return sdf.format(dt);
	}
}
