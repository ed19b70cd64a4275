/*
 * Serializable holder for a throwable's stack trace text and message. It also has settable
 * classification fields: source, category, sub-category, issue type and probable root cause. Only
 * the Throwable constructor fills anything automatically; the classification fields are set
 * through setters.
 */
package com.ch.model;

import com.ch.util.StackTraceUtil;

import java.io.Serializable;

public class ExceptionInfo implements Serializable {
	private static final long serialVersionUID = 7173984378791450214L;
	private String stackTrace;
	private String exceptionMessage;
	private String exceptionSource;
	private String exceptionCategory;
	private String exceptionSubCategory;
	private String issueType;
	private String probableRootCause;
	
	/**
	 * Leaves every field null, for callers that fill the fields through setters.
	 */
	public ExceptionInfo(){}
	
	/**
	 * Fills only stackTrace (via StackTraceUtil) and exceptionMessage. A null throwable does not
	 * throw; it leaves every field null.
	 */
	public ExceptionInfo(Throwable throwable){
		if(throwable !=null && throwable instanceof Throwable){
			stackTrace = StackTraceUtil.getStackTrace(throwable);
			exceptionMessage = throwable.getMessage();
		}
	}
	
	public String getStackTrace() {
		return stackTrace;
	}
	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}
	public String getExceptionSource() {
		return exceptionSource;
	}
	public void setExceptionSource(String exceptionSource) {
		this.exceptionSource = exceptionSource;
	}
	public String getExceptionCategory() {
		return exceptionCategory;
	}
	public void setExceptionCategory(String exceptionCategory) {
		this.exceptionCategory = exceptionCategory;
	}
	public String getExceptionSubCategory() {
		return exceptionSubCategory;
	}
	public void setExceptionSubCategory(String exceptionSubCategory) {
		this.exceptionSubCategory = exceptionSubCategory;
	}
	public String getIssueType() {
		return issueType;
	}
	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}
	public String getProbableRootCause() {
		return probableRootCause;
	}
	public void setProbableRootCause(String probableRootCause) {
		this.probableRootCause = probableRootCause;
	}
}
