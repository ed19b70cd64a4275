package com.ch.service;

import com.ch.config.ConfigProperties;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.service.exception.ServiceException;

/**
 * Interface containing methods to export execution details, testcase details and overall report
 */
public interface TestReportService {
	
	/**
	 * Service to export execution details
	 * @param executionReport
	 * @param configProperties
	 * @throws ServiceException
	 */
	void exportExecutionReport(ExecutionReport executionReport,ConfigProperties configProperties) throws ServiceException;

	/**
	 * Service to export testcase details
	 * @param report
	 * @param configProperties
	 * @throws ServiceException
	 */
	void exportTestReport(TestReport report,ConfigProperties configProperties) throws ServiceException;

	/**
	 * Service to export overall report details
	 * @param report
	 * @param config
	 * @throws ServiceException
	 */
	void exportReport(Report report,ConfigProperties config) throws ServiceException;
}
