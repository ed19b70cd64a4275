package com.ch.utils;

import static org.testng.Assert.assertEquals;

import com.ch.config.RunConfig;
import com.ch.config.RunConfigCapabilitiesTest;
import com.ch.constants.FileConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.annotations.Test;

public class DriverFactoryChCloudTest {

	@Test
	public void chCloudRunDrivesTheBrowserThroughTheGrid() throws Exception {
		PropertyReader.getInstance(FileConstants.CONFIG_HOME + "ch-services.properties");
		RunConfig config = RunConfigCapabilitiesTest.runConfig("chcloud", "desktop", "linux", "chrome", null);
		config.init();
		Path page = Files.createTempFile("grid", ".html");
		Files.writeString(page, "<html><head><title>Through the grid</title></head></html>");

		DriverFactory.setWebDriver(config);
		WebDriver driver = DriverFactory.getDriver();
		try {
			assertEquals(driver.getClass(), RemoteWebDriver.class);
			driver.get(page.toUri().toString());
			assertEquals(driver.getTitle(), "Through the grid");
		} finally {
			driver.quit();
		}
	}
}
