/*
 * Holds one link between two tests: the ids of the previous and next test plus a map of string
 * values by key, with fields that TestLinkReader fills directly from JSON.
 */
package com.ch.orchestration.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TestLink {
	
	private String previousTestId = null;
	private String nextTestId = null;
	/**
	 * ConcurrentHashMap rejects null keys and values, so put, putIfAbsent, get and remove throw on
	 * null.
	 */
	private Map<String,String> data = new ConcurrentHashMap<String, String>(); 
	
	public String getPreviousTestId() {
		return previousTestId;
	}
	public void setPreviousTestId(String previousTestId) {
		this.previousTestId = previousTestId;
	}
	public String getNextTestId() {
		return nextTestId;
	}
	public void setNextTestId(String nextTestId) {
		this.nextTestId = nextTestId;
	}
	public void put(String key, String value) {
		this.data.put(key, value);
	}
	public void putIfAbsent(String key, String value){
		this.data.putIfAbsent(key, value);
	}
	public void remove(String key) {
		this.data.remove(key);
	}
	public String get(String key) {
		return this.data.get(key);
	}

}
