package com.ch.example;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.ch.reports.FrameworkException;
import com.ch.status.TestStatus;
import com.ch.test.AbstractTest;

import org.testng.annotations.Test;

/**
 * Example of a suite built on the framework (example/testng.xml runs it): opens the page at autURL
 */
public class LoginPageExample extends AbstractTest {

	@Test(groups = { "login", "P1" }, description = "The login page opens")
	public void opensLoginPage() throws FrameworkException {
		getWebDriver().get(runConfig.getAutURL());
		assertEquals(getWebDriver().getTitle(), "CH Example Login");
		populateSteps("Login page opened", TestStatus.PASS, takeScreenShot());
	}

	@Test(groups = { "login", "P2" }, description = "The page stays at its address")
	public void staysOnLoginPage() throws FrameworkException {
		getWebDriver().get(runConfig.getAutURL());
		assertTrue(getWebDriver().getCurrentUrl().endsWith("/login.html"));
		populateSteps("Address checked", TestStatus.PASS, null);
	}
}
