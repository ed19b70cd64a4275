/*
 * Base TestNG suite that records a run-level execution report. Before the suite it creates the
 * report, marks it STARTED and exports it. After the suite it marks it COMPLETED, optionally
 * builds, uploads and emails an HTML report, then exports again. Its state lives in static fields,
 * so every subclass instance in the JVM works on the same report, environment info and flags.
 * afterSuite relies on beforeSuite having set executionReport and report.
 */
package com.ch.test;

import com.ch.config.ConfigProperties;
import com.ch.email.EmailUtility;
import com.ch.exception.PropertyNotFoundException;
import com.ch.export.service.ExportService;
import com.ch.model.EnvironmentInfo;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.report.generator.extent.ExtentHtmlReportService;
import com.ch.report.upload.FileUploader;
import com.ch.report.upload.azure.AzureBlobStorageFileUploader;
import com.ch.reports.FrameworkException;
import com.ch.service.exception.ServiceException;
import com.ch.status.ExecutionStatus;
import com.ch.utils.DateUtil;
import com.ch.utils.PropertyCache;
import com.ch.utils.PropertyUtil;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;

public abstract class AbstractSuite extends AbstractTestSetup {
	private static final Logger LOGGER = Logger.getLogger(AbstractSuite.class.getName()); 
	protected static ExecutionReport executionReport;
	protected static EnvironmentInfo environmentInfo = new EnvironmentInfo(); 
	protected static Report report = null;
	private static String isExtentReportEnabled = null;
	private static String isEmailEnabled = null;
	private static String isUploadReportEnabled = null;
	/**
	 * Each construction rereads the extent and email flags from config and resets the upload flag
	 * to "false"; uploadReport later replaces that flag from PropertyCache.
	 */
	public AbstractSuite() {
		isExtentReportEnabled = PropertyUtil.getConfigValue("IS_EXTENT_REPORT_ENABLED");
		isUploadReportEnabled = "false";
		isEmailEnabled = PropertyUtil.getConfigValue("IS_EMAIL_ENABLED");
	}
			
	/**
	 * Runs after setUpRunConfig, so runConfig is already populated. A failure while filling
	 * environment info or exporting the STARTED report ends the JVM with exit code 1, so the tests
	 * never run unreported.
	 */
	@BeforeSuite(alwaysRun = true, dependsOnMethods = "setUpRunConfig")
	public void beforeSuite() throws Exception {
		LOGGER.info("Before Suite gets called!!");
 
		 report = new Report();
		 
		 executionReport = report.createExecutionReport(runConfig.getExecutionId());
		
		executionReport.setStatus(ExecutionStatus.STARTED);
		executionReport.setExpectedTestCounts(runConfig.getTotalTestsToRun());
		executionReport.setStartDateTime(new Date());
		executionReport.setSubscriptionKey(runConfig.getSubscriptionKey());
		executionReport.setSite(runConfig.getSiteName());
		
		// The shared environmentInfo is attached before it is filled, so populateEnviromentInfo
		// writes into the same instance that the report holds.
		executionReport.setEnvironmentInfo(environmentInfo);

		try {
			populateEnviromentInfo();
			processExecutionReport(executionReport);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error in AbstractSuite.beforeSuite", e); 
			System.exit(1);
		}
		
	}

	/**
	 * alwaysRun makes this run even when groups are filtered. The extent report is built before
	 * the final export, so an upload URL stored in additionalInfo is part of the exported report.
	 */
	@AfterSuite(alwaysRun = true)
	public void afterSuite() throws FrameworkException {
		LOGGER.info("After Suite gets called!!");
		 
		executionReport.setEndDateTime(new Date());
		executionReport.setStatus(ExecutionStatus.COMPLETED);
		executionReport.setSubscriptionKey(runConfig.getSubscriptionKey());
		populateEnviromentInfo();
		generateExtentReport(report, runConfig.getSuite());
		try {
			processExecutionReport(executionReport);
		} catch (ServiceException e) {
			throw new FrameworkException(e);
			 
		} 
 	}

	/**
	 * Unlike ReportUploader, this always takes the properties path from SERVICE_PROPERTY_PATH, and
	 * it builds a new ExportService on every call.
	 */
	private void processExecutionReport(ExecutionReport executionReport) throws ServiceException, FrameworkException {
		String filePath = PropertyUtil.getConfigValue("SERVICE_PROPERTY_PATH");
		ExportService reportService = new ExportService(filePath);
		reportService.exportExecutionReport(executionReport);
	}

	/**
	 * Does nothing unless IS_EXTENT_REPORT_ENABLED is exactly "true". PropertyCache values
	 * override config values with equal keys, because putAll replaces existing entries.
	 * PropertyNotFoundException and FrameworkException are logged, not thrown, so afterSuite still
	 * exports.
	 */
	private void generateExtentReport(Report report, String suiteName) {
		LOGGER.entering(AbstractSuite.class.getName(), "generateExtentReport");
		if (StringUtils.isNotEmpty(isExtentReportEnabled) && isExtentReportEnabled.equals("true")) {
			Properties configSettings = PropertyUtil.getAllProperties();
			configSettings.putAll(PropertyCache.getAllProperties());
	        ConfigProperties configProperties = new ConfigProperties(configSettings);
			try {
				ExtentHtmlReportService htmlReportService = new ExtentHtmlReportService();
				File file = htmlReportService.generateReport(report, configProperties);
				uploadReport(file, report);
				if (StringUtils.isNotEmpty(isEmailEnabled) && isEmailEnabled.equals("true") && file != null) {
					sentEmail(file);
				}
			} catch ( PropertyNotFoundException | FrameworkException e) {
				LOGGER.log(Level.SEVERE, "unable to generate extent report ", e);
			}
		}
		
		LOGGER.exiting(AbstractSuite.class.getName(), "generateExtentReport");
	}
	
	/**
	 * If IS_UPLOAD_REPORT_ENABLED is missing from PropertyCache, a warning is logged and the flag
	 * keeps its earlier value. On success, the returned storage URL is placed under
	 * AZURE_HTMLREPORT_URL in a new map that replaces the report's additional info. Any upload
	 * exception is logged and swallowed.
	 */
	private static void uploadReport(File file, Report report) {
		LOGGER.entering(AbstractSuite.class.getName(), "uploadReport");
		try {
			isUploadReportEnabled = PropertyCache.getProperty("IS_UPLOAD_REPORT_ENABLED");
		} catch (PropertyNotFoundException e) {
			LOGGER.log(Level.WARNING, "Custom Report is configured NOT to upload to cloud", e);
			 
		}
		if (StringUtils.isNotEmpty(isUploadReportEnabled) && isUploadReportEnabled.equals("true")) {
			ConfigProperties configProperties = new ConfigProperties(PropertyCache.getAllProperties());
			try {
				FileUploader fileUploader = new AzureBlobStorageFileUploader(); 
				String storageURL = fileUploader.upload(file, configProperties, report.getExecutionReport());
				Map<String, String> additionalInfo = new HashedMap<>();
				additionalInfo.put("AZURE_HTMLREPORT_URL", storageURL);
				executionReport.setAdditionalInfo(additionalInfo);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "unable to custom upload report ", e);
			}
		}
		LOGGER.exiting(AbstractSuite.class.getName(), "uploadReport");

	}
	
	/**
	 * The subject carries DateUtil's reporting time. Nothing is sent for a null file, and
	 * exceptions from sending propagate to generateExtentReport, which logs them.
	 */
	private void sentEmail(File file) throws PropertyNotFoundException, FrameworkException {
		LOGGER.fine("Preparing email for extent report.."); 
		String subject = "Extent CaseReport at - " + DateUtil.getReportingTime();
        String body = "Please find attached extent report for the test executed.";

        if (file != null) {
		     EmailUtility.sendFile(subject, body, file);
		     LOGGER.info(" Email sent with attached extent report");
        }
        
	}

	/**
	 * Called from both beforeSuite and afterSuite, so any runConfig value that changes during the
	 * run appears in the final export.
	 */
	private void populateEnviromentInfo() {
		environmentInfo.setOs(runConfig.getOs());
		environmentInfo.setBrowserName(runConfig.getBrowser());
		environmentInfo.setSuite(runConfig.getSuite());
		environmentInfo.setEnvironment(runConfig.getEnvironment());  
		environmentInfo.setFormFactor(runConfig.getFormFactor()); 
		environmentInfo.setDeviceName(runConfig.getDevice()); 
		environmentInfo.setGroup(runConfig.getGroup()); 
		environmentInfo.setAutReleaseVersion(runConfig.getAutVersion()); 
		environmentInfo.setOsVersion(runConfig.getOsVersion()); 
		environmentInfo.setSiteShortName(runConfig.getSiteName()); 
		environmentInfo.setSiteURL(runConfig.getAutURL());
		environmentInfo.setTcReleaseVersion(runConfig.getTcVersion()); 
	    environmentInfo.setBrowserVersion(runConfig.getBrowserVersion()); 
	    environmentInfo.setIntegration(runConfig.getIntegration()); 
	}
}
