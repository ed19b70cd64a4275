/*
 * Builds the Selenium capabilities for a remote BrowserStack session from a per-form-factor JSON
 * config and the selected RunConfig. getCapabilities chooses the desktop, mobile or tablet reader,
 * stores the derived hub URL on the RunConfig, and hands the parsed map to setCapabilities.
 * setCapabilities fills one shared options map in layers: common values, then OS values, then
 * device values, then browser values. The browser or device entry is chosen by narrowing the
 * configured list by name, then OS version, then browser version. Desktop results are nested under
 * "bstack:options", while iOS and Android results are merged into the top-level capabilities.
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
 * BrowserStackCapabilitiesBuilder builds Capabilities for WEB, MOBILE and
 * TABLET form factors. It reads configuration values from config JSONs and,
 * based on Run Configuration values, sets the capabilities for the remote
 * device
 * 
 */
public class BrowserStackCapabilitiesBuilder {
	
	
	/**
	 * Shared by every static method here; the URL log line in getBrowserStackUrl is masked before
	 * it reaches this logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(BrowserStackCapabilitiesBuilder.class.getName());

	/** BROWSERSTACK_CONFIG provides path of configuration for browser stack. */
	public static final String BROWSERSTACK_CONFIG = FileConstants.RESOURCES_HOME + "browserstack/";

	/**
	 * Generate capabilities for BrowserStack by form factor using config JSON
	 * values and RunConfig object values
	 * 
	 * @param config
	 * @return Mutable Capabilities
	 * @throws ConfigException
	 */
	public static MutableCapabilities getCapabilities(RunConfig config) throws ConfigException {
		LOGGER.entering("BrowserStackCapabilitiesBuilder", "getCapabilities", config);
		// Holds top-level W3C keys such as browserName and browserVersion, which the per-browser
		// setters write directly.
		MutableCapabilities capabilities = new MutableCapabilities();
		// Accumulator passed down the whole call chain; because it is a plain map, a key written
		// by a later layer (OS, device, browser) replaces the same key from an earlier one.
		HashMap<String, Object> browserstackOptions = new HashMap<String, Object>();
		Map<String, Object> capabilitiesMap = null;
		// The form factor is compared ignoring case. A null or unrecognised value throws before
		// any JSON is read, so no URL is set on the config in that case.
		if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("desktop")) {
			capabilitiesMap = CapabilitiesConfigReader.readWebConfigJson(BROWSERSTACK_CONFIG);
		} else if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("mobile")) {
			capabilitiesMap = CapabilitiesConfigReader.readMobileConfigJson(BROWSERSTACK_CONFIG);
		} else if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("tablet")) {
			capabilitiesMap = CapabilitiesConfigReader.readTabletConfigJson(BROWSERSTACK_CONFIG);
		} else {
			throw new ConfigException("Invalid RunConfig, Invalid formfactor was set");
		}
		// The URL is written back into the caller's RunConfig as a side effect, before any
		// capability is built. If a later step throws, the config already carries the URL.
		config.setRemoteDriverURL(getBrowserStackUrl(capabilitiesMap));
		// capabilitiesMap is never null when execution reaches here, because each branch above
		// either assigns it or throws.
		setCapabilities(config, browserstackOptions, capabilities, capabilitiesMap);
		LOGGER.exiting("BrowserStackCapabilitiesBuilder", "getCapabilities", capabilities);
		return capabilities;

	}
	

	/**
	 * Set Capabilities based on Configured Common Capabilities, OS common
	 * capabilities, device capabilities and browser capabilities.
	 * 
	 * @param config
	 * @param browserstackOptions
	 * @param capabilities
	 * @param configuredCapabilities
	 * @throws ConfigException 
	 */
	private static void setCapabilities(RunConfig config, HashMap<String, Object> browserstackOptions,
			MutableCapabilities capabilities, Map<String, Object> configuredCapabilities) throws ConfigException {
		// A null map from the reader yields empty capabilities without an error; only the URL has
		// been set.
		if (configuredCapabilities != null) {
			// Setting Common Capabilities
			Map<String, String> commonMap = (Map<String, String>) configuredCapabilities.get("commonCapabilities");
			// Common capabilities go in first, so OS, device and browser entries with the same key
			// override them.
			setCommonCapabilities(browserstackOptions, commonMap);
			// The "os" section is keyed by OS name. Only the existence of the entry for the
			// configured OS is checked here; each setter below receives the whole section and
			// looks its own key up again.
			Map<String, Object> map = (Map<String, Object>) configuredCapabilities.get("os");
			// Finding Configured Map for selected os
			Map<String, Object> osMap = (Map<String, Object>) map.get(config.getOs());
			// The lookup above is an exact, case-sensitive key match. An OS of "Windows" against a
			// JSON key "windows" fails here, even though the branch tests below ignore case.
			if (osMap == null) {
				Object[] params = { config.getFormFactor(), config.getOs() };
				String message = MessageFormat.format("Configuration for formfactor {0}, os {1} not supported", params);
				throw new ConfigException(message);
			}

			// Setting Desktop Capabilities
			if (config.getOs().equalsIgnoreCase("windows")) {
				setWindowsCapabilities(config, capabilities, browserstackOptions, map);
				// For desktop, all BrowserStack-specific values travel as one nested map under the
				// vendor key "bstack:options".
				capabilities.setCapability("bstack:options", browserstackOptions);
			} else if (config.getOs().equalsIgnoreCase("mac")) {
				setMacCapabilities(config, capabilities, browserstackOptions, map);
				capabilities.setCapability("bstack:options", browserstackOptions);
			}
			// Setting Mobile and Tablet Capabilities, merged directly into the capabilities
			else if (config.getOs().equalsIgnoreCase("ios")) {
				setIosCapabilities(config, capabilities, browserstackOptions, map);
				 // For iOS and Android, the accumulated options are copied into a capabilities
				 // object and merged at top level instead of being nested.
				 MutableCapabilities appiumCapabilities = new MutableCapabilities(browserstackOptions);
				 capabilities.merge(appiumCapabilities);
			}
			else if (config.getOs().equalsIgnoreCase("android")) {
				setAndroidCapabilities(config, capabilities, browserstackOptions, map);
				MutableCapabilities appiumCapabilities = new MutableCapabilities(browserstackOptions);
				capabilities.merge(appiumCapabilities);
			} else {
				// Reached when an "os" entry exists in JSON for a name that none of the four
				// branches handles.
				Object[] params = { config.getOs() };
				String message = MessageFormat.format("Configuration for os {0} not supported", params);
				throw new ConfigException(message);
			}
		}
	}

	/**
	 * Set Common Capabilities which are configured in the config JSON
	 * 
	 * @param browserstackOptions
	 * @param commonCapabilities
	 */
	private static void setCommonCapabilities(Map<String, Object> browserstackOptions,
			Map<String, String> commonCapabilities) {
		// An empty map adds nothing. The map comes straight from the JSON section without a null
		// guard.
		if (!commonCapabilities.isEmpty()) {
			LOGGER.fine("Setting common capabilities");
			setBrowserstackOptions(browserstackOptions, commonCapabilities);
		}
	}

	/**
	 * Set OS Common Capabilities which are configured in the config JSON under
	 * Operating System
	 * 
	 * @param browserstackOptions
	 * @param commonOsCapabilities
	 */
	private static void setOsCommonCapabilities(Map<String, Object> browserstackOptions,
			Map<String, String> commonOsCapabilities) {
		// Same layering as the common step, but applied after it, so OS-level keys win over common
		// keys.
		if (!commonOsCapabilities.isEmpty()) {
			LOGGER.info("Setting OS common capabilities");
			setBrowserstackOptions(browserstackOptions, commonOsCapabilities);
		}
	}

	/**
	 * Add string capabilities to the browserstack options, skipping enabled
	 * network logs
	 * 
	 * @param browserstackOptions
	 * @param capabilities
	 */
	private static void setBrowserstackOptions(Map<String, Object> browserstackOptions,
			Map<String, String> capabilities) {
		// Copies entries one by one into the shared options, skipping only null keys and the
		// network-logs key when its value is "true".
		if (!capabilities.isEmpty()) {
			LOGGER.info("Setting setBrowserstackOptions");
			Iterator<Map.Entry<String, String>> it = capabilities.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				// Null keys are dropped instead of being stored in the options map.
				if (pair.getKey() != null) {
					// The key test and the value test both ignore case. With any value other than
					// "true", the entry falls through and is copied like any other.
					if (pair.getKey().equalsIgnoreCase("browserstack.networkLogs")
							&& pair.getValue().equalsIgnoreCase("true")) {
						// enabled network logs are not forwarded
					} else {
						// put overwrites, which is what makes later layers take precedence over
						// earlier ones.
						browserstackOptions.put(pair.getKey(), pair.getValue());
					}
				}
			}
		}
	}

	/**
	 * Set Windows OS Capabilities and Browser Capabilities
	 * 
	 * @param config
	 * @param capabilities
	 * @param browserstackOptions
	 * @param osMap
	 * @throws ConfigException 
	 */
	private static void setWindowsCapabilities(RunConfig config, MutableCapabilities capabilities,
			HashMap<String, Object> browserstackOptions, Map<String, Object> osMap) throws ConfigException {
		// osMap here is the whole "os" section, so this re-reads the "windows" entry. If it is
		// absent, nothing is set and no error is raised.
		Map<String, Object> windowsMap = (Map<String, Object>) osMap.get("windows");
		LOGGER.fine("Setting windows capabilities");
		if (windowsMap != null)
			setOsBrowserCapabilities(config, capabilities, browserstackOptions, windowsMap);
	}

	/**
	 * Set MAC OS Capabilities
	 * 
	 * @param config
	 * @param capabilities
	 * @param browserstackOptions
	 * @param osMap
	 * @throws ConfigException 
	 */
	private static void setMacCapabilities(RunConfig config, MutableCapabilities capabilities,
			HashMap<String, Object> browserstackOptions, Map<String, Object> osMap) throws ConfigException {
		// Mirrors the Windows path using the "mac" key; a missing entry silently adds nothing.
		Map<String, Object> macOSMap = (Map<String, Object>) osMap.get("mac");
		LOGGER.fine("Setting Mac capabilities");
		if (macOSMap != null)
			setOsBrowserCapabilities(config, capabilities, browserstackOptions, macOSMap);
	}

	/**
	 * Set OS and Browser Capabilities using config values in Config Map
	 * 
	 * @param config
	 * @param capabilities
	 * @param browserstackOptions
	 * @param map
	 * @throws ConfigException 
	 */
	private static void setOsBrowserCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> browserstackOptions, Map<String, Object> map) {
		// ConfigException is thrown below without being declared, so it must be unchecked and
		// propagates straight to getCapabilities' caller.
		LOGGER.entering("BrowserStackCapabilitiesBuilder", "setOsBrowserCapabilities");
		if (map != null) {
			LOGGER.fine("Setting Filter And Set Browser capabilities" +map.toString());
			// Setting OS Capabilities
			Map<String, String> capabilityMap = (Map<String, String>) map.get("capabilities");
			LOGGER.fine("Configured OS Capabilties " + capabilityMap.toString());
			setOsCommonCapabilities(browserstackOptions, capabilityMap);
			// Filter and Set Desktop/Mac  Capabilities objects
			ArrayList<Map<String, Object>> browsersList = (ArrayList<Map<String, Object>>) map.get("browsers");
			LOGGER.fine("Configured Browser List " + browsersList.toString());
			// First narrowing step. A null result (blank browser or empty list) and an empty
			// result both end in the "Configurations not set" exception below.
			List<Map<String, Object>> filteredBrowsers = filterByBrowser(config.getBrowser(), browsersList);
            if(filteredBrowsers != null && !filteredBrowsers.isEmpty()) {
            	Map<String, Object> browserCapablityMap  =  null;
            	// Example: three Chrome entries and osVersion "11". If one entry has osVersion 11,
            	// it is used. If two do, they are narrowed by browserVersion and the first
            	// survivor is taken. If none do, the original three are narrowed by browserVersion
            	// instead.
            	if (filteredBrowsers.size() > 1) {
        			// If browser is duplicated then filter by os version and browser version
        			List<Map<String, Object>> filteredBrowserVersion = null;
        			// OS version is tried before browser version. A blank OS version skips
        			// straight to the browser-version-only branch.
        			if ( StringUtils.isNotBlank(config.getOsVersion())) {
        				// Filter by os version if os version is available
        				LOGGER.fine("Multiple Browsers with same name hence retry filtering by osVersion ... ");
        				List<Map<String, Object>> filteredOsVersionedBrowsers  =  filterByOsVersion(config.getOsVersion(), filteredBrowsers);
                		if (filteredOsVersionedBrowsers != null && !filteredOsVersionedBrowsers.isEmpty() ) {
                			// Several entries share the OS version. If browserVersion is blank,
                			// filterByBrowserVersion returns null, and the exception below is
                			// thrown.
                			if(filteredOsVersionedBrowsers.size() > 1) {
                			// If filtered data is duplicated then filter by browser version
                			LOGGER.fine("Multiple Browsers with same name and os version hence retry filtering by browser version ... ");
                			filteredBrowserVersion = filterByBrowserVersion(config.getBrowserVersion(), filteredOsVersionedBrowsers);	
                			}else {
                			// Exactly one OS-version match decides the entry; browser version is
                			// not consulted.
                			browserCapablityMap = filteredOsVersionedBrowsers.get(0);
    						LOGGER.fine("Got suitable filtered capablities -->" + browserCapablityMap.toString());
    						}
                		}else {
                			Object[] params = { config.getOsVersion(), config.getBrowser() };
        					String message = MessageFormat.format(
        							"Suitable configuration for os version {0} and browser {1} not found hence try filtering by browser version", params);
        					LOGGER.fine(message);
        					// The fallback narrows the name-matched list, not the empty OS-version
        					// result.
        					filteredBrowserVersion = filterByBrowserVersion(config.getBrowserVersion(), filteredBrowsers);
                		}
        			} else if ( StringUtils.isNotBlank(config.getBrowserVersion())) {
        				// If only control is multiple browsers then filter by browser version alone
        				LOGGER.fine("Multiple Browsers with same name and browser version hence retry filtering based on browser version ... ");
        				// With both versions blank, neither filter runs and browserCapablityMap
        				// stays null, so duplicates by name always end in the exception below.
        				filteredBrowserVersion = filterByBrowserVersion(config.getBrowserVersion(), filteredBrowsers);
        			}
        			// Takes the first match in JSON order when several entries share name, OS
        			// version and browser version.
        			if(browserCapablityMap == null && filteredBrowserVersion != null && !filteredBrowserVersion.isEmpty()) {	
        				LOGGER.fine(" filteredBrowserVersion ****** " + filteredBrowserVersion.toString());
        				browserCapablityMap = filteredBrowserVersion.get(0);
					} 
        			
        			// Covers every duplicate-name case that neither version filter could resolve.
        			if(browserCapablityMap == null) {
        				// If above filters are not able to return the matching capabilities then show exception
        				Object[] params = {config.getOs() , config.getBrowser(), config.getBrowserVersion(), config.getOsVersion()};
            			String message = MessageFormat.format("Configurations not set for os {0} , browser {1}  browser version {2} or  os version {3}", params);
            			throw new ConfigException(message);
        			}

        		} else {
        			 // A single name match is used as-is, even if its OS or browser version
        			 // differs from the RunConfig.
        			 browserCapablityMap = filteredBrowsers.get(0);
        		}
            	LOGGER.fine(" Using browser " + browserCapablityMap );
            	// The chosen entry supplies browser-level keys. It is written last, so it
            	// overrides common and OS values.
            	setBrowserCapabilities(config, capabilities,browserstackOptions, browserCapablityMap);
            	LOGGER.exiting("BrowserStackCapabilitiesBuilder", "setOsBrowserCapabilities");
            	return ;
            }else {
            	Object[] params = {config.getOs() , config.getBrowser()};
    			String message = MessageFormat.format("Configurations not set for os {0} and browser {1} ", params);
                throw new ConfigException(message);
            }
			
		}else{
			// Reached only when the OS sub-map itself is null; the callers shown here guard
			// against that before calling.
			Object[] params = { config.toString() };
			String message = MessageFormat.format(
					" Invalid Run Configuration. Browser setting NOT Found. Verify Configuration !! {0} ", params);
			throw new ConfigException(message);
		}
	}

	/**
	 * Set Firefox capabilities
	 * 
	 * @param browserstackOptions
	 * @param capabilities
	 * @param firefoxMap
	 */
	private static void setFirefoxCapability(Map<String, Object> browserstackOptions, MutableCapabilities capabilities,
			Map<String, String> firefoxMap) {
		// The three W3C keys go to top-level capabilities, and every other entry goes into a
		// nested map stored under "firefox" in the options. A null or empty map adds nothing.
		if (firefoxMap != null && !firefoxMap.isEmpty()) {
			LOGGER.fine("setFirefoxCapability");
			HashMap<String, Object> firefoxOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = firefoxMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				// Keys are compared ignoring case, but the top-level key is always written in its
				// canonical spelling.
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
			// Replaces any earlier "firefox" entry in the options rather than merging with it.
			browserstackOptions.put("firefox", firefoxOptions);
		}
	}

	/**
	 * Set Edge capabilities
	 * 
	 * @param browserstackOptions
	 * @param capabilities
	 * @param edgeMap
	 */
	private static void setEdgeCapability(Map<String, Object> browserstackOptions, MutableCapabilities capabilities,
			Map<String, String> edgeMap) {
		// Same split as the Firefox setter: three top-level keys, and the remainder nested under
		// "edge".
		if (edgeMap != null && !edgeMap.isEmpty()) {
			LOGGER.fine("setEdgeCapability");
			HashMap<String, Object> edgeOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = edgeMap.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				if (pair.getKey().equalsIgnoreCase("browserName")) {
					capabilities.setCapability("browserName", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("browserVersion")) {
					capabilities.setCapability("browserVersion", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("acceptSslCerts")) {
					capabilities.setCapability("acceptSslCerts", pair.getValue());
				} else {
					edgeOptions.put(pair.getKey(), pair.getValue());
				}
			}

			browserstackOptions.put("edge", edgeOptions);
		}
	}

	/**
	 * Set Chrome Capabilities
	 * 
	 * @param browserstackOptions
	 * @param capabilities
	 * @param chromeMap
	 */
	private static void setChromeCapability(Map<String, Object> browserstackOptions, MutableCapabilities capabilities,
			Map<String, String> chromeMap) {
		// Same split as the Firefox setter, with the remainder nested under "chrome".
		if (chromeMap != null && !chromeMap.isEmpty()) {
			LOGGER.fine("setChromeCapability");
			HashMap<String, Object> chromeOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = chromeMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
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
			browserstackOptions.put("chrome", chromeOptions);
		}
	}

	/**
	 * Set IE Capabilities
	 * 
	 * @param browserstackOptions
	 * @param capabilities
	 * @param ieMap
	 */
	private static void setIECapability(Map<String, Object> browserstackOptions, MutableCapabilities capabilities,
			Map<String, String> ieMap) {
		// Like the other browsers, plus one extra top-level key. browserstack.sendKeys is promoted
		// only when its value is "true"; any other value stays in the nested "ie" map.
		if (ieMap != null && !ieMap.isEmpty()) {
			LOGGER.fine("setIECapability");
			HashMap<String, Object> ieOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = ieMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				if (pair.getKey().equalsIgnoreCase("browserName")) {
					capabilities.setCapability("browserName", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("browserVersion")) {
					capabilities.setCapability("browserVersion", pair.getValue());
				} else if (pair.getKey().equalsIgnoreCase("browserstack.sendKeys")
						&& pair.getValue().equalsIgnoreCase("true")) {
					// A literal "true" is written, whatever the casing of the configured value.
					capabilities.setCapability("browserstack.sendKeys", "true");
				} else if (pair.getKey().equalsIgnoreCase("acceptSslCerts")) {
					capabilities.setCapability("acceptSslCerts", pair.getValue());
				} else {
					ieOptions.put(pair.getKey(), pair.getValue());
				}

			}
			browserstackOptions.put("ie", ieOptions);
		}
	}

	/**
	 * Set Safari Capabilities
	 * 
	 * @param browserstackOptions
	 * @param capabilities
	 * @param safariMap
	 */
	private static void setSafariCapability(Map<String, Object> browserstackOptions, MutableCapabilities capabilities,
			Map<String, String> safariMap) {
		// Same split as the other browsers, plus enablePopups, which is renamed on the way out.
		if (safariMap != null && !safariMap.isEmpty()) {
			LOGGER.fine("setSafariCapability");
			HashMap<String, Object> safariOptions = new HashMap<String, Object>();
			Iterator<Map.Entry<String, String>> it = safariMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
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
					// The config key enablePopups is published under the different top-level name
					// safariAllowPopups.
					capabilities.setCapability("safariAllowPopups", pair.getValue());
				} else {
					safariOptions.put(pair.getKey(), pair.getValue());
				}

			}
			browserstackOptions.put("safari", safariOptions);
		}
	}

	/**
	 * Get Browser Stack Url from environment variables and Config JSONS
	 * 
	 * @param map
	 * @return remote URL
	 * @throws ConfigException 
	 */
	private static String getBrowserStackUrl(Map<String, Object> map) throws ConfigException {
		// Builds a hub URL of the form scheme, credentials, at-sign, server, "/wd/hub". A
		// "remoteURL" entry in the map replaces the built value entirely.
		String userName = null;
		String accessKey = null;
		String server = null;
		String url = null;
		if(map != null) {
		LOGGER.info(" In GetBrowserStackUrl" + map.keySet().toString());
		}
		// Read user name and access key from environment, falling back to configuration values
		userName = System.getenv("BROWSERSTACK_USERNAME");
		// Environment variables take precedence over the JSON values for both credentials.
		accessKey = System.getenv("BROWSERSTACK_ACCESS_KEY");
		// The fallback applies only when the variable is unset (null). A variable set to an empty
		// string is kept as empty.
		if (userName == null && map != null && !map.isEmpty()) {
			userName = (String) map.get("username");
		}
		if (accessKey == null && map != null && !map.isEmpty()) {
			accessKey = (String) map.get("accesskey");
		}
		// server starts as null, so it always comes from the map and has no environment source.
		if (server == null && map != null && !map.isEmpty()) {
			server = (String) map.get("server");
		}
		// prepare URL from above values
		url = "https://" + userName + ":" + accessKey + "@" + server+"/wd/hub";
		// An explicit remoteURL wins over everything, including credentials taken from the
		// environment.
		if(map != null && !map.isEmpty() && map.containsKey("remoteURL")) {
			url = (String) map.get("remoteURL");
		}
		// credentials are masked before logging
		LOGGER.info("getBrowserStackUrl  -->" + " "
				+ (url == null ? null : url.replaceFirst("//[^/@]*@", "//****@")));
		// The value can be null only when remoteURL maps to null; otherwise it is the string built
		// above.
		return url;
	}

	/**
	 * Set Device Capabilities
	 * 
	 * @param browserstackOptions
	 * @param capabilities
	 * @param deviceCapabilities
	 */
	private static void setDeviceCapabilities(Map<String, Object> browserstackOptions,
			MutableCapabilities capabilities, Map<String, Object> deviceCapabilities) {
		// Device-level keys are added after OS keys and before browser keys.
		if (!deviceCapabilities.isEmpty()) {
			LOGGER.fine("Setting device capabilities");
			Map<String, Object> deviceCapablityMapClone = new HashMap<String, Object>();
			// The copy protects the JSON map, which is read again for its "browsers" list right
			// after this call.
			deviceCapablityMapClone.putAll(deviceCapabilities);
			// The nested browser list is handled separately in setOsDeviceCapabilities, so it is
			// dropped before conversion to strings.
			deviceCapablityMapClone.remove("browsers");
			Map<String, String> deviceCapablityMap = CommonUtil.retrieveStringPropertiesFromMap(deviceCapablityMapClone);
			LOGGER.fine("Setting final device capabilities " + deviceCapablityMap.toString());
			// Reuses the same copying rules, so device entries also drop null keys and enabled
			// network logs.
			setBrowserstackOptions(browserstackOptions, deviceCapablityMap);
		}
	}

	/**
	 * Set Browser Capabilities
	 * 
	 * @param config
	 * @param capabilities
	 * @param browserstackOptions
	 * @param map
	 */
	private static void setBrowserCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> browserstackOptions, Map<String, Object> map) {
		if (map != null && !map.isEmpty()) {
			// Converted to a string map because each per-browser setter works on String values.
			Map<String, String> browserMap = CommonUtil.retrieveStringPropertiesFromMap(map);
			LOGGER.fine("Setting browser capabilities " + browserMap.toString());
			// The setter is chosen by the RunConfig browser name, ignoring case, not by the
			// entry's browserName. An unknown name sets nothing.
			if (config.getBrowser().equalsIgnoreCase("ie"))
				setIECapability(browserstackOptions, capabilities, browserMap);
			if (config.getBrowser().equalsIgnoreCase("safari"))
				setSafariCapability(browserstackOptions, capabilities, browserMap);
			if (config.getBrowser().equalsIgnoreCase("chrome"))
				setChromeCapability(browserstackOptions, capabilities, browserMap);
			if (config.getBrowser().equalsIgnoreCase("firefox"))
				setFirefoxCapability(browserstackOptions, capabilities, browserMap);
			if (config.getBrowser().equalsIgnoreCase("edge"))
				setEdgeCapability(browserstackOptions, capabilities, browserMap);
		}
	}

	/**
	 * Set IOS Capabilities using config values in Config Map
	 * 
	 * @param config
	 * @param capabilities
	 * @param browserstackOptions
	 * @param osMap
	 */
	private static void setIosCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> browserstackOptions, Map<String, Object> osMap) {
		LOGGER.entering("BrowserStackCapabilitiesBuilder", "setIosCapabilities");
		// Looks up the exact key "ios" in the "os" section. A missing entry reaches
		// setOsDeviceCapabilities as null and throws there.
		Map<String, Object> IOSMap = (Map<String, Object>) osMap.get("ios");
		setOsDeviceCapabilities(config, capabilities, browserstackOptions, IOSMap);
		LOGGER.exiting("BrowserStackCapabilitiesBuilder", "setIosCapabilities");

	}

	/**
	 * Set Android Capabilities using config values in Config Map
	 * 
	 * @param config
	 * @param capabilities
	 * @param browserstackOptions
	 * @param osMap
	 */
	private static void setAndroidCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> browserstackOptions, Map<String, Object> osMap) {
		// Looks up the exact key "android"; the rest of the path is shared with iOS.
		Map<String, Object> androidMap = (Map<String, Object>) osMap.get("android");
		LOGGER.entering("BrowserStackCapabilitiesBuilder", "setAndroidCapabilities");
		setOsDeviceCapabilities(config, capabilities, browserstackOptions, androidMap);
		LOGGER.exiting("BrowserStackCapabilitiesBuilder", "setAndroidCapabilities");
	}

	/**
	 * Set Device Capabilities using config values in Config Map
	 * 
	 * @param config
	 * @param capabilities
	 * @param browserstackOptions
	 * @param map
	 * @throws ConfigException 
	 */
	private static void setOsDeviceCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> browserstackOptions, Map<String, Object> map) {
		// Mobile and tablet path: OS capabilities, then a device chosen by name and OS version,
		// then a browser on that device.
		if (map != null) {
			LOGGER.fine("Setting OS Device capabilities" +map.toString());
			// Setting OSCapabilities and Common OS capabilities
			Map<String, String> capabilityMap = (Map<String, String>) map.get("capabilities");
			LOGGER.fine("Configured OS List " + capabilityMap.toString());
			setOsCommonCapabilities(browserstackOptions, capabilityMap);
			// Filter and Set Device Capabilities objects
			ArrayList<Map<String, Object>> devicesList = (ArrayList<Map<String, Object>>) map.get("devices");
			LOGGER.fine("Configured Devices List " + devicesList.toString());
			// A blank device name or an empty device list returns null and ends in the
			// "Configurations not set" exception below.
			List<Map<String, Object>> filteredDevices = filterByDevice(config.getDevice(), devicesList);
            if(filteredDevices != null && !filteredDevices.isEmpty()) {
            	Map<String, Object> deviceCapablityMap  =  null;
            	// Example: two "Pixel" entries with osVersion 12 and 13 and a RunConfig osVersion
            	// of 13. The second is chosen. With osVersion 14, or a blank one, the first is
            	// used and only a log line records it.
            	if (filteredDevices.size() > 1) {
        			// If Multiple device are returned then filter by os version
        			LOGGER.fine("Multiple Devices hence retry filtering based on osVersion ... ");
        			List<Map<String, Object>> filteredOsVersionedDevice  =  filterByOsVersion(config.getOsVersion(), filteredDevices);
        			if (filteredOsVersionedDevice != null && !filteredOsVersionedDevice.isEmpty() ) {
        				deviceCapablityMap = filteredOsVersionedDevice.get(0);
              			LOGGER.fine(" Using device " + deviceCapablityMap );
					}
        			else {
        				// Unlike the desktop path, an unmatched OS version does not fail; it falls
        				// back to the first device in JSON order.
        				deviceCapablityMap = filteredDevices.get(0);
        				Object[] params = { config.getOsVersion()};
        				String message = MessageFormat.format("Suitable device with os version {0} not found hence using first matching device ", params);
        	        	
            			LOGGER.fine( message + deviceCapablityMap );
        			}
					
        		} else {
        			// If only one device is returned then use it
        			deviceCapablityMap = filteredDevices.get(0);
        		}
            	// Set device capabilities
            	setDeviceCapabilities(browserstackOptions, capabilities, deviceCapablityMap);
        		// Filter by Browser
            	 ArrayList<Map<String, Object>> browserList = (ArrayList<Map<String, Object>>)deviceCapablityMap.get("browsers");
                // Browsers are read from the chosen device entry, not from the OS section.
                List<Map<String, Object>> filteredBrowser = filterByBrowser(config.getBrowser(), browserList);
                // A device with no browsers list, or no browser matching the name, still succeeds
                // with device-level capabilities only.
                if(filteredBrowser != null && !filteredBrowser.isEmpty()) {
                LOGGER.fine("Configured Browsers List" + filteredBrowser.toString());
                if (filteredBrowser.size() > 1) {
        			// Several entries with the same browser name must be resolved by browser
        			// version. A blank version returns null and throws.
        			List<Map<String, Object>> filteredBrowserVersion  =  filterByBrowserVersion(config.getBrowserVersion(),filteredBrowser);
        			// No OS-version fallback is tried for device browsers; the first version match
        			// is taken, or the build fails.
        			if (filteredBrowserVersion == null || filteredBrowserVersion.isEmpty() ) {
        				Object[] params = { config.getOs(), config.getBrowser(), config.getBrowserVersion()};
    					String message = MessageFormat.format("Configuration for os {0}, browserName {1}, browserVersion {2} not found", params);
    					throw new ConfigException(message);
					}
        			LOGGER.fine("Configured Browser Version List" + filteredBrowserVersion.toString());
               	 Map<String,Object> browserVersionMap = filteredBrowserVersion.get(0);
               	 setBrowserCapabilities(config, capabilities, browserstackOptions, browserVersionMap);
        		} else {
        			// If a single browser is returned then set browser capabilities
        			Map<String,Object> browserMap = filteredBrowser.get(0);
        			 // A single name match is applied regardless of its version.
        			 setBrowserCapabilities(config, capabilities, browserstackOptions, browserMap);
        		}
                }
	
            	
			}else {
				Object[] params = {config.getOs() , config.getDevice()};
    			String message = MessageFormat.format("Configurations not set for os {0} and device {1} ", params);
                throw new ConfigException(message);
			}
		} else{
			Object[] params = { config.toString() };
			String message = MessageFormat.format(
					" Invalid Run Configuration. Device setting NOT Found. Verify Configuration !! {0} ", params);
			throw new ConfigException(message);
		}
		
		LOGGER.exiting("BrowserStackCapabilitiesBuilder", "setAndroidCapabilities");
	}

	/**
	 * Filter the Json Object by osVersion
	 * 
	 * @param osVersion
	 * @param list
	 * @return list
	 */
	private static List<Map<String, Object>> filterByOsVersion(String osVersion, List<Map<String, Object>> list) {
		// Returns null, not an empty list, when the list is null or empty or the version is blank.
		// Callers treat null and empty alike as "no match".
		LOGGER.fine("Filter by osVersion " + osVersion);
		List<Map<String, Object>> filteredList = null;
		if (list != null && !list.isEmpty() && StringUtils.isNotBlank(osVersion)) {
			LOGGER.fine("List Array " + list.toString());
			if (osVersion != null) {
				// The key must be exactly "osVersion" (case-sensitive), while the value is
				// compared ignoring case through toString, so a JSON number 13 matches the string
				// "13".
				filteredList =
				         list.stream()
				             .filter(map -> map.entrySet().stream().anyMatch(e -> 
				                 e.getKey().equals("osVersion") && e.getValue().toString().equalsIgnoreCase(osVersion)))
				             .collect(Collectors.toList());
				LOGGER.fine("Filtered osVersion Version List " + filteredList.toString());
				return filteredList;
			}
		}
		return null;
	}

	/**
	 * Filter the Json Object by deviceName
	 * 
	 * @param deviceName
	 * @param devicesList
	 * @return list
	 */
	private static List<Map<String, Object>> filterByDevice(String deviceName,
			List<Map<String, Object>> devicesList) {
		LOGGER.fine("Filter by deviceName " + deviceName);
		List<Map<String, Object>> filteredList = null;
		// Returns null for a blank name or an empty list; setOsDeviceCapabilities turns that into
		// its "not set" exception.
		if (devicesList != null && !devicesList.isEmpty() && StringUtils.isNotBlank(deviceName)) {
		LOGGER.fine("List Array " + devicesList.toString());
		if (deviceName != null) {
				// Keeps entries whose exact "deviceName" key matches the name ignoring case; entry
				// order from the JSON is preserved, which decides the "first" device later.
				filteredList =
				         devicesList.stream()
				             .filter(map -> map.entrySet().stream().anyMatch(e -> 
				                 e.getKey().equals("deviceName") && e.getValue().toString().equalsIgnoreCase(deviceName)))
				             .collect(Collectors.toList());
		}
		LOGGER.fine("Filtered Device List " + filteredList.toString());
		return filteredList;
	}
	return null;
	}

	/**
	 * Filter the Json Object by browserName
	 * 
	 * @param browserName
	 * @param list
	 * @return list
	 */
	private static List<Map<String, Object>> filterByBrowser(String browserName, List<Map<String, Object>> list) {
		LOGGER.fine("Filter by browserName " + browserName);
		List<Map<String, Object>> filteredList = null;
		// Serves both paths: the OS-level browser list on desktop and a device's browser list on
		// mobile.
		if (list != null && !list.isEmpty() && StringUtils.isNotBlank(browserName)) {
		LOGGER.fine("List Array " + list.toString());
		if (browserName != null) {
		// The exact "browserName" key is compared to the name ignoring case. An entry without that
		// key never matches.
		filteredList =
	         list.stream()
	             .filter(map -> map.entrySet().stream().anyMatch(e -> 
	                 e.getKey().equals("browserName") && e.getValue().toString().equalsIgnoreCase(browserName)))
	             .collect(Collectors.toList());
		}
		LOGGER.fine("Filtered Browser List " + filteredList.toString());
		return filteredList;
	}
		return null;
	}

	/**
	 * Filter the Json Object by browserVersion
	 * 
	 * @param browserVersion
	 * @param list
	 * @return list
	 */
	private static List<Map<String, Object>> filterByBrowserVersion(String browserVersion,
			List<Map<String, Object>> list) {
		LOGGER.fine("Filter by browserVersion " + browserVersion);
		List<Map<String, Object>> filteredList = null;
		// A blank version returns null, which the callers read as an unresolved duplicate.
		if (list != null && !list.isEmpty() && StringUtils.isNotBlank(browserVersion)) {
		LOGGER.fine("List Array " + list.toString());
		if (browserVersion != null) {
			// The value is compared via toString ignoring case, so numeric and string versions in
			// the JSON both match the configured text.
			filteredList =
			         list.stream()
			             .filter(map -> map.entrySet().stream().anyMatch(e -> 
			                 e.getKey().equals("browserVersion") && e.getValue().toString().equalsIgnoreCase(browserVersion)))
			             .collect(Collectors.toList());
		}
		LOGGER.fine("Filtered Browser Version List " + filteredList.toString());
		return filteredList;
	}
	return null;
	}

}
