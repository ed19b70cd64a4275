/*
 * Holds the Extent HTML report settings as plain fields set through setters. No field is validated
 * or defaulted, so strings stay null and the flag stays false until set.
 */
package com.ch.report.config;

/**
 * Settings of the Extent HTML report
 */
public class ReportConfig {

	private String theme;
	private String documentTitle;
	/**
	 * Defaults to false when never set; its getter uses the boolean "is" form.
	 */
	private boolean generateErrorReportOnly;
	private String reportFileName;
	private String reportPath;
	private String reportName;
	/**
	 * Stored as free text; the class does not check that it names a real time zone.
	 */
	private String reportTimezone;

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDocumentTitle() {
		return documentTitle;
	}

	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}

	public boolean isGenerateErrorReportOnly() {
		return generateErrorReportOnly;
	}

	public void setGenerateErrorReportOnly(boolean generateErrorReportOnly) {
		this.generateErrorReportOnly = generateErrorReportOnly;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getReportPath() {
		return reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportTimezone() {
		return reportTimezone;
	}

	public void setReportTimezone(String reportTimezone) {
		this.reportTimezone = reportTimezone;
	}
}
