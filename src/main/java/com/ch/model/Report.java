/*
 * Collects one ExecutionReport and any number of TestReports for a run. createExecutionReport
 * replaces any earlier execution report. Test reports only accumulate in a synchronized list, and
 * getTestReports returns that live list.
 */
package com.ch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Report {
	/**
	 * Null until createExecutionReport is called.
	 */
	private ExecutionReport executionReport = null;
	private final List<TestReport> testReports = Collections.synchronizedList(new ArrayList<TestReport>());
	
	public TestReport createTestReport(TestReport testReport){
		testReports.add(testReport);
		return testReport;
	}
	
	public TestReport createTestReport (String testName, String executionId){
		TestReport testReport = new TestReport(testName, executionId );
		testReports.add(testReport);
		return testReport;
	}
	
	public ExecutionReport createExecutionReport(String id){
		executionReport = new ExecutionReport(id);
		return executionReport;
	}
	
	public ExecutionReport getExecutionReport(){
		return executionReport;
	}
	
	public List<TestReport> getTestReports(){
		return testReports;
	}
}
