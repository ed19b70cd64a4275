package com.ch.excelutils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class ExcelPropertyTest {

	@BeforeClass
	public void writeWorkbook() throws Exception {
		File folder = new File(ReadExcelUtils.EXCEL_HOME);
		folder.mkdirs();
		try (XSSFWorkbook book = new XSSFWorkbook();
				FileOutputStream out = new FileOutputStream(new File(folder, "locators.xlsx"))) {
			XSSFSheet sheet = book.createSheet("login");
			String[][] rows = { { "Name", "Locator" }, { "userField", "//input[@name='_*variable*_']" } };
			for (int i = 0; i < rows.length; i++) {
				sheet.createRow(i).createCell(0).setCellValue(rows[i][0]);
				sheet.getRow(i).createCell(1).setCellValue(rows[i][1]);
			}
			book.write(out);
		}
	}

	@Test
	public void locatorIsReadWithItsVariableReplaced() {
		assertEquals(ExcelProperty.getElementStringValue("login", "userField", "email"), "//input[@name='email']");
		assertNull(ExcelProperty.getElementValue("login", "passwordField"));
	}
}
