package com.ch.orchestration.util;

import java.util.ArrayList;

public class OrchestrationUtil {

	public void write(final TestLinkConfig testLinkConfig, final ArrayList<TestLink> links) {
		
	}
	
	public ArrayList<TestLink> read(final TestLinkConfig testLinkConfig) {
		return null;
	}

	public TestLink findByPreviousTestId(final ArrayList<TestLink> links, final String previousTestId) {
		return null;
	}
	
	public TestLink findByNextTestId(final ArrayList<TestLink> links, final String nextTestId) {
		return null;
	}
	
	
}
