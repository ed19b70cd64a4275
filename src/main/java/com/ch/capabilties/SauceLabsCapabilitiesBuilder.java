/*
 * Builds the Selenium MutableCapabilities for a Sauce Labs run from a JSON configuration chosen by
 * the RunConfig's form factor, and stores the remote driver URL back on that RunConfig.
 * getCapabilities reads the configuration and resolves the URL. It then hands one shared options
 * HashMap down through the helpers, which fill it in a fixed order: commonCapabilities first, then
 * the capabilities of the requested os, then the chosen device's entries, then a per-browser
 * submap. A desktop browser, or a mobile device and its optional browser, is picked by successive
 * list filters on browserName, osVersion, deviceName and browserVersion. For windows and mac the
 * filled options are nested under sauce:options, while for ios and android their entries are
 * merged straight into the top-level capabilities. Missing or unmatched configuration surfaces as
 * a ConfigException.
 */
package com.ch.capabilties;

import com.ch.config.CapabilitiesConfigReader;
import com.ch.config.RunConfig;
import com.ch.constants.FileConstants;
import com.ch.utils.CommonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.grid.config.ConfigException;

/**
 * Holds only static members and keeps no state between calls; each getCapabilities call builds
 * fresh maps, and the only side effect outside them is the URL written to the RunConfig.
 */
public class SauceLabsCapabilitiesBuilder {
	private static final Logger LOGGER = Logger.getLogger(SauceLabsCapabilitiesBuilder.class.getName());
	/**
	 * Directory prefix handed to each CapabilitiesConfigReader read method; which file under it is
	 * read for a form factor is decided by the reader.
	 */
	public static final String CONFIG = FileConstants.RESOURCES_HOME + "saucelabs/";

	/**
	 * 
	 * Top level method to get all the MutableCapabilities for Saucelabs DriverType
	 * Maps to {"browserCapabilities":{"sauce:options":{}}}
	 * 
	 * @param config
	 * @return
	 * @throws ConfigException
	 * 
	 *             sauce:options
	 * 
	 *             Use the sauce:options key to store the following Sauce
	 *             Labs-specific options for your test execution as they pertain to
	 *             your test platform:
	 * 
	 *             { "browserVersion": "57.0", "platformName": "Windows 10",
	 *             "sauce:options": { "build": "BUILD_NUMBER", "customData": {
	 *             "someKey": "someValue" }, "extendedDebugging": true,
	 *             "recordVideo": true, "recordScreenshots": true,
	 *             "webdriverRemoteQuitOnComplete": true } }
	 */
	public static MutableCapabilities getCapabilities(RunConfig config) throws ConfigException {
		LOGGER.entering("SauceLabsCapabilitiesBuilder", "getCapabilities", config);
		MutableCapabilities capabilities = new MutableCapabilities();
		// Single options map that every helper below writes into, so later writes for the same key
		// overwrite earlier ones.
		HashMap<String, Object> options = new HashMap<String, Object>();

		Map<String, Object> capabilitiesMap = null;

		// Form factor is compared ignoring case; a null or any value other than desktop, mobile or
		// tablet throws before any configuration is read.
		if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("desktop")) {
			capabilitiesMap = CapabilitiesConfigReader.readWebConfigJson(CONFIG);
		} else if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("mobile")) {
			capabilitiesMap = CapabilitiesConfigReader.readMobileConfigJson(CONFIG);
		} else if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("tablet")) {
			capabilitiesMap = CapabilitiesConfigReader.readTabletConfigJson(CONFIG);
		} else {
			throw new ConfigException("Invalid RunConfig, Invalid formfactor was set");
		}
		// The URL is resolved and stored on the RunConfig before capabilities are built, so it is
		// already set even if setCapabilities later throws.
		config.setRemoteDriverURL(getRemoteWebDriverUrl(capabilitiesMap));
		setCapabilities(config, options, capabilities, capabilitiesMap);

		LOGGER.exiting("SauceLabsCapabilitiesBuilder", "getCapabilities", capabilities);
		return capabilities;
	}

	@SuppressWarnings("unchecked")
	private static void setCapabilities(RunConfig config, HashMap<String, Object> options,
			MutableCapabilities capabilities, Map<String, Object> map) throws ConfigException {
		// Expects a map shaped like
		// {"commonCapabilities":{...},"os":{"windows":{...},"mac":{...},"ios":{...},"android":{...}}};
		// a null map leaves the capabilities empty without an error.
		Map<String, String> osMap;
		if (map != null) {
			Map<String, String> commonmap = (Map<String, String>) map.get("commonCapabilities");
			setCommonCapabilities(options, commonmap);
			// From here map refers to the os section, and each os helper reads its own key from it
			// again.
			map = (Map<String, Object>) map.get("os");

			// osMap only serves as an existence check keyed by the os string exactly as given,
			// whereas the branches below compare the os ignoring case and read fixed lowercase
			// keys.
			osMap = (Map<String, String>) map.get(config.getOs());
			if (osMap == null) {
				Object [] params = {config.getFormFactor(), config.getOs()};
				String message = MessageFormat.format("Configuration for formfactor {0}, os {1} not supported", params);
				throw new ConfigException(message);
			}
			if (config.getOs().equalsIgnoreCase("windows")) {
				setWindowsCapabilities(config, capabilities, options, map);
				// For desktop operating systems the accumulated options are nested as one
				// sauce:options capability next to the top-level browserName and browserVersion.
				capabilities.setCapability("sauce:options", options);
			} else if (config.getOs().equalsIgnoreCase("mac")) {
				setMacCapabilities(config, capabilities, options, map);
				capabilities.setCapability("sauce:options", options);
			} else if (config.getOs().equalsIgnoreCase("ios")) {
				setIosCapabilities(config, capabilities, options, map);
				// For mobile operating systems the options are copied into a new
				// MutableCapabilities and merged, so each entry becomes its own top-level
				// capability and no sauce:options key is set.
				MutableCapabilities appiumCapabilities = new MutableCapabilities(options);
				capabilities.merge(appiumCapabilities);
			} else if (config.getOs().equalsIgnoreCase("android")) {
				setAndroidCapabilities(config, capabilities, options, map);
				MutableCapabilities appiumCapabilities = new MutableCapabilities(options);
				capabilities.merge(appiumCapabilities);
			} else {
				Object [] params = {config.getOs()};
				String message = MessageFormat.format("Configuration for os {0} not supported", params);

				throw new ConfigException(message);

			}

		}
	}

	/**
	 * Thin guard over setOsCommonOptions for the top-level commonCapabilities section; an empty
	 * section adds nothing.
	 */
	private static void setCommonCapabilities(Map<String, Object> options, Map<String, String> map) {
		if (!map.isEmpty()) {
			LOGGER.fine("Setting common capabilities");
			setOsCommonOptions(options, map);
		}
	}

	/**
	 * Same guard for an os section's capabilities map; it runs after the common capabilities, so
	 * its values win on equal keys.
	 */
	private static void setOsCommonCapabilities(Map<String, Object> options, Map<String, String> osMap) {
		if (!osMap.isEmpty()) {
			LOGGER.info("Setting OS common capabilities");
			setOsCommonOptions(options, osMap);
		}
	}

	/**
	 * Copies the given capabilities into the options, skipping null keys and a
	 * networkLogs entry set to true
	 * 
	 * @param options
	 * @param osMap
	 */
	private static void setOsCommonOptions(Map<String, Object> options, Map<String, String> osMap) {

		// Copies entries in map iteration order; a key already in options is replaced. Example:
		// commonCapabilities {"recordVideo":"false"} followed by os capabilities
		// {"recordVideo":"true"} leaves "true" in options.
		if (!osMap.isEmpty()) {
			LOGGER.info("Setting setOsCommonOptions");
			Iterator<Map.Entry<String, String>> it = osMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				// The key check ignores case, so networkLogs or NETWORKLOGS with value true (in
				// any case) is dropped, while networkLogs with any other value is copied.
				if ((pair.getKey() == null)
						|| (pair.getKey().equalsIgnoreCase("networkLogs") && pair.getValue().equalsIgnoreCase("true"))) {
					continue;

				}

				options.put(pair.getKey(), pair.getValue());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void setWindowsCapabilities(RunConfig config, MutableCapabilities capabilities,
			HashMap<String, Object> options, Map<String, Object> map) throws ConfigException {
		// Reads the windows entry of the os section; if it is absent, nothing is set and no
		// exception is raised.
		Map<String, Object> windowsMap = (Map<String, Object>) map.get("windows");
		LOGGER.fine("Setting windows capabilities");
		if (windowsMap != null) {
			setOsBrowserCapabilities(config, capabilities, options, windowsMap);
		}
	}

	@SuppressWarnings("unchecked")
	private static void setMacCapabilities(RunConfig config, MutableCapabilities capabilities,
			HashMap<String, Object> options, Map<String, Object> map) throws ConfigException {
		// Reads the mac entry of the os section; absence is silent here as well.
		Map<String, Object> macOSMap = (Map<String, Object>) map.get("mac");
		LOGGER.fine("Setting Mac capabilities");
		if (macOSMap != null) {
			setOsBrowserCapabilities(config, capabilities, options, macOSMap);
		}
	}

	/**
	 * Method to filter and set appropriate OS and Browser related capabilities
	 * based on the RunConfig
	 * 
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param map
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static void setOsBrowserCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> map) {
		// ConfigException is thrown below without a throws clause, which compiles only because it
		// is an unchecked exception.
		LOGGER.entering("SauceLabsCapabilitiesBuilder", "setOsBrowserCapabilities");
		Map<String, Object> browserCapablityMap = null;
		// Get the value from the map's key browsers
		if (map != null) {
			LOGGER.fine("Setting Filter And Set Browser capabilities" + map.toString());
			Map<String, String> oscapabilityMap = (Map<String, String>) map.get("capabilities");
			LOGGER.fine("Configured OS Capabilties " + oscapabilityMap.toString());
			setOsCommonCapabilities(options, oscapabilityMap);

			// The browsers entry must be an ArrayList of maps, otherwise the cast fails.
			ArrayList<Map<String, Object>> browsersList = (ArrayList<Map<String, Object>>) map.get("browsers");
			LOGGER.fine("Configured Browser List " + browsersList.toString());
			// A null result, from an empty list or a blank browser name, and an empty result,
			// where no entry matches, both end in the exception below.
			List<Map<String, Object>> filteredbrowsersList = filterByBrowser(config.getBrowser(), browsersList);
			if (filteredbrowsersList == null || filteredbrowsersList.isEmpty()) {
				Object [] params = {config.getOs(), config.getBrowser()};
				String message = MessageFormat
						.format("Configurations not set for os {0} and browser {1} ", params);
				throw new ConfigException(message);
			}
			// With several entries for the same browser, osVersion is tried first when set and
			// browserVersion otherwise. Example: chrome entries with osVersion 10 and 11 and a
			// request for osVersion 11 select the second; a request for osVersion 12 matches none
			// and falls back to browserVersion among both entries.
			if (filteredbrowsersList.size() > 1) {
				List<Map<String, Object>> filteredBrowserVersionList = null;
				if (StringUtils.isNotBlank(config.getOsVersion())) {
					LOGGER.fine("Multiple Browsers with same name hence retry filtering by osVersion ... ");
					List<Map<String, Object>> filteredOsVersionedBrowsers = filterByOsVersion(config.getOsVersion(),
							filteredbrowsersList);
					if (filteredOsVersionedBrowsers == null || filteredOsVersionedBrowsers.isEmpty()) {
						Object [] params = {config.getOsVersion(), config.getBrowser()};
						String message = MessageFormat.format(
								"Suitable configuration for os version {0} and browser {1} not found hence try filtering by browser version",
								params);
						LOGGER.fine(message);
						// Fallback over the original browser matches; if browserVersion is blank
						// this returns null and the check further down throws.
						filteredBrowserVersionList = filterByBrowserVersion(config.getBrowserVersion(),
								filteredbrowsersList);
					} else if (filteredOsVersionedBrowsers.size() > 1) {
						LOGGER.fine(
								"Multiple Browsers with same name and os version hence retry filtering by browser version ... ");
						filteredBrowserVersionList = filterByBrowserVersion(config.getBrowserVersion(),
								filteredOsVersionedBrowsers);
					} else {
						browserCapablityMap = filteredOsVersionedBrowsers.get(0);
						LOGGER.fine("Got suitable filtered capablities -->" + browserCapablityMap.toString());
					}
				} else if (StringUtils.isNotBlank(config.getBrowserVersion())) {
					LOGGER.fine(
							"Multiple Browsers with same name and browser version hence retry filtering based on browser version ... ");
					filteredBrowserVersionList = filterByBrowserVersion(config.getBrowserVersion(),
							filteredbrowsersList);

				}
				// Still null means no single osVersion match was found, so the browser version
				// list has to supply the entry.
				if (browserCapablityMap == null) {
					if ((filteredBrowserVersionList == null || filteredBrowserVersionList.isEmpty())) {
						Object [] params = {config.getOs(), config.getBrowser(), config.getBrowserVersion(),
								config.getOsVersion()};
						String message = MessageFormat.format(
								"Configurations not set for os {0} , browser {1}  browser version {2} or  os version {3}",
								params);
						throw new ConfigException(message);
					}
					LOGGER.fine(" filteredBrowserVersion ****** " + filteredBrowserVersionList.toString());
					// Among several matches the first entry in configuration order is used.
					browserCapablityMap = filteredBrowserVersionList.get(0);
				}

			} else {
				// A single browserName match is used as is, even if its osVersion or
				// browserVersion differ from what the RunConfig asks for.
				browserCapablityMap = filteredbrowsersList.get(0);
			}
		} else {
			Object [] params = {config.toString()};
			String message = MessageFormat.format(
					" Invalid Run Configuration. Browser setting NOT Found. Verify Configuration !! {0} ",
					params);
			throw new ConfigException(message);
		}
		LOGGER.fine(" Using browser " + browserCapablityMap);

		// Writes browser-level settings into capabilities and options after the os-level options,
		// so browser values land last.
		setBrowserCapabilities(config, capabilities, options, browserCapablityMap);
		LOGGER.exiting("SauceLabsCapabilitiesBuilder", "setOsBrowserCapabilities");
	}

	private static void setFirefoxCapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> firefoxMap) {
		// Null or empty maps are ignored. Otherwise browserName, browserVersion and
		// acceptSslCerts, matched ignoring case, become top-level capabilities, and every other
		// entry goes into a firefox submap of options.
		if (firefoxMap != null && !firefoxMap.isEmpty()) {
			LOGGER.fine("setFirefoxCapability");
			HashMap<String, Object> firefoxOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = firefoxMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();

				// Do not set these twice in sauce:options
				if (pair.getKey().equalsIgnoreCase("browserName")) {
					capabilities.setCapability("browserName", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("browserVersion")) {
					capabilities.setCapability("browserVersion", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("acceptSslCerts")) {
					capabilities.setCapability("acceptSslCerts", pair.getValue());
				} else {
					firefoxOptions.put(pair.getKey(), pair.getValue());
				}
			}
			// The firefox submap is put even when every entry was lifted to the top level, in
			// which case it is empty.
			options.put("firefox", firefoxOptions);
		}
	}

	private static void setEdgeCapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> edgeMap) {
		// Same split as the other browser helpers, with the remaining entries collected under an
		// edge submap.
		if (edgeMap != null && !edgeMap.isEmpty()) {
			LOGGER.fine("setEdgeCapability");
			HashMap<String, Object> edgeOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = edgeMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();

				// Do not set these twice in sauce:options
				if (pair.getKey().equalsIgnoreCase("browserName")) {
					// The configured browserName value is ignored; a browserName key always yields
					// MicrosoftEdge.
					capabilities.setCapability("browserName", "MicrosoftEdge");
				} else if (pair.getKey().equalsIgnoreCase("browserVersion")) {
					capabilities.setCapability("browserVersion", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("acceptSslCerts")) {
					capabilities.setCapability("acceptSslCerts", pair.getValue());
				} else {
					edgeOptions.put(pair.getKey(), pair.getValue());
				}
			}
			options.put("edge", edgeOptions);
		}
	}

	private static void setChromeCapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> chromeMap) {
		// Lifts browserName, browserVersion and acceptSslCerts to the top level and collects the
		// rest under a chrome submap of options.
		if (chromeMap != null && !chromeMap.isEmpty()) {
			LOGGER.fine("setChromeCapability");
			HashMap<String, Object> chromeOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = chromeMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();

				// Do not set these twice in sauce:options
				if (pair.getKey().equalsIgnoreCase("browserName")) {
					capabilities.setCapability("browserName", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("browserVersion")) {
					capabilities.setCapability("browserVersion", pair.getValue());

				} else if (pair.getKey().equalsIgnoreCase("acceptSslCerts")) {
					capabilities.setCapability("acceptSslCerts", pair.getValue());
				} else {
					chromeOptions.put(pair.getKey(), pair.getValue());
				}
			}
			options.put("chrome", chromeOptions);
		}
	}

	private static void setIECapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> ieMap) {
		// Lifts the same three keys and collects the rest under an ie submap of options.
		if (ieMap != null && !ieMap.isEmpty()) {
			LOGGER.fine("setIECapability");
			HashMap<String, Object> ieOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = ieMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();

				// Do not set these twice in sauce:options
				if (pair.getKey().equalsIgnoreCase("browserName")) {
					capabilities.setCapability("browserName", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("browserVersion")) {
					capabilities.setCapability("browserVersion", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("acceptSslCerts")) {
					capabilities.setCapability("acceptSslCerts", pair.getValue());
				} else {
					ieOptions.put(pair.getKey(), pair.getValue());
				}
			}
			options.put("ie", ieOptions);
		}
	}

	private static void setSafariCapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> safariMap) {
		// Besides the three shared keys, safari also lifts enablePopups, which is renamed rather
		// than copied.
		if (safariMap != null && !safariMap.isEmpty()) {
			LOGGER.fine("setSafariCapability");
			HashMap<String, Object> safariOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = safariMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();

				// Do not set these twice in sauce:options
				if (pair.getKey().equalsIgnoreCase("browserName")) {
					LOGGER.fine("setSafariCapability browserName " + pair.getValue());
					capabilities.setCapability("browserName", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("browserVersion")) {
					LOGGER.fine("setSafariCapability browserVersion " + pair.getValue());
					capabilities.setCapability("browserVersion", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("acceptSslCerts")) {
					LOGGER.fine("setSafariCapability acceptSslCerts " + pair.getValue());
					capabilities.setCapability("acceptSslCerts", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("enablePopups")) {
					LOGGER.fine("setSafariCapability safariAllowPopups " + pair.getValue());
					// The configured enablePopups value becomes the top-level safariAllowPopups
					// capability, and no enablePopups key is put in the safari submap.
					capabilities.setCapability("safariAllowPopups", pair.getValue());
				} else {
					safariOptions.put(pair.getKey(), pair.getValue());
				}
			}
			options.put("safari", safariOptions);
		}
	}

	/**
	 * Use the remoteURL from the configuration file if present, else build the
	 * SauceLabs URL from the credentials (environment first, then configuration)
	 * and the configured server
	 * 
	 * @param map
	 * @return String - remote URL
	 * @throws ConfigException
	 */
	private static String getRemoteWebDriverUrl(Map<String, Object> map) throws ConfigException {
		// server starts as null, so the check further down reads it from the map whenever the map
		// is non-empty; the server comes only from the configuration, never from the environment.
		String userName = null, accessKey = null, server = null, url = null;
		if (map != null) {
			LOGGER.info(" entering getRemoteWebDriverUrl" + map.keySet().toString());
		}
		// Environment variables take precedence; the username and accesskey configuration keys are
		// read only when the matching variable is unset.
		userName = System.getenv("SAUCE_USERNAME");
		accessKey = System.getenv("SAUCE_ACCESS_KEY");
		if (userName == null && map != null && !map.isEmpty()) {
			userName = (String) map.get("username");
		}
		if (accessKey == null && map != null && !map.isEmpty()) {
			accessKey = (String) map.get("accesskey");
		}
		if (server == null && map != null && !map.isEmpty()) {
			server = (String) map.get("server");
		}

		url = "https://" + userName + ":" + accessKey + "@" + server + "/wd/hub";

		// A configured remoteURL replaces the built URL entirely, including any credentials taken
		// from the environment.
		if (map != null && !map.isEmpty() && map.containsKey("remoteURL")) {
			url = (String) map.get("remoteURL");
		}
		// Credentials in the URL are masked before logging
		LOGGER.info("exiting getRemoteWebDriverUrl  --> "
				+ (url == null ? null : url.replaceAll("//[^/@]*@", "//****@")));
		return url;
	}

	private static void setDeviceCapabilities(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, Object> devicemap) {
		// A null device map is not guarded here; the caller only passes a map it has already
		// selected from a non-empty filter result.
		if (!devicemap.isEmpty()) {
			LOGGER.fine("Setting device capabilities");
			// Works on a copy so that removing browsers leaves the configuration map intact for
			// the browser lookup done after this call.
			Map<String, Object> devicemapclone = new HashMap<String, Object>();
			devicemapclone.putAll(devicemap);
			devicemapclone.remove("browsers");
			// Only the map produced by CommonUtil.retrieveStringPropertiesFromMap is copied into
			// options, and it passes through the networkLogs rule as well.
			Map<String, String> devicemapstringclone = CommonUtil.retrieveStringPropertiesFromMap(devicemapclone);
			LOGGER.fine("Setting final device capabilities " + devicemapstringclone.toString());
			setOsCommonOptions(options, devicemapstringclone);
		}
	}

	/**
	 * Set The Browser Capabilities based on browser type
	 * 
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param devicemap
	 */
	private static void setBrowserCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> devicemap) {
		// A null or empty entry sets nothing. The browser name picks at most one helper, since the
		// names compared are distinct, and an unlisted browser sets nothing.
		if (devicemap != null && !devicemap.isEmpty()) {
			Map<String, String> browsermap = CommonUtil.retrieveStringPropertiesFromMap(devicemap);
			LOGGER.fine("Setting browser capabilities " + browsermap.toString());
			if (config.getBrowser().equalsIgnoreCase("ie")) {
				setIECapability(options, capabilities, browsermap);
			}
			if (config.getBrowser().equalsIgnoreCase("safari")) {
				setSafariCapability(options, capabilities, browsermap);
			}
			if (config.getBrowser().equalsIgnoreCase("chrome")) {
				setChromeCapability(options, capabilities, browsermap);
			}
			if (config.getBrowser().equalsIgnoreCase("firefox")) {
				setFirefoxCapability(options, capabilities, browsermap);
			}
			if (config.getBrowser().equalsIgnoreCase("edge")) {
				setEdgeCapability(options, capabilities, browsermap);
			}
		}
	}

	/**
	 * Set IOS Device Capabilities
	 * 
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	private static void setIosCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> map) {
		LOGGER.entering("SauceLabsCapabilitiesBuilder", "setIosCapabilities");

		// A missing ios key passes null on, which makes setOsDeviceCapabilities throw.
		Map<String, Object> iosMap = (Map<String, Object>) map.get("ios");
		setOsDeviceCapabilities(config, capabilities, options, iosMap);
		LOGGER.exiting("SauceLabsCapabilitiesBuilder", "setIosCapabilities");
	}

	/**
	 * Set Android device Capabilities
	 * 
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	private static void setAndroidCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> map) {
		// A missing android key passes null on, which makes setOsDeviceCapabilities throw.
		Map<String, Object> androidMap = (Map<String, Object>) map.get("android");
		LOGGER.entering("SauceLabsCapabilitiesBuilder", "setAndroidCapabilities");

		setOsDeviceCapabilities(config, capabilities, options, androidMap);
		LOGGER.exiting("SauceLabsCapabilitiesBuilder", "setAndroidCapabilities");

	}

	@SuppressWarnings("unchecked")
	private static void setOsDeviceCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> osMap) {
		// Device selection requires a deviceName match; an osVersion match is preferred among
		// several devices, and a browser is optional but must be resolvable once the chosen device
		// lists a match.
		Map<String, Object> deviceCapablityMap = null;
		if (osMap != null) {
			LOGGER.fine("Setting OS Device capabilities" + osMap.toString());

			Map<String, String> oscapabilityMap = (Map<String, String>) osMap.get("capabilities");
			LOGGER.fine("Configured OS List " + oscapabilityMap.toString());
			// The os capabilities go in before the device and browser entries, so those later
			// entries override them on equal keys.
			setOsCommonCapabilities(options, oscapabilityMap);

			ArrayList<Map<String, Object>> devicesList = (ArrayList<Map<String, Object>>) osMap.get("devices");
			LOGGER.fine("Configured Devices List " + devicesList.toString());
			// A blank device name returns null, and null or no match both throw below.
			List<Map<String, Object>> filteredDeviceList = filterByDevice(config.getDevice(), devicesList);
			if (filteredDeviceList == null || filteredDeviceList.isEmpty()) {
				Object [] params = {config.getOs(), config.getDevice()};
				String message = MessageFormat
						.format("Configurations not set for os {0} and device {1} ", params);
				throw new ConfigException(message);
			}
			if (filteredDeviceList.size() > 1) {
				LOGGER.fine("Multiple Devices hence retry filtering based on osVersion ... ");
				// filterByOsVersion returns null for a blank osVersion, so with several matching
				// devices and no osVersion the first device is used.
				List<Map<String, Object>> filteredOsVersionedDevice = filterByOsVersion(config.getOsVersion(),
						filteredDeviceList);
				if (filteredOsVersionedDevice == null || filteredOsVersionedDevice.isEmpty()) {
					deviceCapablityMap = filteredDeviceList.get(0);
					Object [] params = {config.getOsVersion()};
					String message = MessageFormat.format(
							"Suitable device with os version {0} not found hence using first matching device ",
							params);
					LOGGER.fine(message + deviceCapablityMap);
				} else {
					deviceCapablityMap = filteredOsVersionedDevice.get(0);
					LOGGER.fine(" Using device " + deviceCapablityMap);
				}

			} else {
				deviceCapablityMap = filteredDeviceList.get(0);
			}

			// Device entries are added to options before browser entries, so a browser submap or
			// top-level browser capability comes after them.
			setDeviceCapabilities(options, capabilities, deviceCapablityMap);

			ArrayList<Map<String, Object>> browserList = (ArrayList<Map<String, Object>>) deviceCapablityMap
					.get("browsers");
			// A device without browsers, or with none matching the requested browser, ends the
			// method here with only os and device options set.
			List<Map<String, Object>> filteredBrowserList = filterByBrowser(config.getBrowser(), browserList);
			if (filteredBrowserList == null || filteredBrowserList.isEmpty()) {
				LOGGER.exiting("SauceLabsCapabilitiesBuilder", "setAndroidCapabilities");
				return;
			}
			LOGGER.fine("Configured Browsers List" + filteredBrowserList.toString());

			// Unlike desktop selection, several matching browsers on a device must narrow by
			// browserVersion; a blank or unmatched version throws instead of taking the first.
			if (filteredBrowserList.size() > 1) {
				List<Map<String, Object>> filteredBrowserVersionList = filterByBrowserVersion(config.getBrowserVersion(),
						filteredBrowserList);
				if (filteredBrowserVersionList == null || filteredBrowserVersionList.isEmpty()) {
					Object [] params = {config.getOs(), config.getBrowser(), config.getBrowserVersion()};
					String message = MessageFormat.format(
							"Configuration for os {0}, browserName {1}, browserVersion {2} not found",
							params);

					throw new ConfigException(message);
				}
				LOGGER.fine("Configured Browser Version List" + filteredBrowserVersionList.toString());

				Map<String, Object> browserVersionMap = filteredBrowserVersionList.get(0);
				setBrowserCapabilities(config, capabilities, options, browserVersionMap);
			} else {
				// A single browser match is used without checking browserVersion.
				Map<String, Object> browserMap = filteredBrowserList.get(0);
				setBrowserCapabilities(config, capabilities, options, browserMap);
			}

		} else {
			Object [] params = {config.toString()};
			String message = MessageFormat.format(
					" Invalid Run Configuration. Device setting NOT Found. Verify Configuration !! {0} ", params);
			throw new ConfigException(message);
		}
		LOGGER.exiting("SauceLabsCapabilitiesBuilder", "setAndroidCapabilities");
	}

	/**
	 * Method to filter the device list based on OS Version requested
	 * 
	 * @param osVersion
	 * @param devicesList
	 */
	private static List<Map<String, Object>> filterByOsVersion(String osVersion,
			List<Map<String, Object>> devicesList) {
		// All four filters share one contract: null when the list is null or empty or the
		// criterion is blank, otherwise a new list, possibly empty, in original order.
		List<Map<String, Object>> filteredOsVersionedList;
		LOGGER.fine("Filter by osVersion " + osVersion);
		if (devicesList != null && !devicesList.isEmpty() && StringUtils.isNotBlank(osVersion)) {
			LOGGER.fine("List Array " + devicesList.toString());
			if (osVersion != null) {

				// The key is compared exactly and the value's toString ignoring case. Example:
				// osVersion "14.0" matches an entry {"osVersion":"14.0"} but not
				// {"osversion":"14.0"} or {"osVersion":"14"}.
				filteredOsVersionedList = devicesList
						.stream()
						.filter(f -> f.entrySet().stream().anyMatch(
								e -> e.getKey().equals("osVersion") && e.getValue().toString().equalsIgnoreCase(osVersion)))
						.collect(Collectors.toList());
				LOGGER.fine("Filtered osVersion Version List " + filteredOsVersionedList.toString());
				return filteredOsVersionedList;
			}

		}
		return null;

	}

	/**
	 * Method to filter device map list to contain only devices that match the
	 * deviceName
	 * 
	 * @param deviceName into the driver config
	 * @param devicesList
	 */
	private static List<Map<String, Object>> filterByDevice(String deviceName,
			List<Map<String, Object>> devicesList) {
		List<Map<String, Object>> filteredDeviceList;
		LOGGER.fine("Filter by deviceName " + deviceName);
		if (devicesList != null && !devicesList.isEmpty() && StringUtils.isNotBlank(deviceName)) {
			LOGGER.fine("List Array " + devicesList.toString());
			if (deviceName != null) {

				// Keeps entries whose deviceName matches ignoring case; a result with several
				// entries is narrowed by the caller.
				filteredDeviceList = devicesList
						.stream()
						.filter(f -> f.entrySet().stream().anyMatch(
								e -> e.getKey().equals("deviceName") && e.getValue().toString().equalsIgnoreCase(deviceName)))
						.collect(Collectors.toList());
				LOGGER.fine("Filtered Device List " + filteredDeviceList.toString());
				return filteredDeviceList;
			}

		}
		return null;

	}

	/**
	 * Filtering based on BROWSERNAME property of the list of maps (browsers) within
	 * a Device
	 * 
	 * @param browserName to filter
	 * @param browserList
	 * @return valid configuration or null if no suitable capabilities
	 */
	private static List<Map<String, Object>> filterByBrowser(String browserName,
			List<Map<String, Object>> browserList) {
		List<Map<String, Object>> filteredBrowserList;
		LOGGER.fine("Filter by browserName " + browserName);
		if (browserList != null && !browserList.isEmpty() && StringUtils.isNotBlank(browserName)) {
			LOGGER.fine("List Array " + browserList.toString());
			if (browserName != null) {

				// Keeps entries whose browserName matches ignoring case; the same list is used for
				// desktop browsers and for the browsers of a mobile device.
				filteredBrowserList = browserList
						.stream()
						.filter(f -> f.entrySet().stream().anyMatch(
								e -> e.getKey().equals("browserName") && e.getValue().toString().equalsIgnoreCase(browserName)))
						.collect(Collectors.toList());
				LOGGER.fine("Filtered Browser List " + filteredBrowserList.toString());
				return filteredBrowserList;
			}

		}
		return null;

	}

	/**
	 * Filtering based on browserVersion property of the list of maps (browsers)
	 * within a Device
	 * 
	 * @param browserVersion to filter
	 * @param browserList
	 * @return valid configuration or null if no suitable capabilities
	 */
	private static List<Map<String, Object>> filterByBrowserVersion(String browserVersion,
			List<Map<String, Object>> browserList) {
		List<Map<String, Object>> filteredBrowserVersionList;
		LOGGER.fine("Filter by browserVersion " + browserVersion);

		if (browserList != null && !browserList.isEmpty() && StringUtils.isNotBlank(browserVersion)) {
			LOGGER.fine("List Array " + browserList.toString());
			if (browserVersion != null) {

				// Keeps entries whose browserVersion equals the requested string ignoring case,
				// with no numeric comparison, so 90 does not match 90.0.
				filteredBrowserVersionList = browserList
						.stream()
						.filter(f -> f.entrySet().stream().anyMatch(e -> e.getKey().equals("browserVersion")
								&& e.getValue().toString().equalsIgnoreCase(browserVersion)))
						.collect(Collectors.toList());
				LOGGER.fine("Filtered Browser Version List " + filteredBrowserVersionList.toString());
				return filteredBrowserVersionList;
			}

		}
		return null;

	}
}
