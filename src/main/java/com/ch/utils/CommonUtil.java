package com.ch.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common helpers for the capability builders
 */
public class CommonUtil {

	/**
	 * @return the entries of map whose values are scalars, as strings; nested maps and lists are left out
	 */
	public static Map<String, String> retrieveStringPropertiesFromMap(Map<String, Object> map) {
		Map<String, String> result = new HashMap<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value != null && !(value instanceof Map) && !(value instanceof List)) {
				result.put(entry.getKey(), value.toString());
			}
		}
		return result;
	}
}
