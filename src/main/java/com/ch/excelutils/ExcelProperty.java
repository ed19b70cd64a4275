/*
 * Loads every Excel sheet into a shared static map once, when the class is first used, and looks
 * up locator entries by sheet name and key. A lookup that finds no sheet or key reports the
 * problem and returns null. The string variant turns that null into an IllegalArgumentException
 * and fills in a placeholder.
 */
package com.ch.excelutils;

import com.ch.reports.FrameworkException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExcelProperty extends ReadExcelUtils {

	private static final Logger LOGGER = Logger.getLogger(ExcelProperty.class.getName());

	/**
	 * Shared by all callers. If reading the workbook fails it is left as filled so far, possibly
	 * empty, and missing lookups yield null.
	 */
	private static HashMap<String, ExcelSheet> excelSheet = null;
	static {
		if (excelSheet == null) {
			excelSheet = new HashMap<>();
			try {
				readBooksFromExcelFile(excelSheet);
			} catch (FrameworkException e) {
				LOGGER.log(Level.SEVERE, "Exception reading excel file ", e);
			}
		}
	}

	/**
	 * Returns null rather than throwing when the sheet or the key is missing. The missing-sheet
	 * case prints its stack trace instead of logging it.
	 */
	public static ExcelBean getElementValue(String sheetName, String key) {
		ExcelBean bean = null;
		try {
			ExcelSheet sheet = excelSheet.get(sheetName);
			if (sheet == null) {
				try {
					Object[] params = {sheetName};
					String msg = MessageFormat.format("Sheet Name {0} not found", params);
					throw new FrameworkException(msg);
				} catch (FrameworkException e) {
					e.printStackTrace();
				}
			} else {
				bean = sheet.getBean(key);

				if (bean == null) {
					Object[] params = {key, sheetName};
					String msg = MessageFormat.format("Name {0} not found in sheet {1}", params);
					throw new FrameworkException(msg);
				}
			}

		} catch (FrameworkException e) {
			LOGGER.log(Level.SEVERE, "Error in ExcelProperty.getElementValue", e);
		}
		return bean;
	}

	public HashMap<String, ExcelSheet> getExcelSheet() {
		// Returns the shared static map itself, so changes a caller makes to it affect all later
		// lookups.
		return excelSheet;
	}

	private static String getElementStringValue(String sheetName, String key) {
		ExcelBean bean = getElementValue(sheetName, key);
		if (bean == null) {
			Object[] params = {key, sheetName};
			throw new IllegalArgumentException(MessageFormat.format("Name {0} not found in sheet {1}", params));
		}
		return bean.getValue();
	}

	/**
	 * Returns the locator value of the given key from the sheet, with the
	 * _*variable*_ placeholder replaced by param.
	 */
	public static String getElementStringValue(String sheetName, String key, String param) {
		String locator = getElementStringValue(sheetName, key);
		// Every occurrence of the placeholder is replaced, then leading and trailing spaces are
		// trimmed; for example "//a[text()='_*variable*_'] " with param "Home" gives
		// "//a[text()='Home']".
		String value = locator.replace("_*variable*_", param).trim();
		return value;
	}
}
