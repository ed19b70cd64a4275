/*
 * Holds the result of one test case as plain mutable fields. Every string starts as null and both
 * times start at 0, and no setter checks its value or relates one field to another.
 */
package com.ch.reports;

/**
 * Result of one test case as recorded outside TestNG, converted to a TestReport by ConverterUtil
 */
public class TestCaseDetail {

	private String executionId;
	private String testsuitename;
	private String testcasename;
	private String moduleName;
	private String groupName;
	private String priority;
	/**
	 * The result is free text; no set of allowed values is enforced here.
	 */
	private String testResult;
	/**
	 * The start and end times are raw longs with no unit fixed in this class. Nothing checks that
	 * the end time is not before the start time, or that either one was set at all.
	 */
	private long testcaseStartTime;
	private long testcaseEndTime;
	private String comment;
	private String actualresult;
	private String exceptionmessage;
	private String trace;
	/**
	 * Held as a plain string of any length; the class does not inspect or limit its content.
	 */
	private String imagestring;

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getTestsuitename() {
		return testsuitename;
	}

	public void setTestsuitename(String testsuitename) {
		this.testsuitename = testsuitename;
	}

	public String getTestcasename() {
		return testcasename;
	}

	public void setTestcasename(String testcasename) {
		this.testcasename = testcasename;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getTestResult() {
		return testResult;
	}

	public void setTestResult(String testResult) {
		this.testResult = testResult;
	}

	public long getTestcaseStartTime() {
		return testcaseStartTime;
	}

	/**
	 * Takes any long, including 0 or a negative value, without checking it against the end time.
	 */
	public void setTestcaseStartTime(long testcaseStartTime) {
		this.testcaseStartTime = testcaseStartTime;
	}

	public long getTestcaseEndTime() {
		return testcaseEndTime;
	}

	public void setTestcaseEndTime(long testcaseEndTime) {
		this.testcaseEndTime = testcaseEndTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getActualresult() {
		return actualresult;
	}

	public void setActualresult(String actualresult) {
		this.actualresult = actualresult;
	}

	public String getExceptionmessage() {
		return exceptionmessage;
	}

	public void setExceptionmessage(String exceptionmessage) {
		this.exceptionmessage = exceptionmessage;
	}

	public String getTrace() {
		return trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public String getImagestring() {
		return imagestring;
	}

	public void setImagestring(String imagestring) {
		this.imagestring = imagestring;
	}
}
