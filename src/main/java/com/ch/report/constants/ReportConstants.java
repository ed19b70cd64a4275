/*
 * Holds static string keys for report options and the home directories for tests, resources and
 * reports.
 */
package com.ch.report.constants;

public class ReportConstants {

	public static final String DOCUMENT_TITLE = "DOCUMENT_TITLE";

	public static final String THEME = "THEME";

	public static final String EXTENT_REPORT_FILE_NAME = "EXTENT_REPORT_FILE_NAME";

	public static final String IS_EXTENT_REPORT_ENABLED = "IS_EXTENT_REPORT_ENABLED";

	public static final String GENERATE_ERRORREPORT_ONLY = "GENERATE_ERRORREPORT_ONLY";

	public static final String EXTENT_REPORT_NAME = "EXTENT_REPORT_NAME";

	public static final String REPORT_PATH_EXTERNAL = "REPORT_PATH_EXTERNAL";

	public static final String LOGFILE_CONTROL = "LOGFILE_CONTROL";

	public static final String EXTENT_REPORT_DIRECTORY = "extent";

	/**
	 * Read once at class load from the test.home system property, defaulting to the current
	 * directory; it must end with a separator because the paths below are joined by plain
	 * concatenation.
	 */
	public static final String TEST_HOME = System.getProperty("test.home","./");

	public static final String RESOURCES_HOME = TEST_HOME + "resources/";
	
	public static final String REPORTS_HOME = TEST_HOME + "reports/";
	
	public static final String REPORT_TIMEZONE = "REPORT_TIMEZONE";
	


}
