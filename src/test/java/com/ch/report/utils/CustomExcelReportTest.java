package com.ch.report.utils;

import static org.testng.Assert.assertEquals;

import com.ch.export.service.ExportServiceValidationTest;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.report.constants.ReportConstants;
import com.ch.status.TestStatus;

import java.io.File;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.annotations.Test;

public class CustomExcelReportTest {

	@Test
	public void summaryHoldsARowPerTest() throws Exception {
		// the suite's Extent report has made the reports folder by the time the summary is written
		new File(ReportConstants.REPORTS_HOME).mkdirs();
		Report report = new Report();
		ExecutionReport execution = report.createExecutionReport("excel-exec");
		execution.setEnvironmentInfo(ExportServiceValidationTest.executionReport("excel-exec").getEnvironmentInfo());
		report.createTestReport(ExportServiceValidationTest.testReport(execution, "opensLoginPage"));
		TestReport failed = ExportServiceValidationTest.testReport(execution, "rejectsBadPassword");
		failed.setStatus(TestStatus.FAIL);
		report.createTestReport(failed);

		File file = new CustomExcelReport().generateReport(report, null);

		try (XSSFWorkbook book = new XSSFWorkbook(file)) {
			XSSFSheet sheet = book.getSheet("smoke");
			String[][] expected = { { "Module", "TestCase", "Result" }, { "login", "opensLoginPage", "PASS" },
					{ "login", "rejectsBadPassword", "FAIL" } };
			for (int row = 0; row < expected.length; row++) {
				for (int cell = 0; cell < 3; cell++) {
					assertEquals(sheet.getRow(row).getCell(cell).getStringCellValue(), expected[row][cell]);
				}
			}
			assertEquals(sheet.getLastRowNum(), 2);
		}
	}
}
