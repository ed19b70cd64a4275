/*
 * Posts a single test's result as JSON to an HTTP endpoint while tests run, but only when the
 * SEND_REAL_TIME_TEST_RESULTS setting is "true". Host, port and path come from configuration. If
 * any argument is null or blank, a fallback error record is sent instead. Failures are logged, not
 * rethrown.
 */
package com.ch.report.utils;

import com.ch.utils.PropertyUtil;

import io.restassured.RestAssured;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class PostRealTimeTestResults {
	
	private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	
	public static void sendRealTimeResults(String exeId, String testName, String testStatus){
		
		try{
		
		// Only the value "true", in any letter case, turns sending on.
		if (PropertyUtil.getConfigValue("SEND_REAL_TIME_TEST_RESULTS").equalsIgnoreCase("true")){
			
		String hostName = PropertyUtil.getConfigValue("REAL_TIME_RESULT_API_HOST_NAME").trim();
		String hostPort = PropertyUtil.getConfigValue("REAL_TIME_RESULT_API_HOST_PORT").trim();
		String realTimeResultsURI = PropertyUtil.getConfigValue("REAL_TIME_RESULT_API_END_POINT_URI").trim();
			
		RestAssured.baseURI = "http://"+hostName+":"+hostPort+realTimeResultsURI;
		RequestSpecification request = RestAssured.given()
				.contentType("application/json");
		
        JSONObject requestParams = new JSONObject();
        
        if (exeId != null && !exeId.trim().isEmpty() && testName != null && !testName.trim().isEmpty() 
        		&& testStatus != null && !testStatus.trim().isEmpty()) {
        	
        	requestParams.put("executionid", exeId);
        	requestParams.put("testname", testName);
        	requestParams.put("teststatus", testStatus);
        	
        } else {
        	
        	// The fallback record always has status "error" and a fixed execution id, and it keeps
        	// the test name when that name is not blank.
        	requestParams.put("executionid", "1002");
        	
        	if (testName != null && !testName.trim().isEmpty())
        		{requestParams.put("testname", testName);}
        	else
        		{requestParams.put("testname", "test_name_error_back_end");}
        		
        	requestParams.put("teststatus", "error");
        	
        }
        
        request.body(requestParams.toJSONString());
        Response response = request.post();
       
        // The status code is only logged; a non-success response is not treated as a failure.
        LOGGER.info("Real time test results status code: " + response.getStatusCode());
        
		} else {
			
			LOGGER.info("User opted for not to send real time test results");
		}
		
		} catch (Exception e){
			LOGGER.log(Level.SEVERE, "Error in PostRealTimeTestResults.sendRealTimeResults", e);
		}
        
	}

}
