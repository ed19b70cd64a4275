package com.ch.export.service;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import com.ch.constants.FileConstants;
import com.ch.model.EnvironmentInfo;
import com.ch.model.ExecutionReport;
import com.ch.model.TestReport;
import com.ch.service.exception.ServiceException;
import com.ch.status.TestStatus;

import org.testng.annotations.Test;

public class ExportServiceValidationTest {

	public static final String SERVICES = FileConstants.CONFIG_HOME + "ch-services.properties";

	public static ExecutionReport executionReport(String executionId) {
		ExecutionReport report = new ExecutionReport(executionId);
		EnvironmentInfo info = new EnvironmentInfo();
		info.setOs("linux");
		info.setBrowserName("chrome");
		info.setEnvironment("qa");
		info.setSuite("smoke");
		report.setEnvironmentInfo(info);
		report.setSubscriptionKey("test-key-1");
		report.setSite("chsite");
		return report;
	}

	public static TestReport testReport(ExecutionReport execution, String name) {
		TestReport report = new TestReport(name, execution.getExecutionId());
		report.setModuleName("login");
		report.setSuiteName("LoginTest");
		report.setEnvironmentInfo(execution.getEnvironmentInfo());
		report.setSubscriptionKey(execution.getSubscriptionKey());
		report.setStatus(TestStatus.PASS);
		return report;
	}

	@Test
	public void withoutServiceClassReportsAreOnlyValidated() throws Exception {
		ExportService service = new ExportService(SERVICES);
		ExecutionReport execution = executionReport("exec-validation");
		service.exportExecutionReport(execution);
		service.exportTestReport(testReport(execution, "opensLoginPage"));

		TestReport noModule = testReport(execution, "noModule");
		noModule.setModuleName(null);
		ServiceException refused = expectThrows(ServiceException.class, () -> service.exportTestReport(noModule));
		assertEquals(refused.getCause().getMessage(), "Mandatory property ModuleName is not set");

		execution.setSubscriptionKey("key with spaces!");
		refused = expectThrows(ServiceException.class, () -> service.exportExecutionReport(execution));
		assertEquals(refused.getCause().getMessage(), "Mandatory property SubscriptionKey is not set");
	}
}
