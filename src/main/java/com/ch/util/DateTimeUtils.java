package com.ch.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time helpers for the reports: UTC timestamps and elapsed times
 */
public class DateTimeUtils {

	private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private static SimpleDateFormat utcFormat() {
		SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	public static String getSystemTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static String convertDateToUTC(Date date) {
		return utcFormat().format(date);
	}

	/**
	 * @return true only for a date written exactly as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
	 */
	public static boolean isValid(String date) {
		if (date == null) {
			return false;
		}
		try {
			return utcFormat().format(utcFormat().parse(date)).equals(date);
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * @return the time elapsed from start to end as HH:mm:ss.SSS
	 */
	public static String calculateEndTime(Date start, Date end) {
		long millis = end.getTime() - start.getTime();
		return String.format("%02d:%02d:%02d.%03d", millis / 3600000, (millis / 60000) % 60, (millis / 1000) % 60,
				millis % 1000);
	}
}
