/*
 * Contract for objects carrying a string-keyed map of extra details.
 */
package com.ch.model;

import java.util.Map;

public interface AdditionalInfo {
	public Map<String,String> getAdditionalInfo();
	public void setAdditionalInfo(Map<String, String> additionalInfo);
}
