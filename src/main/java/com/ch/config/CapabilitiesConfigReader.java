/*
 * Reads the web, mobile or tablet capability JSON of a config folder into a map. Each public
 * reader appends its file name to the folder path and passes it to one shared parser. That parser
 * turns any read or parse failure into a ConfigException that names the path.
 */
package com.ch.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Logger;

import org.openqa.selenium.grid.config.ConfigException;

/**
 * Reads the capability configuration JSONs (web.json, mobile.json, tablet.json) of an integration folder
 */
public class CapabilitiesConfigReader {

	private static final Logger LOGGER = Logger.getLogger(CapabilitiesConfigReader.class.getName());

	/**
	 * configDir is joined by plain concatenation, so it needs its trailing separator: "cfg/" gives
	 * "cfg/web.json", but "cfg" gives "cfgweb.json".
	 */
	public static Map<String, Object> readWebConfigJson(String configDir) throws ConfigException {
		return readConfigJson(configDir + "web.json");
	}

	public static Map<String, Object> readMobileConfigJson(String configDir) throws ConfigException {
		return readConfigJson(configDir + "mobile.json");
	}

	public static Map<String, Object> readTabletConfigJson(String configDir) throws ConfigException {
		return readConfigJson(configDir + "tablet.json");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> readConfigJson(String fileName) throws ConfigException {
		LOGGER.fine("Reading capabilities from " + fileName);
		try {
			// A JSON whose top level is not an object cannot bind to Map; Jackson then throws an
			// IOException, which surfaces as the ConfigException below.
			return new ObjectMapper().readValue(new File(fileName), Map.class);
		} catch (IOException e) {
			throw new ConfigException(MessageFormat.format("Unable to read capabilities file {0}: {1}", fileName,
					e.getMessage()));
		}
	}
}
