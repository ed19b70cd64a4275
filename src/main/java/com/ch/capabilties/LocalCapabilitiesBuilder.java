/*
 * Builds the Selenium MutableCapabilities for a local desktop run from a JSON capability file
 * under the local resources folder, choosing the entries that match the RunConfig. getCapabilities
 * first points the JVM at a bundled driver binary through a system property. It then layers
 * key/value settings into one shared options map in a fixed order: common capabilities, the chosen
 * OS section, device fields on the ios/android path, and the IE or Safari leftover blocks. A later
 * put replaces an earlier value with the same key, and the map is merged into the result at the
 * end. Browser entries pass through one switch that writes known keys straight onto the result and
 * leaves the rest for a per-browser options block. Lists of config maps are narrowed by browser or
 * device name, then by OS version and browser version. Missing or unmatched configuration ends in
 * a ConfigException.
 */
package com.ch.capabilties;

import com.ch.config.CapabilitiesConfigReader;
import com.ch.config.RunConfig;
import com.ch.constants.FileConstants;
import com.ch.utils.CommonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.grid.config.ConfigException;

/**
 * Builder for local WebDriver capabilities based on the configured capabilities.
 */
public class LocalCapabilitiesBuilder {

	/**
	 * Uses java.util.logging, so the entering and exiting calls below log at FINER and the
	 * progress messages mostly at FINE; they appear only when the logger level is lowered that
	 * far.
	 */
	private static final Logger LOGGER = Logger.getLogger(LocalCapabilitiesBuilder.class.getName());

	/**
	 * Every member is static, so an instance carries no state and callers use getCapabilities
	 * directly.
	 */
	public LocalCapabilitiesBuilder() {
		// do Nothing
	}

	/**
	 * Folder, under the shared resources root, that is passed as-is to
	 * CapabilitiesConfigReader.readWebConfigJson to load the local capability configuration.
	 */
	public static final String LOCAL_CONFIG = FileConstants.RESOURCES_HOME + "local/";
	/**
	 * Driver binaries sit in one folder per OS below this root. Each path constant below is plain
	 * string concatenation, so it is relative or absolute exactly as RESOURCES_HOME is.
	 */
	public static final String DRIVERS_HOME = FileConstants.RESOURCES_HOME + "drivers/";

	public static final String WINDOWS_HOME = DRIVERS_HOME + "windows/";
	public static final String LINUX_HOME = DRIVERS_HOME + "linux/";
	public static final String MAC_HOME = DRIVERS_HOME + "mac/";

	/**
	 * Geckodriver
	 */
	public static final String GECKO_WINDOWS = WINDOWS_HOME + "geckodriver.exe";
	/**
	 * Chrome Driver
	 */
	public static final String CHROME_LINUX = LINUX_HOME + "chromedriver";

	public static final String CHROME_WINDOWS = WINDOWS_HOME + "chromedriver.exe";

	public static final String CHROME_MAC = MAC_HOME + "chromedriver";

	/**
	 * IE Driver
	 */
	public static final String IE_WINDOWS = WINDOWS_HOME + "IEDriverServer.exe";

	/**
	 * Geckodriver paths exist only for Windows and Linux, and setDriverFile sets no gecko property
	 * for mac.
	 */
	public static final String GECKO_LINUX = LINUX_HOME + "geckodriver";

	/**
	 * Opera driver
	 */
	public static final String OPERA_WINDOWS = WINDOWS_HOME + "operadriver.exe";

	/**
	 * Edge Driver
	 */

	public static final String EDGE_WINDOWS = WINDOWS_HOME + "msedgedriver.exe";

	/**
	 * Only the desktop form factor, compared ignoring case, produces capabilities. Mobile and
	 * tablet are recognised but rejected, and any other value gets the generic invalid-formfactor
	 * error. The ios and android branches in setCapabilities are chosen by the os value, not by
	 * this form factor.
	 */
	public static MutableCapabilities getCapabilities(RunConfig config) throws ConfigException {
		LOGGER.entering("LocalCapabilitiesBuilder", "getCapabilities", config);
		MutableCapabilities capabilities = new MutableCapabilities();
		// Collects plain settings from every layer: common, OS, device, and the IE or Safari
		// leftover blocks. HashMap put means a later layer replaces an earlier value for the same
		// key.
		HashMap<String, Object> options = new HashMap<>();
		Map<String, Object> capabilitiesMap = null;
		if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("desktop")) {
			// A null result is tolerated. setCapabilities then does nothing, and the returned
			// capabilities hold only what the empty options merge adds.
			capabilitiesMap = CapabilitiesConfigReader.readWebConfigJson(LOCAL_CONFIG);
			// Runs before capability selection, so the driver property is already set even if
			// selection later throws ConfigException.
			setDriverFile(config);
			setCapabilities(config, options, capabilities, capabilitiesMap);
			// Applied last, so each options entry is set onto the result with
			// MutableCapabilities.merge. A key already written directly, such as browserName,
			// takes the options value if options also holds it.
			capabilities.merge(new MutableCapabilities(options));
			LOGGER.exiting("LocalCapabilitiesBuilder", "getCapabilities", capabilities);
			return capabilities;
		} else if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("mobile")) {
			Object[] params = { config.getFormFactor() };
			String message = MessageFormat.format("Configuration for formfactor {0} not supported", params);
			throw new ConfigException(message);
		} else if (config.getFormFactor() != null && config.getFormFactor().equalsIgnoreCase("tablet")) {
			Object[] params = { config.getFormFactor() };
			String message = MessageFormat.format("Configuration for formfactor {0} not supported", params);
			throw new ConfigException(message);
		} else {
			// Also reached when getFormFactor returns null.
			throw new ConfigException("Invalid RunConfig, Invalid formfactor was set");
		}
	}

	/**
	 * @param config
	 * @param options
	 * @param capabilities
	 * @param configuredCapabilities
	 * @throws ConfigException
	 */
	@SuppressWarnings("unchecked")
	private static void setCapabilities(RunConfig config, HashMap<String, Object> options,
			MutableCapabilities capabilities, Map<String, Object> configuredCapabilities) throws ConfigException {
		// A null configuration leaves options and capabilities untouched and raises no exception.
		if (configuredCapabilities != null) {
			// The configuration must contain a commonCapabilities map, because
			// setCommonCapabilities calls isEmpty on it directly. It is applied first so the OS,
			// device and browser layers can overwrite its keys.
			Map<String, String> commonMap = (Map<String, String>) configuredCapabilities.get("commonCapabilities");
			setCommonCapabilities(options, commonMap);
			Map<String, Object> osMap = (Map<String, Object>) configuredCapabilities.get("os");
			LOGGER.fine("setCapabilities received os Map " + osMap);
			// With no os section, only the common capabilities are applied and the os value is
			// never examined.
			if (osMap != null) {
				// The os name is compared ignoring case. Desktop OSes select from a browser list,
				// while ios and android select a device and then a browser nested in that device.
				if (config.getOs().equalsIgnoreCase("windows")) {
					setWindowsCapabilities(config, capabilities, options, osMap);
				} else if (config.getOs().equalsIgnoreCase("linux")) {
					setLinuxCapabilities(config, capabilities, options, osMap);
				} else if (config.getOs().equalsIgnoreCase("mac")) {
					setMacCapabilities(config, capabilities, options, osMap);
				} else if (config.getOs().equalsIgnoreCase("ios")) {
					setIosCapabilities(config, capabilities, options, osMap);
				} else if (config.getOs().equalsIgnoreCase("android")) {
					setAndroidCapabilities(config, capabilities, options, osMap);
				} else {
					Object[] params = { config.getOs() };
					String message = MessageFormat.format("Configuration for os {0} not supported", params);
					throw new ConfigException(message);
				}
			}
		}
	}

	/**
	 * @param options
	 * @param commonCapabilities
	 */

	private static void setCommonCapabilities(Map<String, Object> options, Map<String, String> commonCapabilities) {
		// An empty common section adds nothing, and values are copied unchanged through
		// setOptions.
		if (!commonCapabilities.isEmpty()) {
			LOGGER.fine("Setting common capabilities");
			setOptions(options, commonCapabilities);
		}
	}

	/**
	 * @param options
	 * @param commonOsCapabilities
	 */
	private static void setOsCommonCapabilities(Map<String, Object> options,
			Map<String, String> commonOsCapabilities) {
		// Same layering as the common section but for the chosen OS. Because it runs later, a key
		// defined in both, such as "platformName", ends up with the OS value.
		if (!commonOsCapabilities.isEmpty()) {
			LOGGER.info("Setting OS common capabilities");
			setOptions(options, commonOsCapabilities);
		}
	}

	/**
	 * @param options
	 * @param capabilities
	 */
	private static void setOptions(Map<String, Object> options, Map<String, String> capabilities) {
		// Copies each entry into options. Entries with a null key are skipped, but a null value is
		// stored as null. Existing keys are replaced, which is how later layers override earlier
		// ones.
		if (!capabilities.isEmpty()) {
			LOGGER.info("Setting setOptions");
			Iterator<Map.Entry<String, String>> it = capabilities.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				if (pair.getKey() != null)
					options.put(pair.getKey(), pair.getValue());
			}
		}
	}

	/**
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param osMap
	 * @throws ConfigException
	 */
	@SuppressWarnings("unchecked")
	private static void setWindowsCapabilities(RunConfig config, MutableCapabilities capabilities,
			HashMap<String, Object> options, Map<String, Object> osMap) throws ConfigException {
		// Reads the "windows" sub-map of the os section. A missing entry means the os name was
		// accepted but has no configuration, and it is reported with the whole RunConfig text.
		Map<String, Object> windowsMap = (Map<String, Object>) osMap.get("windows");
		LOGGER.fine("Setting windows capabilities");
		if (windowsMap != null) {
			setOsBrowserCapabilities(config, capabilities, options, windowsMap);
		} else {
			Object[] params = { config.toString() };
			String message = MessageFormat.format(
					" This configuration is currently NOT supported. Verify Configuration !! {0} ", params);
			throw new ConfigException(message);
		}
	}

	/**
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param osMap
	 * @throws ConfigException
	 */
	@SuppressWarnings("unchecked")
	private static void setMacCapabilities(RunConfig config, MutableCapabilities capabilities,
			HashMap<String, Object> options, Map<String, Object> osMap) throws ConfigException {
		// Same contract as setWindowsCapabilities, using the "mac" sub-map.
		Map<String, Object> macOSMap = (Map<String, Object>) osMap.get("mac");
		LOGGER.fine("Setting Mac capabilities");

		if (macOSMap != null) {
			setOsBrowserCapabilities(config, capabilities, options, macOSMap);
		} else {
			Object[] params = { config.toString() };
			String message = MessageFormat.format(
					" This configuration is currently NOT supported. Verify Configuration !! {0} ", params);
			throw new ConfigException(message);
		}
	}

	/**
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param osMap
	 * @throws ConfigException
	 */

	@SuppressWarnings("unchecked")
	private static void setLinuxCapabilities(RunConfig config, MutableCapabilities capabilities,
			HashMap<String, Object> options, Map<String, Object> osMap) throws ConfigException {
		// Same contract as setWindowsCapabilities, using the "linux" sub-map.
		Map<String, Object> linuxOSMap = (Map<String, Object>) osMap.get("linux");
		LOGGER.fine("Setting Linux capabilities");
		if (linuxOSMap != null) {
			setOsBrowserCapabilities(config, capabilities, options, linuxOSMap);
		} else {
			Object[] params = { config.toString() };
			String message = MessageFormat.format(
					" This configuration is currently NOT supported. Verify Configuration !! {0} ", params);
			throw new ConfigException(message);
		}

	}

	/**
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param map
	 * @throws ConfigException
	 */
	@SuppressWarnings("unchecked")
	private static void setOsBrowserCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> map) {
		// Holds the one browser entry finally chosen. It stays null until one of the narrowing
		// steps below settles on a match.
		Map<String, Object> browserCapablityMap = null;
		LOGGER.entering("LocalCapabilitiesBuilder", "setOsBrowserCapabilities");
		if (map != null) {
			LOGGER.fine("Setting Filter And Set Browser capabilities" + map.toString());
			// The OS entry must hold both a "capabilities" map and a "browsers" list, since each
			// is used at once for logging and layering.
			Map<String, String> capabilityMap = (Map<String, String>) map.get("capabilities");
			LOGGER.fine("Configured OS Capabilties " + capabilityMap.toString());
			setOsCommonCapabilities(options, capabilityMap);
			ArrayList<Map<String, Object>> browsersList = (ArrayList<Map<String, Object>>) map.get("browsers");
			LOGGER.fine("Configured Browser List " + browsersList.toString());
			// Narrowing starts with the browser name. A null result (blank browser name or empty
			// list) and an empty result both end in the "Configurations not set" exception at the
			// bottom.
			List<Map<String, Object>> filteredBrowsers = filterByBrowser(config.getBrowser(), browsersList);
			if (filteredBrowsers != null && !filteredBrowsers.isEmpty()) {
				// Several entries share the browser name. OS version is tried first when it is
				// set, otherwise browser version. Example: take entries {chrome, osVersion 10,
				// browserVersion 90} and {chrome, osVersion 11, browserVersion 91}. An osVersion
				// of "11" selects the second directly. With "12" nothing matches, so both entries
				// are retried by browserVersion, and "90" then picks the first.
				if (filteredBrowsers.size() > 1) {
					List<Map<String, Object>> filteredBrowserVersion = null;
					if (StringUtils.isNotBlank(config.getOsVersion())) {
						LOGGER.fine("Multiple Browsers with same name hence retry filtering by osVersion ... ");
						List<Map<String, Object>> filteredOsVersionedBrowsers = filterByOsVersion(config.getOsVersion(),
								filteredBrowsers);
						// No entry has the requested OS version, so the browser-version filter
						// runs over all name matches instead of failing here.
						if (filteredOsVersionedBrowsers == null || filteredOsVersionedBrowsers.isEmpty()) {
							Object[] params = { config.getOsVersion(), config.getBrowser() };
							String message = MessageFormat.format(
									"Suitable configuration for os version {0} and browser {1} not found hence try filtering by browser version",
									params);
							LOGGER.fine(message);
							filteredBrowserVersion = filterByBrowserVersion(config.getBrowserVersion(),
									filteredBrowsers);
						} else if (filteredOsVersionedBrowsers.size() > 1) {
							LOGGER.fine(
									"Multiple Browsers with same name and os version hence retry filtering by browser version ... ");
							filteredBrowserVersion = filterByBrowserVersion(config.getBrowserVersion(),
									filteredOsVersionedBrowsers);
						} else {
							browserCapablityMap = filteredOsVersionedBrowsers.get(0);
							LOGGER.fine("Got suitable filtered capablities -->" + browserCapablityMap.toString());
						}
					} else if (StringUtils.isNotBlank(config.getBrowserVersion())) {
						LOGGER.fine(
								"Multiple Browsers with same name and browser version hence retry filtering based on browser version ... ");
						filteredBrowserVersion = filterByBrowserVersion(config.getBrowserVersion(), filteredBrowsers);
					}
					// When several entries still match the browser version, the first in
					// configuration order wins.
					if (browserCapablityMap == null && filteredBrowserVersion != null
							&& !filteredBrowserVersion.isEmpty()) {
						LOGGER.fine(" filteredBrowserVersion ****** " + filteredBrowserVersion.toString());
						browserCapablityMap = filteredBrowserVersion.get(0);
					}
					// Reached when several entries share the browser name and neither version
					// filter found a match. Ambiguity by name alone is never settled by taking the
					// first name match.
					if (browserCapablityMap == null) {
						Object[] params = { config.getOs(), config.getBrowser(), config.getBrowserVersion(),
								config.getOsVersion() };
						String message = MessageFormat.format(
								"Configurations not set for os {0} , browser {1}  browser version {2} or  os version {3}",
								params);
						throw new ConfigException(message);
					}
				} else {
					// A single name match is used without comparing its osVersion or
					// browserVersion with the config.
					browserCapablityMap = filteredBrowsers.get(0);
				}
				LOGGER.fine(" Using browser " + browserCapablityMap);
				// Applies the chosen entry's settings. Only browser names handled in
				// setBrowserCapabilities produce anything here.
				setBrowserCapabilities(config, capabilities, options, browserCapablityMap);
				LOGGER.exiting("LocalCapabilitiesBuilder", "setOsBrowserCapabilities");
			} else {
				Object[] params = { config.getOs(), config.getBrowser() };
				String message = MessageFormat.format("Configurations not set for os {0} and browser {1} ", params);
				throw new ConfigException(message);
			}
		} else {
			// The three desktop callers pass this method only non-null maps, so this branch is
			// reached only by a direct call with null.
			Object[] params = { config.toString() };
			String message = MessageFormat.format(
					" Invalid Run Configuration. Browser setting NOT Found. Verify Configuration !! {0} ", params);
			throw new ConfigException(message);
		}
	}

	/**
	 * @param options
	 * @param capabilities
	 * @param deviceCapabilities
	 */
	private static void setDeviceCapabilities(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, Object> deviceCapabilities) {
		// An empty device entry adds nothing.
		if (!deviceCapabilities.isEmpty()) {
			LOGGER.fine("Setting device capabilities");
			// Works on a copy, so the original entry keeps its "browsers" list for
			// setOsDeviceCapabilities to read right after this call. Removing the list from the
			// copy keeps it out of the string options.
			Map<String, Object> deviceCapablityMapClone = new HashMap<>();
			deviceCapablityMapClone.putAll(deviceCapabilities);
			deviceCapablityMapClone.remove("browsers");
			// The remaining device fields, as returned by
			// CommonUtil.retrieveStringPropertiesFromMap, go into options after the OS layer. A
			// device field therefore replaces an OS or common key with the same name.
			Map<String, String> deviceCapablityMap = CommonUtil
					.retrieveStringPropertiesFromMap(deviceCapablityMapClone);
			LOGGER.fine("Setting final device capabilities " + deviceCapablityMap.toString());
			setOptions(options, deviceCapablityMap);
		}
	}

	/**
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param map
	 */
	private static void setBrowserCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> map) {

		// A null or empty entry leaves everything unchanged.
		if (map != null && !map.isEmpty()) {
			// The chosen entry is reduced to string pairs before dispatch, so every per-browser
			// handler receives String values.
			Map<String, String> browserMap = CommonUtil.retrieveStringPropertiesFromMap(map);
			LOGGER.fine("Setting browser capabilities " + browserMap.toString());
			// These are independent checks on the configured browser name, not on the entry's own
			// browserName field. A name outside these five, such as opera, sets no browser
			// capabilities even though setDriverFile handles it.
			if (config.getBrowser().equalsIgnoreCase("ie")) {
				setIECapability(options, capabilities, browserMap);
			}
			if (config.getBrowser().equalsIgnoreCase("safari")) {
				setSafariCapability(options, capabilities, browserMap);
			}
			if (config.getBrowser().equalsIgnoreCase("chrome")) {
				setChromeCapability(options, capabilities, browserMap);
			}
			if (config.getBrowser().equalsIgnoreCase("firefox")) {
				setFirefoxCapability(options, capabilities, browserMap);
			}
			if (config.getBrowser().equalsIgnoreCase("edge")) {
				setEdgeCapability(options, capabilities, browserMap);
			}
		}

	}

	/**
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param osMap
	 */
	@SuppressWarnings("unchecked")
	private static void setIosCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> osMap) {
		LOGGER.entering("LocalCapabilitiesBuilder", "setIosCapabilities");
		// Uses the "ios" sub-map. If it is missing, setOsDeviceCapabilities reports it with its
		// invalid-run-configuration exception.
		Map<String, Object> IOSMap = (Map<String, Object>) osMap.get("ios");
		setOsDeviceCapabilities(config, capabilities, options, IOSMap);
		LOGGER.exiting("LocalCapabilitiesBuilder", "setIosCapabilities");
	}

	/**
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param osMap
	 */
	@SuppressWarnings("unchecked")
	private static void setAndroidCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> osMap) {
		// Same as the ios path, using the "android" sub-map.
		Map<String, Object> androidMap = (Map<String, Object>) osMap.get("android");
		LOGGER.entering("LocalCapabilitiesBuilder", "setAndroidCapabilities");
		setOsDeviceCapabilities(config, capabilities, options, androidMap);
		LOGGER.exiting("LocalCapabilitiesBuilder", "setAndroidCapabilities");
	}

	/**
	 * @param config
	 * @param capabilities
	 * @param options
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	private static void setOsDeviceCapabilities(RunConfig config, MutableCapabilities capabilities,
			Map<String, Object> options, Map<String, Object> map) {
		// The device entry finally chosen. It also carries the nested "browsers" list used by the
		// second selection stage.
		Map<String, Object> deviceCapablityMap = null;
		if (map != null) {
			LOGGER.fine("Setting OS Device capabilities" + map.toString());
			Map<String, String> capabilityMap = (Map<String, String>) map.get("capabilities");
			LOGGER.fine("Configured OS List " + capabilityMap.toString());
			setOsCommonCapabilities(options, capabilityMap);
			ArrayList<Map<String, Object>> devicesList = (ArrayList<Map<String, Object>>) map.get("devices");
			LOGGER.fine("Configured Devices List " + devicesList.toString());
			// The first stage narrows devices by deviceName. A blank device name yields null and
			// leads to the exception at the end.
			List<Map<String, Object>> filteredDevices = filterByDevice(config.getDevice(), devicesList);
			if (filteredDevices != null && !filteredDevices.isEmpty()) {
				// Several devices share the name, so OS version picks one. If none match, or no OS
				// version is set, the first device is used and only a FINE log records it, so
				// device choice never fails for ambiguity. Example: entries deviceA/osVersion 11
				// and deviceA/osVersion 12, with a config osVersion of 13, fall back to the
				// osVersion 11 entry.
				if (filteredDevices.size() > 1) {
					LOGGER.fine("Multiple Devices hence retry filtering based on osVersion ... ");
					List<Map<String, Object>> filteredOsVersionedDevice = filterByOsVersion(config.getOsVersion(),
							filteredDevices);
					if (filteredOsVersionedDevice != null && !filteredOsVersionedDevice.isEmpty()) {
						deviceCapablityMap = filteredOsVersionedDevice.get(0);
						LOGGER.fine(" Using device " + deviceCapablityMap);
					} else {
						deviceCapablityMap = filteredDevices.get(0);
						Object[] params = { config.getOsVersion() };
						String message = MessageFormat.format(
								"Suitable device with os version {0} not found hence using first matching device ",
								params);
						LOGGER.fine(message + deviceCapablityMap);
					}
				} else {
					deviceCapablityMap = filteredDevices.get(0);
				}
				// setDeviceCapabilities strips "browsers" only from its own copy, so the list is
				// still available on the next line.
				setDeviceCapabilities(options, capabilities, deviceCapablityMap);
				ArrayList<Map<String, Object>> browserList = (ArrayList<Map<String, Object>>) deviceCapablityMap
						.get("browsers");
				// The second stage narrows the device's own browsers by name. No match, or a blank
				// browser name, skips browser settings without an error and leaves a device-only
				// result.
				List<Map<String, Object>> filteredBrowser = filterByBrowser(config.getBrowser(), browserList);
				if (filteredBrowser != null && !filteredBrowser.isEmpty()) {
					LOGGER.fine("Configured Browsers List" + filteredBrowser.toString());
					// Several browsers of that name on the device need an exact browserVersion
					// match. There is no fall-back to the first entry at this stage, and the first
					// of several version matches is used.
					if (filteredBrowser.size() > 1) {
						List<Map<String, Object>> filteredBrowserVersion = filterByBrowserVersion(
								config.getBrowserVersion(), filteredBrowser);
						if (filteredBrowserVersion == null || filteredBrowserVersion.isEmpty()) {
							Object[] params = { config.getOs(), config.getBrowser(), config.getBrowserVersion() };
							String message = MessageFormat.format(
									"Configuration for os {0}, browserName {1}, browserVersion {2} not found", params);
							throw new ConfigException(message);
						}
						LOGGER.fine("Configured Browser Version List" + filteredBrowserVersion.toString());
						Map<String, Object> browserVersionMap = filteredBrowserVersion.get(0);
						setBrowserCapabilities(config, capabilities, options, browserVersionMap);
					} else {
						Map<String, Object> browserMap = filteredBrowser.get(0);
						setBrowserCapabilities(config, capabilities, options, browserMap);
					}
				}
				LOGGER.exiting("LocalCapabilitiesBuilder", "setAndroidCapabilities");
			} else {
				// The device name matched nothing in the os entry's "devices" list.
				Object[] params = { config.getOs(), config.getDevice() };
				String message = MessageFormat.format("Configurations are not set for os {0} and device {1} ", params);
				throw new ConfigException(message);
			}
		} else {
			Object[] params = { config.toString() };
			String message = MessageFormat.format(" Invalid Run Configuration. Verify Configuration !! {0} ", params);
			throw new ConfigException(message);
		}
	}

	/**
	 * @param osVersion
	 * @param list
	 * @return
	 */
	private static List<Map<String, Object>> filterByOsVersion(String osVersion, List<Map<String, Object>> list) {
		LOGGER.fine("Filter by osVersion " + osVersion);
		// Returns null, not an empty list, when the list is null or empty or the version is blank.
		// Otherwise it returns the matches, which may be empty, so callers test for both.
		if (list != null && !list.isEmpty() && (StringUtils.isNotBlank(osVersion))) {
			List<Map<String, Object>> filteredList = null;
			LOGGER.fine("List Array " + list.toString());
			if (osVersion != null) {
				// Keeps, in input order, each map whose "osVersion" value converted with toString
				// equals the requested text ignoring case; a stored "11" or 11 both match "11".
				// The key itself must be spelled exactly "osVersion".
				filteredList = list.stream()
						.filter(map -> map.entrySet().stream()
								.anyMatch(e -> e.getKey().equals("osVersion")
										&& e.getValue().toString().equalsIgnoreCase(osVersion)))
						.collect(Collectors.toList());
				LOGGER.fine("Filtered osVersion Version List " + filteredList.toString());
				return filteredList;
			}
		}
		return null;
	}

	/**
	 * @param deviceName
	 * @param devicesList
	 * @return
	 */
	private static List<Map<String, Object>> filterByDevice(String deviceName, List<Map<String, Object>> devicesList) {
		LOGGER.fine("Filter by deviceName " + deviceName);
		// Same contract as filterByOsVersion, on the "deviceName" key.
		if (devicesList != null && !devicesList.isEmpty() && (StringUtils.isNotBlank(deviceName))) {
			LOGGER.fine("List Array " + devicesList.toString());
			List<Map<String, Object>> filteredList = null;
			if (deviceName != null) {
				// The key match is case-sensitive but the value match is not. An entry keyed
				// "DeviceName" is never considered, while a value "abc" matches a requested "ABC".
				filteredList = devicesList.stream()
						.filter(map -> map.entrySet().stream()
								.anyMatch(e -> e.getKey().equals("deviceName")
										&& e.getValue().toString().equalsIgnoreCase(deviceName)))
						.collect(Collectors.toList());
				LOGGER.fine("Filtered Device List " + filteredList.toString());
				return filteredList;
			}
		}
		return null;
	}

	/**
	 * @param browserName
	 * @param list
	 * @return
	 */
	private static List<Map<String, Object>> filterByBrowser(String browserName, List<Map<String, Object>> list) {
		LOGGER.fine("Filter by browserName " + browserName);
		// Same contract as filterByOsVersion, on "browserName". A config value "Chrome" matches an
		// entry "chrome".
		if (list != null && !list.isEmpty() && (StringUtils.isNotBlank(browserName))) {
			LOGGER.fine("List Array " + list.toString());
			List<Map<String, Object>> filteredList = null;
			if (browserName != null) {
				filteredList = list.stream()
						.filter(map -> map.entrySet().stream()
								.anyMatch(e -> e.getKey().equals("browserName")
										&& e.getValue().toString().equalsIgnoreCase(browserName)))
						.collect(Collectors.toList());
				LOGGER.fine("Filtered Browser List " + filteredList.toString());
				return filteredList;
			}
		}
		return null;
	}

	/**
	 * @param browserVersion
	 * @param list
	 * @return
	 */
	private static List<Map<String, Object>> filterByBrowserVersion(String browserVersion,
			List<Map<String, Object>> list) {
		LOGGER.fine("Filter by browserVersion " + browserVersion);
		// Same contract as filterByOsVersion, on "browserVersion". The comparison is textual, so
		// "90" does not match "90.0".
		if (list != null && !list.isEmpty() && (StringUtils.isNotBlank(browserVersion))) {
			LOGGER.fine("List Array " + list.toString());
			List<Map<String, Object>> filteredList = null;
			if (browserVersion != null) {
				filteredList = list.stream()
						.filter(map -> map.entrySet().stream()
								.anyMatch(e -> e.getKey().equals("browserVersion")
										&& e.getValue().toString().equalsIgnoreCase(browserVersion)))
						.collect(Collectors.toList());
				LOGGER.fine("Filtered Browser Version List " + filteredList.toString());
				return filteredList;
			}
		}

		return null;
	}

	/**
	 * @param options
	 * @param capabilities
	 * @param firefoxMap
	 */
	private static void setFirefoxCapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> firefoxMap) {
		// Turns the entry into one FirefoxOptions object, with arguments and typed preferences,
		// stored as the "moz:firefoxOptions" capability.
		if (firefoxMap != null && !firefoxMap.isEmpty()) {
			LOGGER.fine("setFirefoxCapability");
			HashMap<String, Object> firefoxOptions = new HashMap<>();
			FirefoxOptions mozOpts = new FirefoxOptions();
			Iterator<Map.Entry<String, String>> it = firefoxMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				// The "args" key, in any case, becomes browser arguments split on commas. Every
				// other pair goes to setBrowserCapabiltiesAndOptions, which either consumes it as
				// a direct capability or leaves it in firefoxOptions.
				if (pair.getKey().equalsIgnoreCase("args")) {
					mozOpts.addArguments(splitAndTrimString(pair.getValue()));
				} else {
					setBrowserCapabiltiesAndOptions(capabilities, pair, firefoxOptions);
				}
			}
			if (firefoxOptions != null && !firefoxOptions.isEmpty()) {
				for (Map.Entry<String, ?> entry : firefoxOptions.entrySet()) {
					String key = entry.getKey();
					// These are the original, not lowercased, strings that
					// setBrowserCapabiltiesAndOptions put.
					String value = (String) entry.getValue();
					if (value != null) {
						// Values are typed by content. All-digit text becomes an int, so "30"
						// gives 30. "True " becomes Boolean true after trimming. Text such as
						// "-1", "1.5" or " 30" stays a trimmed string, because isNumeric accepts
						// only digits. A digit run beyond int range makes parseInt throw
						// NumberFormatException.
						if (StringUtils.isNumeric(value)) {
							mozOpts.addPreference(key, Integer.parseInt(value));
						} else if (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false")) {
							mozOpts.addPreference(key, Boolean.parseBoolean(value.trim()));
						} else {
							mozOpts.addPreference(key, value.trim());
						}
					}
				}
			}
			// The options object, holding the arguments and preferences, becomes a single
			// capability value.
			if (mozOpts != null && !mozOpts.asMap().isEmpty()) {
				capabilities.setCapability("moz:firefoxOptions", mozOpts);
			}
		}

	}

	private static void setEdgeCapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> edgeMap) {
		// Every pair goes through the shared switch, with no special "args" handling. Leftovers
		// are nested as a plain map under "ms:edgeOptions".
		if (edgeMap != null && !edgeMap.isEmpty()) {
			LOGGER.fine("setEdgeCapability");
			HashMap<String, Object> edgeOptions = new HashMap<>();
			Iterator<Map.Entry<String, String>> it = edgeMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				setBrowserCapabiltiesAndOptions(capabilities, pair, edgeOptions);
			}
			if (edgeOptions != null && !edgeOptions.isEmpty()) {
				capabilities.setCapability("ms:edgeOptions", edgeOptions);
			}
			// Written after the loop, so it replaces any browserName taken from the configuration
			// entry.
			capabilities.setCapability("browserName", "MicrosoftEdge");
		}

	}

	/**
	 * @param options
	 * @param capabilities
	 * @param chromeMap
	 */
	private static void setChromeCapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> chromeMap) {
		if (chromeMap != null && !chromeMap.isEmpty()) {
			LOGGER.fine("setChromeCapability");
			HashMap<String, Object> chromeOptions = new HashMap<>();
			ChromeOptions chromeOpts = new ChromeOptions();
			Iterator<Map.Entry<String, String>> it = chromeMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();

				// Matched ignoring case. The value is split on commas into Chrome arguments, as
				// shown at splitAndTrimString.
				if (pair.getKey().equalsIgnoreCase("args")) {
					chromeOpts.addArguments(splitAndTrimString(pair.getValue()));
				} else {
					setBrowserCapabiltiesAndOptions(capabilities, pair, chromeOptions);

				}
			}
			// Leftover pairs are set on the ChromeOptions object itself as capabilities with
			// trimmed values, not as arguments. A null value is dropped.
			if (chromeOptions != null && !chromeOptions.isEmpty()) {
				for (Map.Entry<String, ?> entry : chromeOptions.entrySet()) {
					String key = entry.getKey();
					String value = (String) entry.getValue();
					if (value != null) {
						chromeOpts.setCapability(key, value.trim());
					}
				}
			}
			if (chromeOpts != null && !chromeOpts.asMap().isEmpty()) {
				// The whole ChromeOptions object becomes the value of "goog:chromeOptions" on the
				// result.
				capabilities.setCapability("goog:chromeOptions", chromeOpts);
			}
		}
	}

	/**
	 * @param input
	 * @return
	 */
	private static String[] splitAndTrimString(String input) {
		// Null input returns null. Example: " --headless , --disable-gpu" yields ["--headless",
		// "--disable-gpu"]. A trailing comma adds no element, an empty input yields one empty
		// string, and no single argument can contain a comma.
		if (input != null) {
			String[] splitAndTrim = Arrays.stream(input.split(",")).map(String::trim).toArray(String[]::new);
			return splitAndTrim;
		}
		return null;
	}

	/**
	 * @param options
	 * @param capabilities
	 * @param ieMap
	 */
	private static void setIECapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> ieMap) {
		if (ieMap != null && !ieMap.isEmpty()) {
			LOGGER.fine("setIECapability");
			// Leftovers go into the shared options map under "se:ieOptions". They reach the result
			// only through the merge at the end of getCapabilities, not directly on capabilities.
			HashMap<String, Object> ieOptions = new HashMap<>();
			Iterator<Map.Entry<String, String>> it = ieMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				setBrowserCapabiltiesAndOptions(capabilities, pair, ieOptions);
			}
			if (ieOptions != null && !ieOptions.isEmpty()) {
				options.put("se:ieOptions", ieOptions);
			}
			// Set after the loop, so "internet explorer" replaces any browserName taken from the
			// entry, as Edge does with its fixed name.
			capabilities.setCapability("browserName", "internet explorer");
		}

	}

	/**
	 * @param options
	 * @param capabilities
	 * @param safariMap
	 */
	private static void setSafariCapability(Map<String, Object> options, MutableCapabilities capabilities,
			Map<String, String> safariMap) {
		if (safariMap != null && !safariMap.isEmpty()) {
			LOGGER.fine("setSafariCapability");
			// No browserName is forced here. Leftovers are nested under "safari.options" in the
			// shared options map.
			HashMap<String, Object> safariOptions = new HashMap<>();
			Iterator<Map.Entry<String, String>> it = safariMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				setBrowserCapabiltiesAndOptions(capabilities, pair, safariOptions);
			}
			if (safariOptions != null && !safariOptions.isEmpty()) {
				options.put("safari.options", safariOptions);
			}
		}
	}

	/*
	 * Set MutableCapabilities basis key and value pair; keys without a dedicated
	 * capability, and the last three below, are also put into the options
	 */
	private static void setBrowserCapabiltiesAndOptions(MutableCapabilities cap, Map.Entry<String, String> pair,
			HashMap<String, Object> options) {
		if (pair != null) {
			// Keys are matched after toUpperCase, so "browserName" and "BrowserName" are
			// equivalent. String values are lowercased. Flag values go through
			// Boolean.parseBoolean, so only "true" in any case gives true, and anything else, such
			// as "yes", gives false.
			switch (pair.getKey().toUpperCase()) {
			case "BROWSERNAME":
				cap.setCapability("browserName", pair.getValue().toLowerCase());
				// A return consumes the pair: it is written only as a capability and never reaches
				// the options map.
				return;
			case "BROWSERVERSION":
				cap.setCapability("browserVersion", pair.getValue().toLowerCase());
				return;
			case "PLATFORM":
				cap.setCapability("platform", pair.getValue().toLowerCase());
				return;
			case "PLATFORMNAME":
				cap.setCapability("platformName", pair.getValue().toLowerCase());
				return;
			case "JAVASCRIPTENABLED":
				cap.setCapability("javascriptEnabled", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "TAKESSCREENSHOT":
				cap.setCapability("takesScreenshot", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "VERSION":
				cap.setCapability("version", pair.getValue().toLowerCase());
				return;
			case "HANDLESALERTS":
				cap.setCapability("handlesAlerts", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "DATABASEENABLED":
				cap.setCapability("databaseEnabled", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "LOCATIONCONTEXTENABLED":
				cap.setCapability("locationContextEnabled", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "APPLICATIONCACHEENABLED":
				cap.setCapability("applicationCacheEnabled", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "NETWORKCONNECTIONENABLED":
				cap.setCapability("networkConnectionEnabled", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "CSSSELECTORSENABLED":
				cap.setCapability("cssSelectorsEnabled", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "PROXY":
				cap.setCapability("proxy", pair.getValue().toLowerCase());
				return;
			case "WEBSTORAGEENABLED":
				cap.setCapability("webStorageEnabled", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "ROTATABLE":
				cap.setCapability("rotatable", pair.getValue().toLowerCase());
				return;
			case "APPLICATIONNAME":
				cap.setCapability("applicationName", pair.getValue().toLowerCase());
				return;
			case "ACCEPTSSLCERTS":
				cap.setCapability("acceptSslCerts", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "ACCEPTINSECURECERTS":
				cap.setCapability("acceptInsecureCerts", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "NATIVEEVENTS":
				cap.setCapability("nativeEvents", pair.getValue().toLowerCase());
				return;
			case "UNEXPECTEDALERTBEHAVIOUR":
				cap.setCapability("unexpectedAlertBehaviour", pair.getValue().toLowerCase());
				return;
			case "UNHANDLEDPROMPTBEHAVIOR":
				cap.setCapability("unhandledPromptBehavior", pair.getValue().toLowerCase());
				return;
			case "ELEMENTSCROLLBEHAVIOR":
				cap.setCapability("elementScrollBehavior", pair.getValue().toLowerCase());
				return;
			case "HASTOUCHSCREEN":
				cap.setCapability("hasTouchScreen", pair.getValue().toLowerCase());
				return;
			case "OVERLAPPINGCHECKDISABLED":
				cap.setCapability("overlappingCheckDisabled", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "LOGGINGPREFS":
				cap.setCapability("loggingPrefs", pair.getValue().toLowerCase());
				return;
			case "WEBDRIVER.LOGGING.PROFILER.ENABLED":
				cap.setCapability("webdriver.logging.profiler.enabled",
						Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "MARIONETTE":
				cap.setCapability("marionette", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				return;
			case "PAGELOADINGSTRATEGY":
				cap.setCapability("pageLoadingStrategy", pair.getValue().toLowerCase());
				return;
			case "ENSURECLEANSESSION":
				cap.setCapability("ensureCleanSession", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				// Uses break, not return, so the pair is set as a typed capability and also copied
				// below into the browser options block with its original key and value.
				break;
			case "IGNOREPROTECTEDMODESETTINGS":
				cap.setCapability("ignoreProtectedModeSettings", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				break;
			case "MS:EDGECHROMIUM":
				cap.setCapability("ms:edgeChromium", Boolean.parseBoolean(pair.getValue().toLowerCase()));
				break;
			// Unknown keys set nothing on the capabilities and are passed on only through options.
			default:
				break;
			}
			// Stores the key and value as received, without the lowercasing applied to capability
			// values.
			options.put(pair.getKey(), pair.getValue());
		}
	}

	/**
	 * @param config
	 */

	private static void setDriverFile(RunConfig config) {

		// Sets JVM-wide system properties, so a path stays in effect for every later driver
		// started in the same process until it is overwritten. IE, Edge and Opera always get their
		// Windows binary whatever the os. Combinations not listed, such as firefox on mac or any
		// safari run, set nothing.
		if (config.getBrowser().equalsIgnoreCase("ie")) {
			System.setProperty("webdriver.ie.driver", IE_WINDOWS);
		}
		if (config.getBrowser().equalsIgnoreCase("safari")) {
		}
		// Chrome has one binary per OS. An os other than windows, mac or linux leaves
		// webdriver.chrome.driver as it was.
		if (config.getBrowser().equalsIgnoreCase("chrome")) {
			if (config.getOs().equalsIgnoreCase("windows"))
				System.setProperty("webdriver.chrome.driver", CHROME_WINDOWS);
			if (config.getOs().equalsIgnoreCase("mac"))
				System.setProperty("webdriver.chrome.driver", CHROME_MAC);
			if (config.getOs().equalsIgnoreCase("linux"))
				System.setProperty("webdriver.chrome.driver", CHROME_LINUX);
		}
		if (config.getBrowser().equalsIgnoreCase("firefox")) {
			if (config.getOs().equalsIgnoreCase("windows"))
				System.setProperty("webdriver.gecko.driver", GECKO_WINDOWS);
			if (config.getOs().equalsIgnoreCase("linux"))
				System.setProperty("webdriver.gecko.driver", GECKO_LINUX);
		}
		if (config.getBrowser().equalsIgnoreCase("edge")) {
			System.setProperty("webdriver.edge.driver", EDGE_WINDOWS);
		}
		if (config.getBrowser().equalsIgnoreCase("opera")) {
			System.setProperty("webdriver.opera.driver", OPERA_WINDOWS);
		}

	}
}
