package com.ch.model;

import java.io.Serializable;

/**
 * Base of the execution and test reports: every report belongs to one execution
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String executionId;

	public BaseEntity(String executionId) {
		this.executionId = executionId;
	}

	public String getExecutionId() {
		return executionId;
	}
}
