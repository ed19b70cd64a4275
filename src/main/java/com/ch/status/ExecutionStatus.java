/*
 * Enum of run states, each with a display name, plus a lookup from lowercase name to constant that
 * the static block builds once into an unmodifiable map.
 */
package com.ch.status;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ExecutionStatus {
	COMPLETED("completed"), STARTED("started");

	private final String name;
	private final static Map<String, ExecutionStatus> ENUM_MAP;

	static {
		Map<String, ExecutionStatus> map = new ConcurrentHashMap<String, ExecutionStatus>();
		for (ExecutionStatus instance : ExecutionStatus.values()) {
			map.put(instance.toLower(), instance);
		}
		ENUM_MAP = Collections.unmodifiableMap(map);
	}
	
	ExecutionStatus(String name) {
		this.name = name;
	}

	public String toLower() {
		return name.toLowerCase();
	}

	public String toString() {
		return name;
	} 
 
	
	/**
	 * Lookup is exact against the lowercase keys: get("completed") returns COMPLETED, while
	 * get("Completed") or an unknown name returns null.
	 */
	public static ExecutionStatus get(String name) {
		return ENUM_MAP.get(name);
	}
}
