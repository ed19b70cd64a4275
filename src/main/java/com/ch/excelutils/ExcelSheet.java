package com.ch.excelutils;

import java.util.HashMap;
import java.util.Map;

/**
 * The locators of one Excel sheet, by key
 */
public class ExcelSheet {

	private final Map<String, ExcelBean> beans = new HashMap<>();

	public void addBean(ExcelBean bean) {
		beans.put(bean.getKey(), bean);
	}

	public ExcelBean getBean(String key) {
		return beans.get(key);
	}
}
