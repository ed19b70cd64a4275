package com.ch.utils;

import static com.ch.config.RunConfigCapabilitiesTest.runConfig;
import static org.testng.Assert.assertEquals;

import com.ch.config.RunConfig;
import com.ch.constants.FileConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class VendorUtilsTest {

	@BeforeClass
	public void loadServices() throws Exception {
		PropertyReader.getInstance(FileConstants.CONFIG_HOME + "ch-services.properties");
	}

	@AfterMethod
	public void quit() {
		DriverFactory.getDriver().quit();
	}

	private static SessionId start(RunConfig config) throws Exception {
		config.init();
		DriverFactory.setWebDriver(config);
		return ((RemoteWebDriver) DriverFactory.getDriver()).getSessionId();
	}

	/** What the hub stand-in recorded for a session */
	private static JsonNode recorded(SessionId session) throws Exception {
		try (InputStream in = new URL("https://127.0.0.1:4443/stand-in/sessions/" + session).openStream()) {
			return new ObjectMapper().readTree(in);
		}
	}

	@Test
	public void browserStackSessionGetsItsNameAndStatus() throws Exception {
		SessionId session = start(runConfig("browserstack", "desktop", "windows", "chrome", null));
		BrowserStackUtils.setTestName("Login works");
		BrowserStackUtils.updateTestStatus("passed", "title \"matched\"");
		assertEquals(recorded(session).get("executed").toString(), "["
				+ "\"browserstack_executor: {\\\"action\\\": \\\"setSessionName\\\", \\\"arguments\\\": {\\\"name\\\":\\\"Login works\\\" }}\","
				+ "\"browserstack_executor: {\\\"action\\\": \\\"setSessionStatus\\\", \\\"arguments\\\": {\\\"status\\\": \\\"passed\\\", \\\"reason\\\": \\\"title \\\\\\\"matched\\\\\\\"\\\"}}\"]");
	}

	@Test
	public void sauceLabsJobIsMarkedPassedWithItsName() throws Exception {
		RunConfig config = runConfig("saucelabs", "desktop", "windows", "chrome", null);
		SessionId session = start(config);
		SauceLabsUtils.setTestName("Login works");
		SauceLabsUtils.updateSauceLab(config, "Login works", "pass", session);
		JsonNode recorded = recorded(session);
		assertEquals(recorded.get("executed").get(0).asText(), "sauce:job-name=Login works");
		JsonNode job = recorded.get("sauceJob");
		assertEquals(job.get("passed").asBoolean(), true);
		assertEquals(job.get("name").asText(), "Login works");
		assertEquals(job.get("user").asText(), "sluser");
	}

	@Test
	public void appiumUtilsDriveTheIosSession() throws Exception {
		SessionId session = start(runConfig("browserstack", "mobile", "ios", "safari", "iPhone 15"));
		AppiumUtils.SwitchToWebView();
		AppiumUtils.tapByCoordinates(40, 120);
		((JavascriptExecutor) DriverFactory.getDriver()).executeScript("window.open()");
		AppiumUtils.closeCurrentTab();
		AppiumUtils.iOSHideKeyBoard();

		JsonNode recorded = recorded(session);
		assertEquals(recorded.get("capabilities").get("appium:deviceName").asText(), "iPhone 15");
		assertEquals(recorded.get("context").asText(), "WEBVIEW_1");
		JsonNode tap = recorded.get("touchActions").get(0).get(0);
		assertEquals(tap.get("action").asText(), "tap");
		assertEquals(tap.get("options").get("x").asInt(), 40);
		assertEquals(tap.get("options").get("y").asInt(), 120);
		assertEquals(recorded.get("windows").toString(), "[\"window-1\"]");
		assertEquals(recorded.get("window").asText(), "window-1");
		assertEquals(recorded.get("keyboardHidden").asBoolean(), true);
	}

	@Test
	public void hubUrlIsSplitIntoUserAndKey() {
		String hub = "https://ch-user:ch-key@hub.example:443/wd/hub";
		assertEquals(BrowserStackUtils.getUserAndAccessKey(hub), "ch-user:ch-key");
		assertEquals(List.of(SauceLabsUtils.getUserAndAccessKey(hub)), List.of("ch-user", "ch-key"));
		String plainHub = "http://ch-user:ch-key@hub.example/wd/hub";
		assertEquals(BrowserStackUtils.getUserAndAccessKey(plainHub), "ch-user:ch-key");
		assertEquals(List.of(SauceLabsUtils.getUserAndAccessKey(plainHub)), List.of("ch-user", "ch-key"));
	}
}
