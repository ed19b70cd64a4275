/*
 * Loads ch-messages.properties from the classpath into a new string map on every call. A missing
 * or unreadable file is logged, not thrown, so callers then get an empty or partly filled map.
 */
package com.ch.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the framework's messages from ch-messages.properties on the classpath
 */
public class ResourceFileLoader {

	private static final Logger LOGGER = Logger.getLogger(ResourceFileLoader.class.getName());

	private static final String MESSAGES_FILE = "ch-messages.properties";

	public static Map<String, String> loadResourceFile() {
		Map<String, String> messages = new HashMap<>();
		Properties properties = new Properties();
		// getResourceAsStream gives null for an absent file, and load(null) then throws the
		// NullPointerException caught below.
		try (InputStream in = ResourceFileLoader.class.getClassLoader().getResourceAsStream(MESSAGES_FILE)) {
			properties.load(in);
		} catch (IOException | NullPointerException e) {
			LOGGER.log(Level.SEVERE, "Unable to load " + MESSAGES_FILE, e);
		}
		// The copy runs even after a failed load, so whatever entries were read before the error
		// are still returned.
		properties.forEach((key, value) -> messages.put((String) key, (String) value));
		return messages;
	}
}
