/*
 * Builds an .xlsx summary of a test run and hands it to ReportFileUtility for writing. One sheet,
 * named after the suite, gets a styled header row of four columns, then one row per test report
 * with module, test name and status. ERROR and FAIL statuses are shown in red text and PASS in
 * green. Columns are sized only after every row exists, and any exception is logged and turned
 * into a null return.
 */
package com.ch.report.utils;

import com.ch.config.ConfigProperties;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.report.generator.ReportGeneratorService;
import com.ch.utils.DateUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CustomExcelReport implements ReportGeneratorService {
	
	private static final Logger LOGGER = Logger.getLogger(CustomExcelReport.class.getName());

	
	/**
	 * The configuration argument is ignored; the output depends only on the report.
	 */
	@Override
	public File generateReport(Report report , ConfigProperties configProperties) {
		
		return generateExcelReport(report); 
		
	}
	
	
	/**
	 * Returns the written file, or null if any step throws, so callers must be ready for null.
	 */
	private static File generateExcelReport(Report report) {
		
		try {
			LOGGER.entering(CustomExcelReport.class.getName(), "generateExcelReport");
			
			String currentDate = DateUtil.getAppendableCurrentDate();

			ExecutionReport exeReport = report.getExecutionReport();
			
			// With environment "qa", suite "smoke" and date string D, the name is
			// "qa_smoke_D.xlsx"; the suite name also names the sheet.
			String fileName = exeReport.getEnvironmentInfo().getEnvironment() + "_"
					+ exeReport.getEnvironmentInfo().getSuite() + "_" + currentDate + ".xlsx";

			// The header row and every data row use these same column positions.
			int moduleColumnIndex = 0;
			int testCaseColumnIndex = 1;
			int resultColumnIndex = 2;
			int commentsColumnIndex = 3;

			XSSFWorkbook book = new XSSFWorkbook();
			XSSFCellStyle failCellStyle = book.createCellStyle();
			XSSFCellStyle passCellStyle = book.createCellStyle();
			XSSFCellStyle FirstRowTestStyle = book.createCellStyle();
			XSSFCellStyle OtherRowTestStyle = book.createCellStyle();
			XSSFCellStyle NotExecutedTestStyle = book.createCellStyle();

			XSSFSheet sheet = book.createSheet(exeReport.getEnvironmentInfo().getSuite());

			XSSFRow row1 = sheet.createRow(0);
			XSSFCell columnName1 = row1.createCell(moduleColumnIndex);
			columnName1.setCellStyle(FirstRowTestStyle);
			columnName1.setCellValue("Module");

			XSSFCell columnName2 = row1.createCell(testCaseColumnIndex);
			columnName2.setCellStyle(FirstRowTestStyle);
			columnName2.setCellValue("TestCase");

			XSSFCell columnName3 = row1.createCell(resultColumnIndex);
			columnName3.setCellStyle(FirstRowTestStyle);
			columnName3.setCellValue("Result");

			XSSFCell columnName4 = row1.createCell(commentsColumnIndex);
			columnName4.setCellStyle(FirstRowTestStyle);
			columnName4.setCellValue("Comments");
			// Column widths are in 1/256ths of a character, so 12800 is 50 characters; no data row
			// fills this column and it is not auto-sized, so its width stays fixed.
			sheet.setColumnWidth(commentsColumnIndex, 12800);

			// Setting these properties after the header cells were assigned still works, because
			// each cell refers to this same style object.
			FirstRowTestStyle.setFillForegroundColor(IndexedColors.LIGHT_BLUE.getIndex());
			FirstRowTestStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			FirstRowTestStyle.setAlignment(HorizontalAlignment.CENTER);

			Font failFont = book.createFont();
			failFont.setColor(HSSFColor.RED.index);
			failCellStyle.setFont(failFont);

			Font passFont = book.createFont();
			passFont.setColor(HSSFColor.GREEN.index);
			passCellStyle.setFont(passFont);

			// Row 0 is the header, so data starts at row 1, in the order getTestReports returns.
			int rowNum = 1;

			for (TestReport testReport : report.getTestReports()) {

				String testCaseModuleName = testReport.getModuleName();
				String testCaseResult = testReport.getStatus().toString();
				XSSFRow row = sheet.createRow(rowNum);
				XSSFCell moduleNameCell = row.createCell(moduleColumnIndex);
				moduleNameCell.setCellValue(testCaseModuleName);

				XSSFCell testCaseNameCell = row.createCell(testCaseColumnIndex);
				testCaseNameCell.setCellValue(testReport.getTestName());

				XSSFCell resultsCell = row.createCell(resultColumnIndex);
				resultsCell.setCellValue(testCaseResult);

				// Matching ignores case, so a status such as "Pass" is rewritten as "PASS" and
				// shown in green; any other status keeps its text and gets no style.
				if (testCaseResult.equalsIgnoreCase("ERROR")) {
					resultsCell.setCellValue("ERROR");
					resultsCell.setCellStyle(failCellStyle);
				} else if (testCaseResult.equalsIgnoreCase("FAIL")) {
					resultsCell.setCellValue("FAIL");
					resultsCell.setCellStyle(failCellStyle);
				} else if (testCaseResult.equalsIgnoreCase("PASS")) {
					resultsCell.setCellValue("PASS");
					resultsCell.setCellStyle(passCellStyle);
				}

				rowNum++;

			}

			LOGGER.fine(" Before Auto Size adjustment POI");
			// Auto-sizing measures the cells that already exist, so it has to run after the loop.
			sheet.autoSizeColumn(moduleColumnIndex);
			sheet.autoSizeColumn(testCaseColumnIndex);
			sheet.autoSizeColumn(resultColumnIndex);

			File file = ReportFileUtility.writeExcelReportToFile(fileName, book);

			
			LOGGER.exiting(CustomExcelReport.class.getName(), "generateExcelReport");
			return file;
			
		} catch (Exception e) {
			// The exception is logged but not rethrown, and the method then returns null.
			LOGGER.log(Level.SEVERE, "unable to generate excel summary report ", e);
		}
		return null;

	}
	

}
