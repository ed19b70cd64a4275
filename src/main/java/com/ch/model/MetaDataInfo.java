/*
 * Contract for objects exposing a string-to-string metadata map.
 */
package com.ch.model;

import java.util.Map;

public interface MetaDataInfo {
	public Map<String,String> getMetaData();
	public void setMetaData(Map<String, String> metaData);
}
