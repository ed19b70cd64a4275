/*
 * Writes generated HTML and Excel reports to disk. After each successful HTML write, it can also
 * post an execution-complete flag to a local queue service over HTTP. The output directory comes
 * from two static settings that only the constructor loads from configuration. The external path
 * is used only when it is non-blank and the control setting equals "server" in any case; otherwise
 * output goes under REPORTS_HOME. The static write methods therefore fall back to the default
 * location until an instance has been created. readContent reads a whole text file back as one
 * string.
 */
package com.ch.report.utils;

import com.ch.reports.FrameworkException;
import com.ch.report.constants.ReportConstants;
import com.ch.utils.PropertyUtil;

import io.restassured.RestAssured;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONObject;

public class ReportFileUtility {
	
	private static final Logger LOGGER = Logger.getLogger(ReportFileUtility.class.getName());

	/**
	 * Shared by all static methods and overwritten each time an instance is constructed.
	 */
	private static String reportPathExternal = null;
	private static String reportControlParameter = null;

	public ReportFileUtility() throws FrameworkException {
		reportPathExternal = PropertyUtil.getConfigValue("REPORT_PATH_EXTERNAL");
		reportControlParameter = PropertyUtil.getConfigValue("LOGFILE_CONTROL");
	}
	/*-----------------------------------------------------------------------
	 * @method	: readContent
	 * @note	: To read the content of a file 
	 * @param	: Name of the file that needs to be read
	 *-----------------------------------------------------------------------*/
	public static String readContent(String file){
		StringBuilder content = new StringBuilder();
		// Each line is re-terminated with \n, so the result always ends in a newline when the file
		// is non-empty. A read failure is only logged, and whatever was read so far is returned.
		try (BufferedReader reader = new BufferedReader( new FileReader(file))) {
			for(String line = reader.readLine(); null != line; line = reader.readLine())
				content.append(line+ "\n");
			reader.close();
		} catch (IOException e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read file " + file, e);
		}
		return content.toString();
	}
	
	/*-----------------------------------------------------------------------
	 * @method	: writeHTMLContent
	 * @note	: Write content to a file 
	 * @param	: Name of the file to which content is to be written
	 *-----------------------------------------------------------------------*/
	public static File writeHTMLContent(String fileName, String content){
		try {
			Path reportDirectory = null;
			
			//If the user chooses the server option and the path is set, then write the html to the path set
			if (reportPathExternal != null && !StringUtils.isEmpty(reportPathExternal.trim()) && reportControlParameter != null && reportControlParameter.equalsIgnoreCase(("server"))) {
				reportDirectory = Paths.get(reportPathExternal);
			} else {
				reportDirectory = Paths.get(ReportConstants.REPORTS_HOME, "html");
			}
	
			LOGGER.fine("Path resolved before folder access  "+reportDirectory.toString());
			File directory = reportDirectory.toFile(); //creating the report folder if it is missing
			if (!directory.exists()) {
				// mkdir creates only the final directory level; if its parent is missing, the
				// following write throws IOException and the method returns null.
				directory.mkdir();
			}
			File file = Paths.get(directory.getAbsolutePath(), fileName).toFile();
	
			// FileWriter truncates any existing report of the same name.
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
				writer.write(content);
			}
			LOGGER.info("HTML Report generated and placed at "+file.getAbsolutePath());
			// The status post runs only after the HTML file is written, and its result never
			// affects the returned file.
			if (sendExecutionStatus()){
				LOGGER.info("Sent execution code successfully...");
			}
			return file;
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE,"Unable to write report file",e);
		}
		
		return null;
	}
	
	public static File writeExcelReportToFile(String fileName, XSSFWorkbook book) {
		try {
			Path reportDirectory = null;

			if (reportPathExternal != null && !StringUtils.isEmpty(reportPathExternal.trim())
					&& reportControlParameter != null && reportControlParameter.equalsIgnoreCase(("server"))) {
				reportDirectory = Paths.get(reportPathExternal, "excel");
			} else {
				reportDirectory = Paths.get(ReportConstants.REPORTS_HOME, "excel");
			}

			LOGGER.fine("Path resolved before folder access  " + reportDirectory.toString());
			// creating the excel folder if it is missing
			File directory = reportDirectory.toFile();
			if (!directory.exists()) {
				directory.mkdir();
			}
			File file = Paths.get(directory.getAbsolutePath(), fileName).toFile();
			// The workbook is written to the stream but not closed here; the caller keeps
			// ownership of it.
			try (FileOutputStream fileOutput = new FileOutputStream(file)) {
				book.write(fileOutput);
			}
			LOGGER.info("Excel Report generated and placed at " + file.getAbsolutePath());
			 return file;			
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE,"Unable to write report file",e);			
		}

		return null;
	}

	/*-----------------------------------------------------------------------
	 * @method	: sendExecutionStatus
	 * @note	: Send execution complete flag to the local queue service
	 * @return	: true when the status was posted
	 *-----------------------------------------------------------------------*/
	public static boolean sendExecutionStatus() {
		boolean status = false;
		try {
		    // Posting happens only when SEND_REAL_TIME_TEST_RESULTS is "true" in any case; any
		    // exception, including from reading that setting, lands in the catch and yields false.
		    if (PropertyUtil.getConfigValue("SEND_REAL_TIME_TEST_RESULTS").equalsIgnoreCase("true")){
		    	// This assigns RestAssured's global base URI, which affects every later
		    	// RestAssured request in the process that does not set its own.
		    	RestAssured.baseURI = "http://localhost:5000/queue/api";
		    	RequestSpecification request = RestAssured.given()
		    			.contentType("application/json");
		        JSONObject requestParams = new JSONObject();

		        requestParams.put("emailsent", 0);
		        requestParams.put("executioncomplete", 1);

		        request.body(requestParams.toJSONString());
		        Response response = request.post("/status");

		        int statusCode = response.getStatusCode();
		        LOGGER.info("The status code recieved: " + statusCode);
		        LOGGER.info(response.body().asString());

		        // True means the post returned a response, whatever status code came back.
		        status = true;
	    	}
		}

		catch (Exception ex)
		{
	        LOGGER.info("Python Service is down for Sending Execution Status - queue/api");
		}
		return status;
	}
}
