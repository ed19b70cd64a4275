package com.ch.excelutils;

/**
 * One locator of an Excel sheet: its key (column A) and its value (column B)
 */
public class ExcelBean {

	private final String key;

	private final String value;

	public ExcelBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
