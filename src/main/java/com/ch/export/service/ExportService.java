/*
 * Picks a report export implementation from a properties file and forwards execution, test and
 * general reports to it. The constructor loads the file and reads SERVICE_CLASS, falling back to
 * NoOpsExportService when it is absent or empty. It then instantiates the chosen class by
 * reflection and captures all loaded properties. Each export method passes the report plus those
 * properties to the chosen service.
 */
package com.ch.export.service;

import com.ch.config.ConfigProperties;
import com.ch.exception.PropertyNotFoundException;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.service.TestReportService;
import com.ch.service.exception.ServiceException;
import com.ch.utils.PropertyCache;
import com.ch.utils.PropertyReader;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ExportService {

	private static final Logger LOGGER = Logger.getLogger(ExportService.class.getName());
	
	/**
	 * Set once in the constructor; all three export methods delegate to it.
	 */
	private TestReportService detailService;
	private ConfigProperties properties = null;
	private String defaultServiceClass ="com.ch.export.service.NoOpsExportService";
	
	public ExportService(final String serviceConfigPath)  throws ServiceException {
		initPropertyCache(serviceConfigPath);
		String serviceClass = null;
		try {
			 serviceClass =  PropertyCache.getProperty("SERVICE_CLASS");
		} catch (PropertyNotFoundException e) {
			LOGGER.log(Level.WARNING ,"Property SERVICE_CLASS  not found in file " + serviceConfigPath );
			LOGGER.log(Level.WARNING ,"Initializing default NoOps service "  + defaultServiceClass);
			serviceClass = defaultServiceClass;
		}
		
		// Covers a property that is present but empty, or null, which the lookup above does not
		// reject.
		if(StringUtils.isAllEmpty(serviceClass)) {
			serviceClass = defaultServiceClass;
			LOGGER.log(Level.WARNING ,"Initializing default NoOps service");
		}
		initExportService(serviceClass);
		// Built after the service is chosen and passed unchanged to every export call.
		properties = new ConfigProperties(PropertyReader.getAllProperties());
	}
	
	public void exportExecutionReport(final ExecutionReport executionReport) throws ServiceException{
		detailService.exportExecutionReport(executionReport,properties);
	}
	
    public void exportTestReport(final TestReport testReport) throws ServiceException{
    	detailService.exportTestReport(testReport,properties);
	}
    
    public void exportReport(final Report report) throws ServiceException{
    	detailService.exportReport(report, properties);
	}       

	
	private void initExportService(final String serviceClass) throws ServiceException {
		if (serviceClass != null) {
			try {
				// The class must have an accessible no-argument constructor and implement
				// TestReportService. Otherwise construction fails with a ServiceException,
				// including when the cast fails.
				detailService = (TestReportService) Class.forName(serviceClass).newInstance();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				throw new ServiceException("Unable to initialize report Service with " + serviceClass);
			}
		} else {
			LOGGER.warning("Default NoOpsExportService service configured. Report will NOT be uploaded");
			detailService = new NoOpsExportService();
		}
	}
	
	private void initPropertyCache(final String filePath) throws ServiceException{
		PropertyReader.getInstance(filePath);
	}
	
}
