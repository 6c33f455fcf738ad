/*
 * Formats message timestamps as short labels relative to now, and parses API-style created_at
 * strings into epoch milliseconds.
 */
package me.imid.fuubo.utils;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.imid.common.data.AppData;
import me.imid.fuubo.R;

public class TimeUtils {

	/**
	 * These label strings are resolved once, when the class loads, so the application context must
	 * already be available by then.
	 */
	private static final String JUST_NOW = AppData.getString(R.string.justnow);
	private static final String MIN_AGO = AppData.getString(R.string.min_ago);
	private static final String TODAY = AppData.getString(R.string.today);
	private static final String YESTODAY = AppData.getString(R.string.yestoday);
	private static final String COMMON_TIME = AppData.getString(R.string.common_time);

	public static boolean isCalendarTimeTomorrow(Calendar c) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 24);
		today.set(Calendar.MINUTE, 0);

		return c.after(today);
	}

	private static boolean isSameDay(Calendar now, Calendar msg) {
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		int msgDay = msg.get(Calendar.DAY_OF_YEAR);
		return nowDay == msgDay;
	}

	private static boolean isYesterDay(Calendar now, Calendar msg) {
		// Step back one day so that year boundaries are handled as well
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		return yesterday.get(Calendar.YEAR) == msg.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR);
	}

	public static CharSequence getListTime(final long time) {

		long now = System.currentTimeMillis();
		long msg = time;

		Calendar nowCalendar = Calendar.getInstance();
		Calendar msgCalendar = Calendar.getInstance();
		msgCalendar.setTimeInMillis(time);

		// Integer division truncates. For example, 90 seconds gives calMins 1, which is formatted
		// into MIN_AGO. Future times give a negative value and show as just now.
		long calSeconds = (now - msg) / 1000;
		CharSequence dateString;
		if (calSeconds < 60) {
			dateString = JUST_NOW;
		} else {
			long calMins = calSeconds / 60;
			if (calMins < 60) {
				dateString = String.format(MIN_AGO, calMins);
			} else {
				long calHours = calMins / 60;
				// The under-24-hours guard stops a message from an earlier year that falls on the
				// same day of year from counting as today.
				if (calHours < 24 && isSameDay(nowCalendar, msgCalendar)) {
					dateString = DateFormat.format(TODAY, msgCalendar);
				} else if (isYesterDay(nowCalendar, msgCalendar)) {
					dateString = DateFormat.format(YESTODAY, msgCalendar);
				} else {
					dateString = DateFormat.format(COMMON_TIME, msgCalendar);
				}
			}
		}

		return dateString;

	}

	/**
	 * The pattern expects weekday, month, day, time, numeric zone offset and year. Locale.US lets
	 * English day and month names parse whatever the device locale is. Unparseable input yields 0.
	 */
	public static long getCreatedTimeInMillis(final String created_at) {

		final Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss Z yyyy",
				Locale.US
		);

		Date date;
		try {
			date = simpleDateFormat.parse(created_at);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		calendar.setTime(date);

		return calendar.getTimeInMillis();

	}

}
