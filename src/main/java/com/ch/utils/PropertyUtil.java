package com.ch.utils;

import com.ch.constants.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the run configuration (config.properties) and the server settings (server.properties)
 */
public class PropertyUtil {

	private static final Logger LOGGER = Logger.getLogger(PropertyUtil.class.getName());

	private static final Properties configProperties = load(FileConstants.CONFIG_HOME + "config.properties");

	private static final Properties serverProperties = load(FileConstants.CONFIG_HOME + "server.properties");

	private static Properties load(String filePath) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(filePath)) {
			properties.load(in);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Unable to read configuration file " + filePath);
		}
		return properties;
	}

	/**
	 * @return the value of key in config.properties, or null when it is not set
	 */
	public static String getConfigValue(String key) {
		return configProperties.getProperty(key);
	}

	/**
	 * @return the value of key in server.properties, or null when it is not set
	 */
	public static String getServerValue(String key) {
		return serverProperties.getProperty(key);
	}

	/**
	 * @return a copy of the config.properties settings
	 */
	public static Properties getAllProperties() {
		Properties properties = new Properties();
		properties.putAll(configProperties);
		return properties;
	}
}
