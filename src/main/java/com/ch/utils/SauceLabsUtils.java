/*
 * Reports test names and results to Sauce Labs for the session of the driver returned by
 * DriverFactory.getDriver(). It does this either through a SauceREST client, whose credentials are
 * parsed from the remote driver URL, or through "sauce:" commands sent with the driver's
 * JavascriptExecutor. The updating methods log any failure and rethrow it as FrameworkException.
 */
package com.ch.utils;

import com.ch.config.RunConfig;
import com.ch.reports.FrameworkException;
import com.saucelabs.saucerest.SauceREST;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;

public class SauceLabsUtils {

  private static final Logger LOGGER = Logger.getLogger(SauceLabsUtils.class.getName());

  public static void updateSauceLab(RunConfig config, String testName, String testStatus, SessionId sessionId) throws FrameworkException {

    try {
      // The job ID comes from the current driver's session, so that driver must be a
      // RemoteWebDriver; otherwise the cast fails and surfaces as FrameworkException.
      String jobID = ((RemoteWebDriver) DriverFactory.getDriver()).getSessionId().toString();

      // tokens[0] is the user and tokens[1] the access key.
      String[] tokens = getUserAndAccessKey(config.getRemoteDriverURL());
      SauceREST client = new SauceREST(tokens[0], tokens[1]);

      Map<String, Object> sauceJob = new HashMap<String, Object>();

      sauceJob.put("name", testName);

      // Any status other than "pass", ignoring case, marks the job failed; a null status throws
      // inside the try and is rethrown.
      if (testStatus.equalsIgnoreCase("pass")) {
        client.jobPassed(jobID);
      }
      else {
        client.jobFailed(jobID);
      }

      client.updateJobInfo(jobID, sauceJob);
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "API error from saucelabs", e);

      throw new FrameworkException(e);
    }
  }

  public static JavascriptExecutor getJavaScriptExecutor() {
    WebDriver driver = DriverFactory.getDriver();

    JavascriptExecutor jse = (JavascriptExecutor) driver;

    return jse;
  }

  public static void setTestName(String name) throws FrameworkException {

    try {
      JavascriptExecutor jse = getJavaScriptExecutor();

      // A null name is skipped without any call or error.
      if (name != null) {
        jse.executeScript("sauce:job-name=" + name);
      }
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Not able to update test name on saucelabs", e);

      throw new FrameworkException(e);
    }
  }

  public static void updateTestStatus(String status, String reason) throws FrameworkException {

    try {
      JavascriptExecutor jse = getJavaScriptExecutor();

      // The reason is sent as context only when a status is given.
      if (status != null) {
        jse.executeScript("sauce:job-result=" + status);
        jse.executeScript("sauce:context=" + reason);
      }
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Not able to update test status on saucelabs", e);

      throw new FrameworkException(e);
    }
  }

  public static String[] getUserAndAccessKey(String remoteURL) {
    String[] userAndAccessKey = null;
    if (remoteURL != null) {
      int beginIndex = remoteURL.indexOf("://");
      // skip the scheme, if any, so only "user:accessKey" remains
      if (beginIndex >= 0) {
        beginIndex += "://".length();
      } else {
        beginIndex = 0;
      }
      int endIndex = remoteURL.lastIndexOf("@");
      String userAndAccessKeyStr = remoteURL.substring(beginIndex, endIndex);

      LOGGER.fine("userAndAccessKey parsed from remote URL");
      userAndAccessKey = userAndAccessKeyStr.split(":");
    }
    // Stays null when remoteURL is null.
    return userAndAccessKey;
  }

}
