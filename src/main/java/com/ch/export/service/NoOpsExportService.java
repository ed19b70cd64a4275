/*
 * Implements TestReportService by validating reports and then only logging an info line, without
 * storing them. Each export method runs the matching validator and wraps a failure in
 * ServiceException, in which case nothing is logged. exportReport first reuses
 * exportExecutionReport and then checks the test reports, so a successful call logs the message
 * twice.
 */
package com.ch.export.service;

import com.ch.config.ConfigProperties;
import com.ch.exception.ValidationException;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.service.TestReportService;
import com.ch.service.exception.ServiceException;
import com.ch.validator.ExecutionReportValidator;
import com.ch.validator.TestReportValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * No-operation implementation of TestReportService that only validates the reports
 */
public class NoOpsExportService implements TestReportService  {
	private static final Logger LOGGER = Logger.getLogger(NoOpsExportService.class.getName());

	@Override
	public void exportExecutionReport(ExecutionReport executionReport, ConfigProperties config) throws ServiceException{
		try {
			// Any exception from the validator is wrapped, and the info line below is then
			// skipped.
			ExecutionReportValidator.validate(executionReport);
		} catch (Exception e) {
			throw new ServiceException("Exception Processing executionReport",e);
		}
		LOGGER.info("Default No Operation Export Service Configured. Reports will be not logged");
	}

	@Override
	public void exportTestReport(TestReport testReport,ConfigProperties config) throws ServiceException{
		try {
			// The validator takes a list, so the single report is wrapped in a one-element list.
			List<TestReport> reportList = new ArrayList<>();
			reportList.add(testReport);
			TestReportValidator.validate(reportList);
		} catch (Exception e) {
			throw new ServiceException("Exception Processing testReport",e);
		}
		LOGGER.info("Default No Operation Export Service Configured. Reports will be not logged");
	}

	@Override
	public void exportReport(Report report,ConfigProperties configProperties) throws ServiceException{
		// If the execution report fails validation, its ServiceException propagates from here and
		// the test reports are never checked.
		exportExecutionReport(report.getExecutionReport(),configProperties);
		List<TestReport> reportList = report.getTestReports();
		try {
			TestReportValidator.validate(reportList);
		} catch (ValidationException e) {
			throw new ServiceException("Exception Processing testReport",e);
		}
		LOGGER.info("Default No Operation Export Service Configured. Reports will be not logged");
		
	}

}
