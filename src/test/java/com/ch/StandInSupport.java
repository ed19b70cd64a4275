package com.ch;

import com.ch.constants.FileConstants;
import com.ch.utils.PropertyReader;

import io.restassured.RestAssured;

import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Test helper: runs a call with ch-services.properties values changed, and reads back what the report
 * API stand-in (stubs/) received on an endpoint
 */
public class StandInSupport {

	public static final String STAND_IN = "http://127.0.0.1:5000";

	public static <T> T withServiceProperties(Callable<T> call, String... keyValues) throws Exception {
		PropertyReader.getInstance(FileConstants.CONFIG_HOME + "ch-services.properties");
		Properties properties = PropertyReader.getAllProperties();
		Properties saved = (Properties) properties.clone();
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		try {
			return call.call();
		} finally {
			properties.clear();
			properties.putAll(saved);
		}
	}

	public static String received(String endpoint) {
		return RestAssured.get(STAND_IN + endpoint).asString();
	}
}
