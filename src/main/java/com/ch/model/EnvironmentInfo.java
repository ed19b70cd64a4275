/*
 * Holds the environment a run executes in as plain serializable fields. Each field is set and read
 * on its own, with no validation, no defaults and no links between fields, so anything never set
 * stays null.
 */
package com.ch.model;

import java.io.Serializable;

/**
 * Environment a run executes in: browser, OS, device, site and versions
 */
public class EnvironmentInfo implements Serializable {

	/**
	 * Fixed at 1, so Java serialization treats instances written before and after a change to the
	 * fields as the same class version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each of these strings is independent and starts as null. Nothing here checks that, for
	 * example, the version fields are filled when their name fields are.
	 */
	private String os;
	private String osVersion;
	private String browserName;
	private String browserVersion;
	private String deviceName;
	private String formFactor;
	private String integration;
	private String environment;
	private String suite;
	private String group;
	private String siteShortName;
	/**
	 * Stored as given; the class does not parse the text or check that it is a URL.
	 */
	private String siteURL;
	private String autReleaseVersion;
	private String tcReleaseVersion;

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

	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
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

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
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

	public String getSiteShortName() {
		return siteShortName;
	}

	public void setSiteShortName(String siteShortName) {
		this.siteShortName = siteShortName;
	}

	public String getSiteURL() {
		return siteURL;
	}

	public void setSiteURL(String siteURL) {
		this.siteURL = siteURL;
	}

	public String getAutReleaseVersion() {
		return autReleaseVersion;
	}

	public void setAutReleaseVersion(String autReleaseVersion) {
		this.autReleaseVersion = autReleaseVersion;
	}

	/**
	 * Returns null until the setter has run, like every getter in this class.
	 */
	public String getTcReleaseVersion() {
		return tcReleaseVersion;
	}

	public void setTcReleaseVersion(String tcReleaseVersion) {
		this.tcReleaseVersion = tcReleaseVersion;
	}
}
