/*
 * Enum of per-test outcomes, each with a display name, plus a lookup from lowercase name to
 * constant that the static block builds once into an unmodifiable map.
 */
package com.ch.status;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum TestStatus {

	/**
	 * Display names are capitalised, but the lookup keys are their lowercase forms, such as
	 * "warning" for WARNING.
	 */
	INFO("Info"), PASS("Pass"), WARNING("Warning"), SKIP("Skip"), FAIL("Fail"), ERROR("Error");
 

	private final String name;
	private final static Map<String, TestStatus> ENUM_MAP;

	static {
		Map<String, TestStatus> map = new ConcurrentHashMap<String, TestStatus>();
		for (TestStatus instance : TestStatus.values()) {
			map.put(instance.toLower(), instance);
		}
		ENUM_MAP = Collections.unmodifiableMap(map);
	}

	TestStatus(String name) {
		this.name = name;
	}

	public String toLower() {
		return name.toLowerCase();
	}

	public String toString() {
		return name;
	}

	/**
	 * Lookup is exact against the lowercase keys: get("pass") returns PASS, while get("Pass") or
	 * an unknown name returns null.
	 */
	public static TestStatus get (String name) {
		return ENUM_MAP.get(name);
	}

}
