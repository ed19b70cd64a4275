package com.ch.config;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.ch.capabilties.ChCloudCapabilitiesBuilder;
import com.ch.constants.FileConstants;
import com.ch.utils.PropertyReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.grid.config.ConfigException;
import org.openqa.selenium.json.Json;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class RunConfigCapabilitiesTest {

	@BeforeClass
	public void loadServices() throws Exception {
		PropertyReader.getInstance(FileConstants.CONFIG_HOME + "ch-services.properties");
	}

	public static RunConfig runConfig(String integration, String formFactor, String os, String browser, String device) {
		RunConfig config = new RunConfig();
		config.setIntegration(integration);
		config.setFormFactor(formFactor);
		config.setOs(os);
		config.setBrowser(browser);
		config.setDevice(device);
		return config;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> init(RunConfig config) {
		config.init();
		Json json = new Json();
		return json.toType(json.toJson(config.getCapabilities()), Map.class);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void localLinuxChromeGetsConfiguredArgsAndDriver() {
		Map<String, Object> caps = init(runConfig("local", "desktop", "linux", "chrome", null));
		List<String> args = (List<String>) ((Map<String, Object>) caps.get("goog:chromeOptions")).get("args");
		assertEquals(args, List.of("headless", "no-sandbox"));
		assertEquals(System.getProperty("webdriver.chrome.driver"), FileConstants.RESOURCES_HOME + "drivers/linux/chromedriver");
	}

	@Test
	public void chCloudTakesGridUrlFromServices() {
		RunConfig config = runConfig("chcloud", "desktop", "linux", "chrome", null);
		Map<String, Object> caps = init(config);
		assertEquals(config.getRemoteDriverURL(), "http://127.0.0.1:4444/wd/hub");
		assertEquals(caps.get("platformName"), "linux");
		assertTrue(caps.get("goog:chromeOptions").toString().contains("no-sandbox"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void localOsSettingsAndEdgeOptionsReachTheCapabilities() {
		Map<String, Object> caps = init(runConfig("local", "desktop", "windows", "edge", null));
		assertEquals(caps.get("pageLoadStrategy"), "eager");
		assertEquals(((Map<String, Object>) caps.get("ms:edgeOptions")).get("binary"), "C:/Edge/msedge.exe");
	}

	@Test
	public void chCloudKeepsTheGridNamedInItsConfigFile() throws Exception {
		Path web = Paths.get(ChCloudCapabilitiesBuilder.CHCLOUD_CONFIG, "web.json");
		String saved = Files.readString(web);
		Files.writeString(web, saved.replaceFirst("\\{", "{ \"username\": \"u\", \"accesskey\": \"k\", \"server\": \"grid.local\","));
		try {
			RunConfig config = runConfig("chcloud", "desktop", "linux", "chrome", null);
			config.init();
			assertEquals(config.getRemoteDriverURL(), "https://u:k@grid.local/wd/hub");
		} finally {
			Files.writeString(web, saved);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void browserStackDesktopAndMobile() {
		RunConfig desktop = runConfig("browserstack", "desktop", "windows", "chrome", null);
		Map<String, Object> caps = init(desktop);
		assertEquals(desktop.getRemoteDriverURL(), "https://bsuser:bskey@127.0.0.1:4443/wd/hub");
		assertEquals(caps.get("browserName"), "chrome");
		Map<String, Object> options = (Map<String, Object>) caps.get("bstack:options");
		assertEquals(options.get("os"), "Windows");
		assertEquals(options.get("projectName"), "CH");

		Map<String, Object> mobile = init(runConfig("browserstack", "mobile", "android", "chrome", "Pixel 7"));
		assertEquals(mobile.get("deviceName"), "Pixel 7");
		assertEquals(mobile.get("osVersion"), "13.0");
		assertEquals(mobile.get("platformName"), "android");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void sauceLabsDesktop() {
		RunConfig config = runConfig("saucelabs", "desktop", "windows", "chrome", null);
		Map<String, Object> caps = init(config);
		assertEquals(config.getRemoteDriverURL(), "https://sluser:slkey@127.0.0.1:4443/wd/hub");
		assertEquals(caps.get("browserName"), "chrome");
		assertEquals(((Map<String, Object>) caps.get("sauce:options")).get("build"), "ch-build");
	}

	@Test(expectedExceptions = ConfigException.class)
	public void unconfiguredOsIsRefused() {
		runConfig("local", "desktop", "mac", "chrome", null).init();
	}

	@Test(expectedExceptions = ConfigException.class)
	public void unconfiguredBrowserIsRefused() {
		runConfig("browserstack", "desktop", "windows", "firefox", null).init();
	}
}
