/*
 * TestNG base class that keeps one TestReport per thread for the running test method, fills it
 * from the @Test annotation, records the outcome and a screenshot, and exports it. TestNG's
 * dependsOnMethods fixes the order: the suite's beforeInvocation runs, then beforeTest creates the
 * report and fills in names, groups and priority. Test code may add steps or split off extra
 * reports. After the method, getResultAfterMethod sets the status first; afterTest then passes the
 * report to the inherited suite report, calls afterInvocation and exports it through
 * ExportService. The execution and environment data shared by all reports come from AbstractSuite
 * fields.
 */
package com.ch.test;

import com.ch.export.service.ExportService;
import com.ch.model.ExceptionInfo;
import com.ch.model.MediaInfo;
import com.ch.model.StepInfo;
import com.ch.model.TestReport;
import com.ch.reports.FrameworkException;
import com.ch.service.exception.ServiceException;
import com.ch.status.TestStatus;
import com.ch.utils.DriverFactory;
import com.ch.utils.PropertyUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public abstract class AbstractTest extends AbstractSuite {
	/**
	 * Per-thread storage keeps parallel test methods from sharing a report; createTest replaces
	 * the value and nothing here removes it.
	 */
	private static ThreadLocal<TestReport> testReportThreadLocal = new ThreadLocal<TestReport>();
	private static final Logger LOGGER = Logger.getLogger(AbstractTest.class.getName());
	public AbstractTest() {
	}
 
	
	public WebDriver getWebDriver() {
		return DriverFactory.getDriver();
	}

	public TestReport getTestReport() {
		return testReportThreadLocal.get();
	}

	public void createTest() throws FrameworkException {
		// Every report of a run carries the inherited execution id, subscription key and
		// environment info.
		TestReport testReport = new TestReport(executionReport.getExecutionId());
		testReport.setEnvironmentInfo(environmentInfo);
		testReport.setSubscriptionKey(executionReport.getSubscriptionKey());
		testReportThreadLocal.set(testReport);
	}

	/**
	 * Runs after the suite's beforeInvocation; alwaysRun keeps it active even when group filters
	 * would skip it.
	 */
	@BeforeMethod(alwaysRun = true, dependsOnMethods = "beforeInvocation")
	public void beforeTest(Method m, ITestContext context) throws FrameworkException {
		createTest();
		populateTestReport(m);
	}

	/**
	 * Ordered after getResultAfterMethod, so the status and screenshot are already on the report
	 * before it is handed on and exported.
	 */
	@AfterMethod(alwaysRun = true, dependsOnMethods = "getResultAfterMethod")
	public void afterTest() throws FrameworkException {
		try {
			TestReport testReport = getTestReport();
			// The report is handed to the suite first, then afterInvocation runs, then the export;
			// a ServiceException from either step is rethrown as FrameworkException.
			report.createTestReport(testReport);
			afterInvocation();
			processTestReport(testReport);
		} catch (ServiceException e) {
			throw new FrameworkException(e);
		}
	}

	@AfterMethod(alwaysRun = true)
	public void getResultAfterMethod(ITestResult result) {
		try {
			TestReport testReport = getTestReport();
			// Failures and skips keep the throwable and a base64 screenshot; other result codes
			// leave the status untouched. Any exception, including a screenshot error, is only
			// logged, so the status may already be set when the attachment is missing.
			if (result.getStatus() == ITestResult.FAILURE) {
				testReport.setStatus(TestStatus.FAIL, result.getThrowable());
				testReport.setAttachment(new MediaInfo(takeScreenShot()));
			} else if (result.getStatus() == ITestResult.SKIP) {
				testReport.setStatus(TestStatus.SKIP, result.getThrowable());
				testReport.setAttachment(new MediaInfo(takeScreenShot()));
			} else if (result.getStatus() == ITestResult.SUCCESS) {
				testReport.setStatus(TestStatus.PASS);
			}
		} catch (Exception e) {
			LOGGER.warning("Issue taking screen shot " + e.getMessage());
		}

	}

	public String takeScreenShot() {
		// The cast needs a driver that implements TakesScreenshot; the base64 string goes straight
		// into MediaInfo.
		return (((TakesScreenshot) DriverFactory.getDriver()).getScreenshotAs(OutputType.BASE64));

	}

	public void createTestReport(String testId, String suiteName, String testName, String moduleName, String description,
			String priority, String[] grps, TestStatus status, Exception e, String base64EncodedImg)
			throws FrameworkException {
		// hand on the report so far; the driver stays for the rest of the test
		try {
			// The current report is closed by handing it to the suite and exporting it, then a
			// fresh one takes its place in this thread, so one test method can produce several
			// reports; afterTest exports the last one.
			report.createTestReport(getTestReport());
			processTestReport(getTestReport());
		} catch (ServiceException exception) {
			throw new FrameworkException(exception);
		}
		createTest();
		populateTestReport(testId, suiteName, testName, moduleName, description, priority, grps, status, e,
				base64EncodedImg);
	}

	private void populateTestReport(Method m) throws FrameworkException {
		
		String moduleName = null;
		String priority = null;
		String[] groupsArray = null;
		String description = null;

		// When the method has no @Test, the class-level annotation is used instead.
		Test testAnnotation = m.getAnnotation(Test.class);
		if (testAnnotation == null) {
			testAnnotation = m.getDeclaringClass().getAnnotation(Test.class);
		}
		ArrayList<String> groups = new ArrayList<String>();

		TestReport testReport = getTestReport();

		// P1, P2 and P3 in any case become the priority, and any group other than Regression or
		// Smoke becomes the module; the last match wins. Groups {"Smoke","P2","Checkout"} give
		// priority "P2", module "Checkout" and all three as groups.
		for (int i = 0; i < testAnnotation.groups().length; i++) {
			groups.add(testAnnotation.groups()[i]);
			if (testAnnotation.groups()[i].equalsIgnoreCase("P1") || testAnnotation.groups()[i].equalsIgnoreCase("P2")
					|| testAnnotation.groups()[i].equalsIgnoreCase("P3")) {
				priority = testAnnotation.groups()[i].trim();
			} else {
				if (!testAnnotation.groups()[i].equalsIgnoreCase("Regression")
						&& !testAnnotation.groups()[i].equalsIgnoreCase("Smoke")) {
					moduleName = testAnnotation.groups()[i];
				}
			}
		}

		if (groups != null && !groups.isEmpty()) {
			// Converts the Object[] from toArray into the String[] the report expects.
			groupsArray = Arrays.copyOf(groups.toArray(), groups.size(), String[].class);
			testReport.setTestGroups(groupsArray);
		}

		description = testAnnotation.description();
		String suiteName = testAnnotation.suiteName();
		String testName = testAnnotation.testName();

		// An empty annotation value falls back to the class simple name for the suite and the
		// method name for the test.
		if (StringUtils.isEmpty(suiteName)) {
			Class<?> clazz = m.getDeclaringClass();
			if (clazz != null) {
				suiteName = clazz.getSimpleName();
			}
		}

		if (StringUtils.isEmpty(testName)) {
			testName = m.getName();
		}

		// Status and test id are left null here; getResultAfterMethod sets the status once the
		// method finishes.
		populateTestReport(null, suiteName, testName, moduleName, description, priority, groupsArray, null, null, null);
	}

	public void populateTestReport(String testId, TestStatus status, Exception e, String base64EncodedImg)
			throws FrameworkException {
		populateTestReport(testId, null, status, e, base64EncodedImg);
	}

	public void populateTestReport(String testId, String description, TestStatus status, Exception e,
			String base64EncodedImg) throws FrameworkException {
		// The description is replaced only when one is given, while the status is always set, with
		// the exception attached when there is one. An attachment failure is rethrown as
		// FrameworkException.
		TestReport testReport = getTestReport();

		testReport.setTestId(testId);
		if (description != null) {
			testReport.setTestDescription(description);
		}
		if (e != null) {
			testReport.setStatus(status, e);
		} else {
			testReport.setStatus(status);
		}
		if (base64EncodedImg != null) {
			try {
				testReport.setAttachment(new MediaInfo(base64EncodedImg));
			} catch (Exception exception) {
				throw new FrameworkException(exception);
			}
		}
	}

	public void populateTestReport(String testId, String suiteName, String testName, String moduleName,
			String description, String priority, String[] grps, TestStatus status, Exception e, String base64EncodedImg)
			throws FrameworkException {
		TestReport testReport = getTestReport();

		// Unlike the description, these fields are overwritten even when the new value is null.
		testReport.setTestName(testName);
		testReport.setSuiteName(suiteName);
		testReport.setPriority(priority);
		testReport.setModuleName(moduleName);
		testReport.setTestGroups(grps);
		populateTestReport(testId, description, status, e, base64EncodedImg);
	}

	public void populateSteps(String stepName, TestStatus status, String base64EncodedImg) throws FrameworkException {
		populateSteps(stepName, status, null, base64EncodedImg);
	}

	public void populateSteps(String stepName, TestStatus status, Exception e, String base64EncodedImg)
			throws FrameworkException {
		TestReport testReport = getTestReport();
		StepInfo info = testReport.createStepInfo(stepName, status);
		if (e != null) {
			ExceptionInfo stepException = new ExceptionInfo(e);
			info.setStepException(stepException);
		}
		if (base64EncodedImg != null) {
			try {
				// The image goes on both the step and the test, so the latest step screenshot also
				// becomes the test's attachment.
				testReport.setAttachment(new MediaInfo(base64EncodedImg));
				info.setStepMedia(new MediaInfo(base64EncodedImg));
			} catch (Exception exception) {
				throw new FrameworkException(exception);
			}
		}
	}

	private void processTestReport(TestReport testReport) throws ServiceException, FrameworkException {
		// The service property path is read again on every export, and a new ExportService is
		// built each time.
		String filePath = PropertyUtil.getConfigValue("SERVICE_PROPERTY_PATH");

		ExportService reportService = new ExportService(filePath);
		reportService.exportTestReport(testReport);
	}
}
