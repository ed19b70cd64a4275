/*
 * Sends execution, test and batch reports to an export service configured from one properties
 * path, which is chosen once when the class loads. Each static method builds a fresh ExportService
 * from that path and hands it the report, so export failures reach the caller as ServiceException
 * or FrameworkException.
 */
package com.ch.service.processor;

import com.ch.constants.FileConstants;
import com.ch.export.service.ExportService;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.reports.FrameworkException;
import com.ch.service.exception.ServiceException;
import com.ch.utils.PropertyUtil;

import java.io.File;
import java.nio.file.Paths;

public class ReportUploader {
	private static String filePath = FileConstants.CONFIG_HOME +"ch-services.properties";

	
	static {
		// The default path under CONFIG_HOME is kept only if that file exists; otherwise the
		// SERVICE_PROPERTY_PATH config value replaces it, once, before any method can run.
		File configFile = Paths.get(filePath).toFile();
		if (!configFile.exists()) {
			filePath = PropertyUtil.getConfigValue("SERVICE_PROPERTY_PATH");		
		}
	}

	public static void processExecutionReport(ExecutionReport executionReport) throws ServiceException, FrameworkException {
		ExportService reportService = new ExportService(filePath);
		reportService.exportExecutionReport(executionReport);
	}

	public static void processTestReport(TestReport testReport) throws ServiceException, FrameworkException {
		ExportService reportService = new ExportService(filePath);
		reportService.exportTestReport(testReport);
	}

	public static void processBatchRequest(Report report) throws ServiceException, FrameworkException {
		ExportService reportService = new ExportService(filePath);
		reportService.exportReport(report);
	}
}
