package com.ch.test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.ch.model.TestReport;
import com.ch.status.TestStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

public class AbstractTestFlowTest {

	@Test
	public void classAnnotatedTestsReportTheirPartsAndFailure() {
		XmlSuite suite = new XmlSuite();
		suite.setName("Flow");
		suite.setParameters(Map.of("integration", "chcloud", "formfactor", "desktop", "os", "linux", "browser", "chrome"));
		XmlTest test = new XmlTest(suite);
		test.setName("flow");
		test.setXmlClasses(List.of(new XmlClass(ClassAnnotatedExample.class)));
		TestNG testng = new TestNG();
		testng.setUseDefaultListeners(false);
		testng.setXmlSuites(List.of(suite));
		TestListenerAdapter results = new TestListenerAdapter();
		testng.addListener(results);
		testng.run();

		assertEquals(results.getPassedTests().size(), 1);
		assertEquals(results.getFailedTests().size(), 1);
		Map<String, TestReport> reports = new HashMap<>();
		AbstractSuite.report.getTestReports().forEach(report -> reports.put(report.getTestName(), report));
		assertEquals(reports.keySet(), Set.of("reportsInTwoParts", "second part", "fails"));
		TestReport first = reports.get("reportsInTwoParts");
		assertEquals(first.getModuleName(), "login");
		assertEquals(first.getPriority(), "P2");
		TestReport second = reports.get("second part");
		assertEquals(second.getStatus(), TestStatus.PASS);
		assertEquals(second.getSteps().get(0).getStepName(), "page title read: ");
		TestReport failed = reports.get("fails");
		assertEquals(failed.getStatus(), TestStatus.FAIL);
		assertTrue(failed.getEndDateTime().getTime() - failed.getStartDateTime().getTime() >= 100);
	}
}
