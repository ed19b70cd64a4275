/*
 * Says where an execution's link file lives: TestLinkReader reads executionId plus ".json" inside
 * linkFilePath.
 */
package com.ch.orchestration.util;

public class TestLinkConfig {
	private String linkFilePath;
	private String executionId;
	
	public String getLinkFilePath() {
		return linkFilePath;
	}
	public void setLinkFilePath(String linkFilePath) {
		this.linkFilePath = linkFilePath;
	}
	public String getExecutionId() {
		return executionId;
	}
	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}
	
}
