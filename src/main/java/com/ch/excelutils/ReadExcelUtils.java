/*
 * Fills a caller-supplied map from sheet name to ExcelSheet with the rows of every .xlsx file in
 * the excel folder. Sheets with the same name in different workbooks merge into one ExcelSheet,
 * where a repeated key replaces the earlier bean. The first unreadable workbook stops the scan,
 * but data from workbooks already read stays in the map.
 */
package com.ch.excelutils;

import com.ch.constants.FileConstants;
import com.ch.reports.FrameworkException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads the locator workbooks (.xlsx) in resources/excel/: one sheet per page, row 0 a header,
 * column A the key and column B the locator value
 */
public class ReadExcelUtils {

	private static final Logger LOGGER = Logger.getLogger(ReadExcelUtils.class.getName());

	public static final String EXCEL_HOME = FileConstants.RESOURCES_HOME + "excel/";

	public static void readBooksFromExcelFile(HashMap<String, ExcelSheet> excelSheets) throws FrameworkException {
		// listFiles returns null when the folder is absent or is not a directory. An existing but
		// empty folder gives an empty array and leaves the map unchanged. The order of the files
		// is not guaranteed, so which duplicate key wins can vary.
		File[] books = new File(EXCEL_HOME).listFiles((dir, name) -> name.endsWith(".xlsx"));
		if (books == null) {
			throw new FrameworkException("Excel folder " + EXCEL_HOME + " not found");
		}
		DataFormatter formatter = new DataFormatter();
		for (File book : books) {
			LOGGER.fine("Reading excel file " + book);
			try (XSSFWorkbook workbook = new XSSFWorkbook(book)) {
				for (Sheet sheet : workbook) {
					ExcelSheet excelSheet = excelSheets.computeIfAbsent(sheet.getSheetName(), name -> new ExcelSheet());
					for (Row row : sheet) {
						// Row 0 is skipped as the header, as is any row with no cell in column A.
						// A missing column B cell is formatted as an empty string.
						if (row.getRowNum() > 0 && row.getCell(0) != null) {
							// DataFormatter returns the text as Excel displays it, so a numeric
							// cell shown as 12 becomes "12", not "12.0".
							excelSheet.addBean(new ExcelBean(formatter.formatCellValue(row.getCell(0)),
									formatter.formatCellValue(row.getCell(1))));
						}
					}
				}
			} catch (IOException | InvalidFormatException e) {
				throw new FrameworkException("Unable to read excel file " + book, e);
			}
		}
	}
}
