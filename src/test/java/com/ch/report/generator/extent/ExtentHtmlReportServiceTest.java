package com.ch.report.generator.extent;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.ch.config.ConfigProperties;
import com.ch.export.service.ExportServiceValidationTest;
import com.ch.model.Report;
import com.ch.report.constants.ReportConstants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.testng.annotations.Test;

public class ExtentHtmlReportServiceTest {

	@Test
	public void reportWithoutExecutionReportIsWrittenUnderTheDefaultName() throws Exception {
		new File(ReportConstants.REPORTS_HOME).mkdirs();
		Files.deleteIfExists(Paths.get(ReportConstants.REPORTS_HOME, ReportConstants.EXTENT_REPORT_DIRECTORY, "default_.html"));
		Report report = new Report();
		report.createTestReport(ExportServiceValidationTest.testReport(
				ExportServiceValidationTest.executionReport("extent-exec"), "opensLoginPage"));

		File file = new ExtentHtmlReportService().generateReport(report, new ConfigProperties(new Properties()));

		assertEquals(file.getName(), "default_.html");
		assertTrue(Files.readString(file.toPath()).contains("opensLoginPage"));
	}
}
