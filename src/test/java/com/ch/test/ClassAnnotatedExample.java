package com.ch.test;

import com.ch.status.TestStatus;

import org.testng.annotations.Test;

/**
 * A suite's test class whose methods take their groups from the class-level @Test: one reports in two
 * parts, one fails (AbstractTestFlowTest runs it)
 */
@Test(groups = { "login", "P2" })
public class ClassAnnotatedExample extends AbstractTest {

	public void reportsInTwoParts() throws Exception {
		populateTestReport(null, TestStatus.PASS, null, null);
		createTestReport(null, "Flow", "second part", "login", null, "P1", new String[] { "login", "P1" }, null, null,
				null);
		populateSteps("page title read: " + getWebDriver().getTitle(), TestStatus.PASS, null);
	}

	public void fails() throws InterruptedException {
		Thread.sleep(100);
		throw new IllegalStateException("failed on purpose");
	}
}
