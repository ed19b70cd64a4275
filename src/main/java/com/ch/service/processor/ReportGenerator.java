/*
 * Builds an Extent HTML report for a finished run and, when enabled, emails it with an HTML
 * summary table and a subject line taken from the run's environment info. Two flags are read from
 * configuration once, at class load, and each must equal the exact string "true" to take effect.
 * Control runs from generateReport to generateExtentReport, which asks ExtentHtmlReportService for
 * the file, builds body and subject, and hands all three to EmailUtility. Property and framework
 * errors on that path are logged and end the work without an email.
 */
package com.ch.service.processor;

import com.ch.config.ConfigProperties;
import com.ch.email.EmailUtility;
import com.ch.exception.PropertyNotFoundException;
import com.ch.model.EnvironmentInfo;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.report.generator.extent.ExtentHtmlReportService;
import com.ch.reports.FrameworkException;
import com.ch.utils.PropertyUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ReportGenerator {
	private static final Logger LOGGER = Logger.getLogger(ReportGenerator.class.getName());
    /**
     * Read once when the class loads; the comparison below is case-sensitive, so "TRUE" or "True"
     * leaves the Extent report off.
     */
    public static String isExtentReportEnabled = PropertyUtil.getConfigValue("IS_EXTENT_REPORT_ENABLED");

	/**
	 * Same rule as the Extent flag, and it is only consulted once a report file has actually been
	 * produced.
	 */
	private static String isEmailEnabled = PropertyUtil.getConfigValue("IS_EMAIL_ENABLED");

	/**
	 * The generator list does not change the outcome: the Extent path runs for any input,
	 * including null or an empty array.
	 */
	private static void generateReport(Report report, String[] reportGenerators) {
		LOGGER.entering(ReportGenerator.class.getName(), "generateReport");
		if (reportGenerators != null && reportGenerators.length > 0) {
		} 
		generateExtentReport(report);
		LOGGER.exiting(ReportGenerator.class.getName(), "generateExtentReport");
	}

	private static void generateExtentReport(Report report) {
		LOGGER.entering(ReportGenerator.class.getName(), "generateExtentReport");
		if (StringUtils.isNotEmpty(isExtentReportEnabled) && isExtentReportEnabled.equals("true")) {
	        // Built from every loaded property, so the HTML service sees the whole configuration
	        // and not just the report keys.
	        ConfigProperties configProperties = new ConfigProperties(PropertyUtil.getAllProperties());
			try {
				ExtentHtmlReportService htmlReportService = new ExtentHtmlReportService();
				File file = htmlReportService.generateReport(report, configProperties);
				// Body and subject are built even when email is off; either one is null when the
				// report has no execution report or no environment info.
				String body =  extentEmailBody(report);
				String subject = extentEmailSubject(report);
				if (StringUtils.isNotEmpty(isEmailEnabled) && isEmailEnabled.equals("true") && file != null) {
					sentEmail(file,body,subject);
				}
			} catch ( PropertyNotFoundException | FrameworkException e) {
				LOGGER.log(Level.SEVERE, "unable to generate extent report ", e);
			}
		}
		LOGGER.exiting(ReportGenerator.class.getName(), "generateExtentReport");
	}

	private static void sentEmail(File file, String body, String subject) throws PropertyNotFoundException, FrameworkException {
		LOGGER.fine("Preparing email for extent report.."); 

		if (file != null) {
		EmailUtility.sendFile(subject, body, file);
		LOGGER.info(" Email sent with attached extent report");
		}
	
	}
	
	private static void appendInfo(StringBuilder builder, String key, String value) {
		if (StringUtils.isNotEmpty(value)) {
			// A null or empty value drops the whole row, so missing environment fields leave no
			// blank cells; key and value are appended as given, without HTML escaping.
			builder.append("<tr><td style=\"color: #2e6c80;\">");
			builder.append(key);
			builder.append("</td><td>");
			builder.append(value);
			builder.append("</td></tr>");
		}
		
	}
	
	private static String extentEmailBody(Report report) {
		if (report.getExecutionReport() != null && report.getExecutionReport().getEnvironmentInfo() != null) {
			EnvironmentInfo info = report.getExecutionReport().getEnvironmentInfo();			
			StringBuilder emailBody = new StringBuilder("<h2 style=\"color: #2e6c80;\">Test Summary:</h2>");
			emailBody.append("<table><tbody>");
			appendInfo(emailBody, "Environment", capitalize(info.getEnvironment())); 
			appendInfo(emailBody, "Suite", capitalize(info.getSuite()));
			appendInfo(emailBody, "OS", capitalize(info.getOs()));
			appendInfo(emailBody, "Browser", capitalize(info.getBrowserName()));  
			// A 12-hour clock with an AM/PM marker and time zone; a new formatter is created per
			// call.
			DateFormat df = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a z");
			// The body shows when the run ended, whereas the subject stamps the time the email is
			// built.
			String str = df.format(report.getExecutionReport().getEndDateTime());
			Map<String, Integer> testStatusMap = testStatusDistribution(report.getTestReports());
			
			if (!testStatusMap.isEmpty()) {
				// The map always holds all five status keys, so every count becomes a row in the
				// order PASS, FAIL, ERROR, SKIP, OTHER, zeros included.
				testStatusMap.forEach((k, v) -> appendInfo(emailBody, k, v.toString()));
			}
			
			appendInfo(emailBody, "DateTime", str);
			emailBody.append("</tbody></table>");
			return emailBody.toString();
		} else {
			return null;
		}
	}
 
	/**
	 * Only the first character is upper-cased and the rest is left untouched: "chrome" gives
	 * "Chrome", "iOS" gives "IOS"; null and "" are returned as they are.
	 */
	public static String capitalize(String str) {
		if(str == null || str.isEmpty()) {
			return str;
		}	 
		return str.substring(0, 1).toUpperCase() + str.substring(1);		
	}
	
	private static String extentEmailSubject(Report report) {
		if (report.getExecutionReport() != null && report.getExecutionReport().getEnvironmentInfo() != null) {
			EnvironmentInfo info = report.getExecutionReport().getEnvironmentInfo();			
			// Unlike the body, the values are used raw, so a null field appears as the text
			// "null", e.g. "Test Execution Report - qa|smoke|linux|chrome|" followed by the
			// timestamp.
			StringBuilder subject = new StringBuilder("Test Execution Report - ");
			subject.append(info.getEnvironment()).append("|");
			subject.append(info.getSuite()).append("|");
			subject.append(info.getOs()).append("|");
			subject.append(info.getBrowserName()).append("|");
			DateFormat df = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a z");
			String str = df.format(new Date());
			subject.append(str);
			return subject.toString();
		} else {
			return null;
		}
	}
	private static Map<String, Integer> testStatusDistribution(List<TestReport> testReports) {
		// Seeding all keys with zero in a LinkedHashMap fixes the row order and keeps every key
		// present when the list is null or empty.
		Map<String, Integer> countMap = new LinkedHashMap<>();
		countMap.put("PASS", 0);
		countMap.put("FAIL", 0);
		countMap.put("ERROR", 0);
		countMap.put("SKIP", 0);
		countMap.put("OTHER", 0);
		
		if (testReports != null && testReports.size() > 0) {
			int pass = 0;
			int fail = 0;
			int error = 0;
			int skip = 0;
			int other = 0;
			
			for (TestReport testReport : testReports) {
				switch (testReport.getStatus()) {
				case PASS:
					pass++;
					break;
				case FAIL:
					fail++;
					break;
				case ERROR:
					error++;
					break;
				case SKIP:
					skip++;
					break;
				// Any status other than the four named ones is counted here, e.g. PASS, PASS, FAIL
				// plus one other status gives 2, 1, 0, 0, 1.
				default:
					other++;
				}
			}
			
			countMap.put("PASS", pass);
			countMap.put("FAIL", fail);
			countMap.put("ERROR", error);
			countMap.put("SKIP", skip);
			countMap.put("OTHER", other);
		} 
		
		return countMap;
	}
}
