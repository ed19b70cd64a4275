/*
 * Saves and loads the test links of one execution, and finds a link in a loaded list by the test
 * it follows or precedes.
 */
package com.ch.orchestration.util;

import java.util.ArrayList;

public class OrchestrationUtil {

	public void write(final TestLinkConfig testLinkConfig, final ArrayList<TestLink> links) {
		new TestLinkWriter().writeJson(testLinkConfig, links);
		
	}
	
	public ArrayList<TestLink> read(final TestLinkConfig testLinkConfig) {
		return new TestLinkReader().readJson(testLinkConfig);
	}

	/**
	 * Returns the first match in list order, or null; a null id throws.
	 */
	public TestLink findByPreviousTestId(final ArrayList<TestLink> links, final String previousTestId) {
		return links.stream().filter(link -> previousTestId.equals(link.getPreviousTestId())).findFirst().orElse(null);
	}
	
	public TestLink findByNextTestId(final ArrayList<TestLink> links, final String nextTestId) {
		return links.stream().filter(link -> nextTestId.equals(link.getNextTestId())).findFirst().orElse(null);
	}
	
	
}
