package com.ch.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current date and time, formatted for mail subjects and file names
 */
public class DateUtil {

	/**
	 * @return now, readable, for a mail subject
	 */
	public static String getReportingTime() {
		return new SimpleDateFormat("MMM dd yyyy hh:mm:ss a z").format(new Date());
	}

	/**
	 * @return now, in a form safe inside a file name
	 */
	public static String getAppendableCurrentDate() {
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
	}
}
