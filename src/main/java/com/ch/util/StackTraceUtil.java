package com.ch.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Prints a throwable's stack trace to a string
 */
public class StackTraceUtil {

	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
