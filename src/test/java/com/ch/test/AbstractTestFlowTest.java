package com.ch.test;

import static org.testng.Assert.assertEquals;

import com.ch.model.TestReport;
import com.ch.status.TestStatus;

import java.util.List;
import java.util.Map;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

public class AbstractTestFlowTest {

	@Test
	public void classAnnotatedTestReportsInTwoPartsOnOneDriver() {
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
		List<TestReport> reports = AbstractSuite.report.getTestReports();
		assertEquals(reports.size(), 2);
		TestReport first = reports.get(0);
		assertEquals(first.getTestName(), "reportsInTwoParts");
		assertEquals(first.getModuleName(), "login");
		assertEquals(first.getPriority(), "P2");
		TestReport second = reports.get(1);
		assertEquals(second.getTestName(), "second part");
		assertEquals(second.getStatus(), TestStatus.PASS);
		assertEquals(second.getSteps().get(0).getStepName(), "page title read: ");
	}
}
