package com.ch.service.impl;

import com.ch.config.ConfigProperties;
import com.ch.manager.ExecutionManager;
import com.ch.manager.TestCaseManager;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.service.TestReportService;
import com.ch.service.exception.ServiceException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Document store service to persist the test result data
 * Implements the method from TestReportService.
 */
public class DocumentStoreService implements TestReportService{

	/**
	 * Shared by all three export methods to log failures at SEVERE and successes at FINEST.
	 */
	private static final Logger LOGGER=Logger.getLogger(DocumentStoreService.class.getName());
	
	/**
	 * Class-name strings handed to the manager factories below rather than instances; this one
	 * selects the test-case data access for the TestCaseManager.
	 */
	protected final String testCaseDAO = "com.ch.dao.TestCaseDao";
	/**
	 * Passed only to ExecutionManager.getExecutionManager, alongside the caller's configuration.
	 */
	protected final String executionDAO = "com.ch.dao.ExecutionDao";

	@Override
	public void exportExecutionReport(ExecutionReport executionReport,ConfigProperties configProperties) throws ServiceException {
		try{
			// Each call obtains a manager from the factory using the given configuration; any
			// exception from lookup or creation is logged and rethrown as ServiceException with
			// the original cause.
			ExecutionManager executionManager = ExecutionManager.getExecutionManager(executionDAO,configProperties);
			executionManager.createExecution(executionReport);
			LOGGER.finest("Execution Manager created successfully.");
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Error in DocumentStoreService.exportExecutionInfo", e);
			throw new ServiceException("Unable to persist execution report in document store", e);
		}		
	}

	@Override
	public void exportTestReport(TestReport report,ConfigProperties configProperties) throws ServiceException {
		try{
			// Same pattern as the execution export, but the whole TestReport goes to
			// createTestCase.
			TestCaseManager testCaseManager = TestCaseManager.getTestReportManager(testCaseDAO,configProperties);
			testCaseManager.createTestCase(report);
			LOGGER.finest("TestCase Manager created successfully.");
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Error in DocumentStoreService.exportTestCaseInfo", e);
			throw new ServiceException("Unable to persist test report in document store", e);
		}
	}

	@Override
	public void exportReport(Report report,ConfigProperties config) throws ServiceException {
		try{
			// The execution part is written first, so a failure there skips the test-case write;
			// if the later write fails, the execution stays stored. A ServiceException thrown here
			// is caught below and wrapped again, giving two cause levels and two SEVERE log
			// entries.
			exportExecutionReport(report.getExecutionReport(),config);
			TestCaseManager testCaseManager = TestCaseManager.getTestReportManager(testCaseDAO,config);
			testCaseManager.createTestCase(report);
			LOGGER.finest("TestCase Manager created successfully.");
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Error in DocumentStoreService.exportTestCaseInfo", e);
			throw new ServiceException("Unable to persist report in document store", e);
		}
		
	}
}
