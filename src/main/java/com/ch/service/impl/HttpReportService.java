/*
 * Sends test results to a remote HTTP API as JSON: execution details with a PUT, single test
 * reports with a POST, and full reports as an execution PUT followed by batched test-report POSTs.
 * Each public method reloads the endpoint settings from the given configuration, validates its
 * input, sets the shared RestAssured base URI, serializes with Jackson and passes the response to
 * processResponse. Any failure inside a public method, including non-2xx responses, is logged and
 * rethrown as a ServiceException. When CH_LOG_API is true, every sent request body is also written
 * to a timestamped file under ./api.
 */
package com.ch.service.impl;

import com.ch.config.ConfigProperties;
import com.ch.exception.PropertyNotFoundException;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.service.TestReportService;
import com.ch.service.exception.ServiceException;
import com.ch.validator.ExecutionReportValidator;
import com.ch.validator.TestReportValidator;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.restassured.RestAssured;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Http service implementation to push the test result data on to the cloud
 *
 */
public class HttpReportService implements TestReportService {
	private static final Logger LOGGER=Logger.getLogger(HttpReportService.class.getName());

	/**
	 * Endpoint parts and settings below are overwritten by loadProperties at the start of each
	 * public call, so their initial values only last until the first export.
	 */
	private String CH_API_BASE_URL = null;
	private String TEST_REPORT_URI = null;
	private String EXECUTION_REPORT_URI = null;
	/**
	 * Used when the BATCH_SIZE property is absent.
	 */
	private int BATCH_SIZE = 20;
	private String BATCH_REPORT_URI = null;
	/**
	 * This is the header name; the header value comes from the report being sent.
	 */
	private String SUBSCRIPTION_KEY = "ch-subscription-key";
	private boolean logAPI = false;

	@Override
	public void exportExecutionReport(ExecutionReport executionReport,ConfigProperties config)
			throws ServiceException {
		try{
			loadProperties(config);
			
			//Validating Request
			ExecutionReportValidator.validate(executionReport);
			
			//Creating request URL
			RestAssured.baseURI=CH_API_BASE_URL+EXECUTION_REPORT_URI+"/"+executionReport.getExecutionId();
			LOGGER.finest("exportExecutionReport URL called "+RestAssured.baseURI);
			
			//Creating API Request
			RequestSpecification request = RestAssured.given().header(SUBSCRIPTION_KEY, executionReport.getSubscriptionKey()).contentType("application/json");
			
			//Creating Json Object
			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
			String req=mapper.writeValueAsString(executionReport);
			LOGGER.log(Level.FINEST,req);
			request.body(req);
			
			//Making API Request
			Response response = request.put();
			
			//Evaluating Response
			LOGGER.info("API response code::"+String.valueOf(response.getStatusCode()));
			LOGGER.log(Level.FINEST,response.asString());
			// A non-success status makes processResponse throw, which the catch below wraps again
			// with an execution-specific message.
			processResponse(response, req, "execution-report");
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Error in HttpStoreService.exportExecutionInfo", e);
			throw new ServiceException("Error uploading execution report to CH CLOUD", e);
		}
		
	}

	@Override
	public void exportTestReport(TestReport testReport, ConfigProperties config) throws ServiceException{
		try{
			loadProperties(config);
			
			//Validating Request
			List<TestReport> reportList=new ArrayList<TestReport>();
			// The validator takes a list, so the single report is wrapped in a one-element list.
			reportList.add(testReport);
			TestReportValidator.validate(reportList);
			
			//Creating request URL
			RestAssured.baseURI=CH_API_BASE_URL+TEST_REPORT_URI;
			LOGGER.finest("exportTestReport URL called + "+RestAssured.baseURI);
			
			//Creating API Request
			RequestSpecification request = RestAssured.given().header(SUBSCRIPTION_KEY, testReport.getSubscriptionKey()).contentType("application/json");
			
			//Creating Json
			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
			String req = mapper.writeValueAsString(testReport);
			LOGGER.log(Level.FINEST,req);
			request.body(req);
			
			//Making API Request
			Response response = request.post();
			
			//Evaluating Response
			LOGGER.info("API response code::"+String.valueOf(response.getStatusCode()));
			processResponse(response, req, "test-report");
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Error in HttpStoreService.exportTestCaseInfo", e);
			throw new ServiceException("Error uploading test report to CH CLOUD", e);
		}
		
	}

	@Override
	public void exportReport(Report report, ConfigProperties config) throws ServiceException{
		try{
			loadProperties(config);
			
			// This call sets RestAssured.baseURI to the execution endpoint, so the batch URI has
			// to be assigned after it returns. If it fails, the test reports are not sent.
			exportExecutionReport(report.getExecutionReport(), config);
			
			List<TestReport> reportList=report.getTestReports();
			
			//Validating Request
			TestReportValidator.validate(reportList);

			//Creating request URL	
			RestAssured.baseURI=CH_API_BASE_URL+BATCH_REPORT_URI;
			LOGGER.finest("export Report URL called + "+RestAssured.baseURI);
			
			//Creating API Request
			RequestSpecification request = RestAssured.given().header(SUBSCRIPTION_KEY, report.getExecutionReport().getSubscriptionKey()).contentType("application/json");

			//Creating Json and Making API Request
			List<List<TestReport>> batchList = batchRequestList(reportList, BATCH_SIZE);
			// One POST per batch, each wrapped as {"data": [...]}; an empty report list gives no
			// batches and so no POST, while the execution report has already been sent.
			for(int i = 0; i < batchList.size(); i++) {
				Map<String, List<TestReport>> reqMap= new HashMap<String, List<TestReport>>();
				reqMap.put("data", batchList.get(i));
				ObjectMapper mapper = new ObjectMapper();
				mapper.enable(SerializationFeature.INDENT_OUTPUT);
				mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
				String req = mapper.writeValueAsString(reqMap);
				LOGGER.log(Level.FINEST,req);

				// The same request specification is reused across batches, with its body replaced
				// on each pass.
				request.body(req);

				Response response = request.post();
				
				//Evaluating Response
				LOGGER.info("API response code::"+String.valueOf(response.getStatusCode()));
				// The first rejected batch throws and stops the loop, so batches already posted
				// stay sent and later ones are skipped.
				processResponse(response, req, "test-report");
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Error in HttpStoreService.exportTestCaseInfo", e);
			throw new ServiceException("Error uploading test report to CH CLOUD", e);
		}
	}
	
	/**
	 * Treats only 200, 201 and 202 as success, throwing with the response body otherwise; a null
	 * response also throws. The request body is logged before either outcome is decided.
	 */
	private void processResponse(Response response, String requestJson, String type) throws ServiceException{
		if(response!=null){
			int statusCode = response.getStatusCode();
			if(statusCode != 200 && statusCode != 201 && statusCode != 202){
				log(requestJson, type);
				throw new ServiceException(response.asString());
			}
			log(requestJson, type);	
		}else{
			throw new ServiceException("No service response received!!");
		}
	}
	
	/**
	 * Writes one JSON file per call only when logAPI is true; errors here are logged as warnings
	 * and never reach the caller, so a logging failure cannot fail an export.
	 */
	private void log(String json, String type) {
		FileWriter file = null;
		try {
			if (logAPI) {
				File folder = Paths.get(".", "api").toFile();
				if (folder.exists() == false) {
					folder.mkdir();
				}
				// Millisecond precision plus the time zone in the file name keeps separate calls
				// from sharing a file name unless they fall in the same millisecond.
				String format = "yyyyMMMdd_HHmmssSSSz";
				Date date = new Date();
				DateFormat df = new SimpleDateFormat(format);
				String timeStr = df.format(date);
				Path apiFile = Paths.get(folder.getPath(), type + "_log_" + timeStr + ".json");
				file = new FileWriter(apiFile.toFile());
				file.write(json);
				LOGGER.log(Level.INFO, "API data logged to " + apiFile.toFile().getAbsolutePath());
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error in HttpStoreService.log", ex);
		} finally {
			// Closing in finally releases the writer even if write throws.
			if (file != null) {
				try {
					file.close();
				} catch (IOException ex) {
					LOGGER.log(Level.WARNING, "Error closing file in HttpStoreService.log", ex);
				}
			}
		}
	}
	
	/**
	 * Splits the list into consecutive sublists of batchSize with a shorter last one. Example with
	 * 45 reports and size 20: the loop adds [0,20) and [20,40), end becomes 60 and stops it, then
	 * the remaining 5 give [40,45).
	 */
	private List<List<TestReport>> batchRequestList(List<TestReport> batchRequest, int batchSize) {
		List<List<TestReport>> batchList = new ArrayList<List<TestReport>>();
		int remaining = batchRequest.size(), end = batchSize, index = 0;
        // The loop runs only while a full batch still leaves items after it; the final batch, full
        // or partial, is added below. With exactly 40 items it adds [0,20), then the check adds
        // [20,40).
        while (end < batchRequest.size()){   
            batchList.add(batchRequest.subList(index, end));   
            remaining -= batchSize;         
            index += batchSize;    
            end += batchSize;         
        }
        // Skipped only when the list is empty, since remaining is then 0.
        if (remaining > 0) {
            batchList.add(batchRequest.subList(index, index + remaining));
        }
        LOGGER.info("batch List: " + batchList.toString());
        return batchList;
	}
	
	/**
	 * All four URL properties must be present and non-empty after trimming, otherwise
	 * PropertyNotFoundException stops the export before any request.
	 */
	private void loadProperties(ConfigProperties config) throws PropertyNotFoundException {
		
		CH_API_BASE_URL = config.getProperty("CH_API_BASE_URL").trim();
		TEST_REPORT_URI = config.getProperty("CH_TEST_REPORT_API_URI").trim();
		EXECUTION_REPORT_URI = config.getProperty("CH_EXECUTION_REPORT_API_URI").trim();
		BATCH_REPORT_URI = config.getProperty("CH_BATCH_REPORT_API_URI").trim();
	
		if(StringUtils.isAllEmpty(CH_API_BASE_URL))
			throw new PropertyNotFoundException(" Property  value for CH_API_BASE_URL not found");
		if (StringUtils.isAllEmpty(TEST_REPORT_URI))
			throw new PropertyNotFoundException(" Property  value for CH_TEST_REPORT_API_URI not found");
		if (StringUtils.isAllEmpty(EXECUTION_REPORT_URI))
			throw new PropertyNotFoundException(" Property  value for CH_EXECUTION_REPORT_API_URI not found");
		if (StringUtils.isAllEmpty(BATCH_REPORT_URI))
			throw new PropertyNotFoundException(" Property  value for CH_BATCH_REPORT_API_URI not found");

		// Only a missing property falls back to 20; a non-numeric value throws
		// NumberFormatException, which the calling method wraps as a ServiceException.
		try {
			BATCH_SIZE = Integer.parseInt(config.getProperty("BATCH_SIZE").trim());
		} catch (PropertyNotFoundException ex) {
			BATCH_SIZE = 20;
		}
		
		// Boolean.parseBoolean returns false for anything but a case-insensitive "true".
		try {
			logAPI = Boolean.parseBoolean(config.getProperty("CH_LOG_API").trim());
		} catch (PropertyNotFoundException ex) {
			logAPI = false;
		}
	}
	
}
