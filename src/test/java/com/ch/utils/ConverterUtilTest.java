package com.ch.utils;

import static org.testng.Assert.assertEquals;

import com.ch.config.RunConfig;
import com.ch.model.TestReport;
import com.ch.reports.TestCaseDetail;
import com.ch.status.TestStatus;
import com.ch.util.DateTimeUtils;

import java.util.Date;

import org.testng.annotations.Test;

public class ConverterUtilTest {

	@Test
	public void testCaseDetailBecomesTestReport() throws Exception {
		TestCaseDetail detail = new TestCaseDetail();
		detail.setExecutionId("exec-1");
		detail.setTestcasename("checkout");
		detail.setTestsuitename("CartSuite");
		detail.setModuleName("cart");
		detail.setGroupName("Smoke");
		detail.setTestResult("FAIL");
		detail.setTestcaseStartTime(1_700_000_000_000L);
		detail.setTestcaseEndTime(1_700_000_065_250L);
		detail.setComment("total did not match");
		RunConfig runConfig = new RunConfig();
		runConfig.setOs("linux");
		runConfig.setSubscriptionKey("test-key-1");

		TestReport report = ConverterUtil.convertToTestReport(detail, runConfig);

		assertEquals(report.getExecutionId(), "exec-1");
		assertEquals(report.getStatus(), TestStatus.FAIL);
		assertEquals(report.getStartTime(), DateTimeUtils.convertDateToUTC(new Date(1_700_000_000_000L)));
		assertEquals(report.getEndTime(), "2023-11-14T22:14:25.250Z");
		assertEquals(report.getExecutionTime(), "00:01:05.250");
		assertEquals(report.getTestGroups(), new String[] { "Smoke" });
		assertEquals(report.getEnvironmentInfo().getOs(), "linux");
		assertEquals(report.getSteps().size(), 1);
		assertEquals(report.getSteps().get(0).getStepDescription(), "total did not match");
	}
}
