/*
 * Builds validation messages by looking up a template by key in a map loaded from a resource file,
 * then filling its numbered placeholders with MessageFormat.
 */
package com.ch.util;

import com.ch.config.ResourceFileLoader;

import java.text.MessageFormat;
import java.util.Map;

/**
 * Common utility function to format messages
 *
 */
public class MessageFormatterUtil {

	/**
	 * Loaded once, when the class is initialized, and shared by all three methods.
	 */
	private static final Map<String, String> msgMap = ResourceFileLoader.loadResourceFile();

	public static String msgForManadatoryProperty(String propName) {
		String msg = msgMap.get("CH.100");
		// propName fills {0}, so a template "{0} is required" with "id" gives "id is required".
		String msgFormat = MessageFormat.format(msg, propName);
		return msgFormat;
	}

	public static String msgForDateProperty(String propName, String dateFormat) {
		String msg = msgMap.get("CH.101");
		// propName fills {0} and dateFormat fills {1}.
		String msgFormat = MessageFormat.format(msg, propName, dateFormat);
		return msgFormat;
	}

	public static String msgForInvalidProperty(String propName) {
		String msg = msgMap.get("CH.102");
		String msgFormat = MessageFormat.format(msg, propName);
		return msgFormat;
	}
}
