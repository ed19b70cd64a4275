package com.ch.utils;

import com.ch.config.RunConfig;
import com.ch.reports.FrameworkException;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.SessionId;

/**
 * BrowserStackUtils class contains all the BrowserStack related methods
 * 
 *
 */
public class BrowserStackUtils {

	private static final Logger LOGGER = Logger.getLogger(BrowserStackUtils.class.getName());

	/**
	 * updateBrowserStack method with input params and update test results on browser stack
	 * 
	 * @param config
	 *            runconfig with run details..
	 * @param restData
	 *            Data use for updating status on browserstack
	 * @param sessionId
	 *            session id use for updating status on browserstack
	 * @throws FrameworkException
	 */
	public static void updateBrowserStack(RunConfig config, String restData, SessionId sessionId) throws FrameworkException {

		try {
			// Browser Stack API endpoint
			String bsURL = "https://api.browserstack.com/automate/sessions/" + sessionId + ".json";

			String userAndAccessKey = getUserAndAccessKey(config.getRemoteDriverURL());

			String encodedString = Base64.getEncoder().encodeToString(userAndAccessKey.getBytes("UTF-8"));
			String basicAuth = "Basic " + encodedString;

			// (URL or String) which indicates the resource that you want to
			// connect
			URL url = new URL(bsURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// "application/json" if your body section is in JSON format
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT"); // we will specify the request method as
											// put
			conn.setRequestProperty("Authorization", basicAuth);

			// sending HTTP request to the server
			try (OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream())) {
				// restData is sent as given, so it must already be JSON. It is written in the
				// platform default charset.
				out.write(restData);
			}

			// reading the server response
			new InputStreamReader(conn.getInputStream()).close();
			conn.disconnect();

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "API error from browserstack", e);
			throw new FrameworkException(e);
		}
	}

	/**
	 * getJavaScriptExecutor method with return jse object
	 * 
	 * 
	 */

	public static JavascriptExecutor getJavaScriptExecutor() {
		WebDriver driver = DriverFactory.getDriver();
		// The cast throws ClassCastException if the current driver does not implement
		// JavascriptExecutor.
		JavascriptExecutor jse = (JavascriptExecutor) driver;
		return jse;
	}

	/**
	 * setTestName method with input params and set test name on browser stack
	 * 
	 * @param name
	 *            parameter to pass the name to the api
	 * @throws FrameworkException
	 */
	public static void setTestName(String name) throws FrameworkException {
		try {
			JavascriptExecutor jse = getJavaScriptExecutor();
			// A null name skips the call without error. The name is JSON-escaped so quotes cannot
			// break the executor payload.
			if (name != null) {
				jse.executeScript(
						"browserstack_executor: {\"action\": \"setSessionName\", \"arguments\": {\"name\":\"" + StringEscapeUtils.escapeJson(name) + "\" }}");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Not able to update test name on browserstack", e);
			throw new FrameworkException(e);
		}
	}

	/**
	 * updateTestStatus method with input params and Update test status on browser stack
	 * 
	 * @param status
	 *            parameter to pass the status to the api
	 * @param reason
	 *            reason for the status
	 * @throws FrameworkException
	 */
	public static void updateTestStatus(String status, String reason) throws FrameworkException {
		try {
			JavascriptExecutor jse = getJavaScriptExecutor();
			// A null status skips the call. Status and reason are both JSON-escaped before being
			// placed in the payload.
			if (status != null) {
				jse.executeScript("browserstack_executor: {\"action\": \"setSessionStatus\", \"arguments\": " + "{\"status\": \""
						+ StringEscapeUtils.escapeJson(status) + "\", \"reason\": \"" + StringEscapeUtils.escapeJson(reason) + "\"}}");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Not able to update test status on browserstack", e);
			throw new FrameworkException(e);
		}
	}

	/**
	 * getUserAndAccessKey method with input params and return the user:key part of the remote URL
	 * 
	 * @param remoteURL
	 *            the URL of the Remote driver
	 */
	public static String getUserAndAccessKey(String remoteURL) {
		// get user:name to use for encode string
		String userAndAccessKey = null;
		// A null URL returns null. Without "://" the text starts at index 0.
		if (remoteURL != null) {
			// find starting index, right after the scheme
			int beginIndex = remoteURL.indexOf("://");
			if (beginIndex >= 0) {
				beginIndex += "://".length();
			} else {
				beginIndex = 0;
			}

			// find ending index
			int endIndex = remoteURL.lastIndexOf("@");

			// extract user: name from the given string
			userAndAccessKey = remoteURL.substring(beginIndex, endIndex);
			LOGGER.fine("userAndAccessKey extracted from remote URL");
		}
		return userAndAccessKey;
	}

}
