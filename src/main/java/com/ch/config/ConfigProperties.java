package com.ch.config;

import com.ch.exception.PropertyNotFoundException;

import java.util.Properties;

/**
 * Read-only view of the properties handed to services, report generators and uploaders
 */
public class ConfigProperties {

	private final Properties properties;

	public ConfigProperties(Properties properties) {
		this.properties = properties == null ? new Properties() : properties;
	}

	public String getProperty(String key) throws PropertyNotFoundException {
		String value = properties.getProperty(key);
		if (value == null) {
			throw new PropertyNotFoundException(" Property " + key + " not found");
		}
		return value;
	}
}
