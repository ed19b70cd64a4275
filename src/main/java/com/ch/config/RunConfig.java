/*
 * Holds the parameters of one test run in mutable fields filled through setters, then builds its
 * Selenium capabilities. init picks a builder by the integration name and passes this whole object
 * to it, so every field that builder reads must be set before init runs. getCapabilities returns
 * null until init or setCapabilities has been called.
 */
package com.ch.config;

import com.ch.capabilties.BrowserStackCapabilitiesBuilder;
import com.ch.capabilties.ChCloudCapabilitiesBuilder;
import com.ch.capabilties.LocalCapabilitiesBuilder;
import com.ch.capabilties.SauceLabsCapabilitiesBuilder;

import org.openqa.selenium.MutableCapabilities;

/**
 * Parameters of one run, and the capabilities built from them
 */
public class RunConfig {

	private String environment;
	private String formFactor;
	private String integration;
	private String suite;
	private String group;
	private String os;
	private String osVersion;
	private String browser;
	private String browserVersion;
	private String autVersion;
	private String autURL;
	private String device;
	private String executionId;
	private String projectName;
	private String siteName;
	private String tcVersion;
	private String subscriptionKey;
	/**
	 * Stays 0 when never set; the setter takes any int, including negatives.
	 */
	private int totalTestsToRun;
	private String remoteDriverURL;
	/**
	 * Written by init and by setCapabilities; whichever of the two runs last decides the value.
	 */
	private MutableCapabilities capabilities;

	/**
	 * Builds the capabilities with the builder of the run's integration
	 */
	public void init() {
		// Matching ignores case, so "BrowserStack" and "BROWSERSTACK" both pick the BrowserStack
		// builder. A null, empty or unmatched name such as "grid" falls through to the local
		// builder instead of failing.
		if ("browserstack".equalsIgnoreCase(integration)) {
			capabilities = BrowserStackCapabilitiesBuilder.getCapabilities(this);
		} else if ("chcloud".equalsIgnoreCase(integration)) {
			capabilities = ChCloudCapabilitiesBuilder.getCapabilities(this);
		} else if ("saucelabs".equalsIgnoreCase(integration)) {
			capabilities = SauceLabsCapabilitiesBuilder.getCapabilities(this);
		} else {
			// Reached for every integration other than the three named above, so a misspelt name
			// silently gives local capabilities.
			capabilities = LocalCapabilitiesBuilder.getCapabilities(this);
		}
	}

	@Override
	public String toString() {
		// Only the run parameters are printed; subscriptionKey, remoteDriverURL and capabilities
		// do not appear in this string.
		return "RunConfig [environment=" + environment + ", formFactor=" + formFactor + ", integration=" + integration
				+ ", suite=" + suite + ", group=" + group + ", os=" + os + ", osVersion=" + osVersion + ", browser="
				+ browser + ", browserVersion=" + browserVersion + ", autVersion=" + autVersion + ", autURL=" + autURL
				+ ", device=" + device + ", executionId=" + executionId + ", projectName=" + projectName
				+ ", siteName=" + siteName + ", tcVersion=" + tcVersion + ", totalTestsToRun=" + totalTestsToRun + "]";
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getFormFactor() {
		return formFactor;
	}

	public void setFormFactor(String formFactor) {
		this.formFactor = formFactor;
	}

	public String getIntegration() {
		return integration;
	}

	public void setIntegration(String integration) {
		this.integration = integration;
	}

	public String getSuite() {
		return suite;
	}

	public void setSuite(String suite) {
		this.suite = suite;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public String getAutVersion() {
		return autVersion;
	}

	public void setAutVersion(String autVersion) {
		this.autVersion = autVersion;
	}

	public String getAutURL() {
		return autURL;
	}

	public void setAutURL(String autURL) {
		this.autURL = autURL;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getTcVersion() {
		return tcVersion;
	}

	public void setTcVersion(String tcVersion) {
		this.tcVersion = tcVersion;
	}

	public String getSubscriptionKey() {
		return subscriptionKey;
	}

	public void setSubscriptionKey(String subscriptionKey) {
		this.subscriptionKey = subscriptionKey;
	}

	/**
	 * The value is returned as stored; the class does not relate it to any other field.
	 */
	public int getTotalTestsToRun() {
		return totalTestsToRun;
	}

	public void setTotalTestsToRun(int totalTestsToRun) {
		this.totalTestsToRun = totalTestsToRun;
	}

	public String getRemoteDriverURL() {
		return remoteDriverURL;
	}

	public void setRemoteDriverURL(String remoteDriverURL) {
		this.remoteDriverURL = remoteDriverURL;
	}

	public MutableCapabilities getCapabilities() {
		return capabilities;
	}

	/**
	 * Replaces whatever init built; a later call to init overwrites this value again.
	 */
	public void setCapabilities(MutableCapabilities capabilities) {
		this.capabilities = capabilities;
	}
}
