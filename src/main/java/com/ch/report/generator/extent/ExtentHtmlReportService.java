/*
 * Turns a Report model into an Extent Spark HTML file and returns that file. generateReport first
 * converts ConfigProperties into a ReportConfig held in a field, which getReportFile and
 * getAppendableCurrentDate later read, so that conversion must happen first. It then resolves the
 * output file, configures the reporter, adds system info and one Extent test per TestReport, with
 * each step becoming a log carrying status, exception and screenshot, and flushes to disk. Any
 * exception during generation is logged instead of thrown, so the returned file may be null or
 * never written.
 */
package com.ch.report.generator.extent;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;
import com.aventstack.extentreports.MediaEntityBuilder;
import com.aventstack.extentreports.Status;
import com.aventstack.extentreports.markuputils.MarkupHelper;
import com.aventstack.extentreports.model.Log;
import com.aventstack.extentreports.model.Media;
import com.aventstack.extentreports.reporter.ExtentSparkReporter;
import com.aventstack.extentreports.reporter.configuration.Theme;
import com.ch.config.ConfigProperties;
import com.ch.exception.PropertyNotFoundException;
import com.ch.model.EnvironmentInfo;
import com.ch.model.ExceptionInfo;
import com.ch.model.ExecutionReport;
import com.ch.model.MediaInfo;
import com.ch.model.Report;
import com.ch.model.StepInfo;
import com.ch.model.TestReport;
import com.ch.report.config.ReportConfig;
import com.ch.report.constants.ReportConstants;
import com.ch.report.generator.ReportGeneratorService;
import com.ch.status.TestStatus;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ExtentHtmlReportService implements ReportGeneratorService {

	private static final Logger LOGGER = Logger.getLogger(ExtentHtmlReportService.class.getName());

	/**
	 * Replaced on every generateReport call; only the most recent report's reporter is kept.
	 */
	ExtentSparkReporter htmlReporter = null;

	/**
	 * Rebuilt by convert on each generateReport call and read by the helper methods instead of
	 * being passed as a parameter.
	 */
	ReportConfig reportConfig = null;

	@Override
	public File generateReport(Report report, ConfigProperties configProperties) {
		File file = null;
		try {
			reportConfig = convert(configProperties);
			file = getReportFile(report);

			// An empty or null configured report name falls back to the file name, for example
			// "default_.html" when there is no execution report.
			if (StringUtils.isAnyEmpty(reportConfig.getReportName())) {
				reportConfig.setReportName(file.getName());
			}

			htmlReporter = new ExtentSparkReporter(file);

			ExtentReports extent = new ExtentReports();
			extent.attachReporter(htmlReporter);

			htmlReporter.config().setDocumentTitle(reportConfig.getDocumentTitle());
			htmlReporter.config().setReportName(reportConfig.getReportName());
			htmlReporter.config().setTheme(getTheme(reportConfig.getTheme()));

			// Run start and end times are copied only when an execution report exists; otherwise
			// Extent keeps its own timing.
			if (report.getExecutionReport() != null) {
				extent.getReport().setStartTime(report.getExecutionReport().getStartDateTime());
				extent.getReport().setEndTime(report.getExecutionReport().getEndDateTime());
			}

			setTest(extent, report, reportConfig);

			LOGGER.info(" Flushing Extent Report to " + file.getAbsolutePath());

			extent.flush();

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to create extent report ", e);
		}

		return file;
	}

	private Theme getTheme(String theme) {
		if (theme != null && theme.equalsIgnoreCase("DARK")) {
			return Theme.DARK;

		} else {
			return Theme.STANDARD;
		}

	}

	private File getReportFile(Report report) {

		File reportFolder = null;
		Path reportFile = null;

		// A configured file name wins; otherwise one is built from execution details, or
		// "default_.html" is used when there are none.
		if (reportConfig.getReportFileName() == null) {
			if (report.getExecutionReport() != null) {
				reportConfig.setReportFileName(buildFileName(".html", report));

			} else {
				reportConfig.setReportFileName("default_" + ".html");
			}
		}

		// convert fills the report path whenever config is non-null, so this is null only without
		// config, and the file then resolves against the working directory.
		if (null != reportConfig.getReportPath()) {

			reportFolder = Paths.get(reportConfig.getReportPath()).toFile();
			if (!reportFolder.exists()) {
				// mkdir creates only the last folder level, so the parent of the report path has
				// to exist already.
				reportFolder.mkdir();
			}

			reportFile = Paths.get(reportFolder.getPath(), reportConfig.getReportFileName());
			return reportFile.toFile();

		}

		else {
			return new File(reportConfig.getReportFileName());
		}

	}

	/**
	 * Builds "<site>_<environment>_<suite>_<browser>_<os>_<timestamp>_<executionId><extension>";
	 * null parts are appended as the text "null".
	 */
	private String buildFileName(String extension, Report report) {

		ExecutionReport executionReport = report.getExecutionReport();

		String suiteName = executionReport.getEnvironmentInfo().getSuite();

		StringBuilder nameBuilder = new StringBuilder();

		nameBuilder.append(executionReport.getSite()).append("_");

		nameBuilder.append(executionReport.getEnvironmentInfo().getEnvironment()).append("_");

		nameBuilder.append(suiteName).append("_");

		nameBuilder.append(executionReport.getEnvironmentInfo().getBrowserName()).append("_");

		nameBuilder.append(executionReport.getEnvironmentInfo().getOs()).append("_");

		String timeStr = getAppendableCurrentDate();

		nameBuilder.append(timeStr).append("_");

		nameBuilder.append(executionReport.getExecutionId());

		nameBuilder.append(extension);

		return nameBuilder.toString();
	}

	/**
	 * Formats the current time with a month abbreviation and zone name, for example year, "Jan",
	 * day, "_", hours, minutes, seconds, zone, in the configured timezone, or New York when none
	 * is set; an unknown zone id makes TimeZone fall back to GMT.
	 */
	public String getAppendableCurrentDate() {

		String format = "yyyyMMMdd_HHmmssz";
		Date date = new Date();
		DateFormat df = new SimpleDateFormat(format);

		if (reportConfig.getReportTimezone() != null) {
			df.setTimeZone(TimeZone.getTimeZone(reportConfig.getReportTimezone()));

		} else {
			df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		}

		String str = df.format(date);
		return str;

	}

	/**
	 * System info comes only from the first test report's environment, and blank values are
	 * skipped so empty rows never appear.
	 */
	private void setExtentSystemInfo(ExtentReports extent, Report report) {

		if (report.getTestReports() != null && !report.getTestReports().isEmpty()) {

			EnvironmentInfo info = report.getTestReports().get(0).getEnvironmentInfo();

			if (info != null) {

				if (StringUtils.isNotBlank(info.getSiteShortName())) {
					extent.setSystemInfo("Site Name", info.getSiteShortName());
				}

				if (StringUtils.isNotBlank(info.getSiteURL())) {
					extent.setSystemInfo("Site URL", info.getSiteURL());
				}

				if (StringUtils.isNotBlank(info.getAutReleaseVersion())) {
					extent.setSystemInfo("AUT Version", info.getAutReleaseVersion());
				}

				if (StringUtils.isNotBlank(info.getTcReleaseVersion())) {
					extent.setSystemInfo("TC Version", info.getTcReleaseVersion());
				}

				if (StringUtils.isNotBlank(info.getBrowserName())) {
					extent.setSystemInfo("Browser Name", info.getBrowserName());
				}

				if (StringUtils.isNotBlank(info.getBrowserVersion())) {
					extent.setSystemInfo("Browser Version", info.getBrowserVersion());
				}

				if (StringUtils.isNotBlank(info.getEnvironment())) {
					extent.setSystemInfo("Environment", info.getEnvironment());
				}

				if (StringUtils.isNotBlank(info.getOs())) {
					extent.setSystemInfo("OS", info.getOs());
				}

				if (StringUtils.isNotBlank(info.getOsVersion())) {
					extent.setSystemInfo("OS Version", info.getOsVersion());
				}

				if (StringUtils.isNotBlank(info.getFormFactor())) {
					extent.setSystemInfo("Form Factor", info.getFormFactor());
				}

				if (StringUtils.isNotBlank(info.getDeviceName())) {
					extent.setSystemInfo("Device Name", info.getDeviceName());
				}

			}

		}

	}

	private void setTest(ExtentReports extent, Report report, ReportConfig reportConfig)
			throws PropertyNotFoundException {

		if (report.getTestReports() != null && !report.getTestReports().isEmpty()) {

			setExtentSystemInfo(extent, report);

			for (TestReport test : report.getTestReports()) {

				// In error-only mode every test whose status is not PASS is kept, so FAIL, ERROR,
				// SKIP, WARNING and INFO tests all still appear.
				if (reportConfig != null && reportConfig.isGenerateErrorReportOnly()) {

					if (!test.getStatus().equals(TestStatus.PASS)) {
						generateExtentReport(extent, test);

					}

				} else {
					generateExtentReport(extent, test);

				}

			}

		}

	}

	/**
	 * Creates the Extent test, adds a metadata list when there is any, copies times and mapped
	 * status, logs each step, then appends a closing summary log.
	 */
	private void generateExtentReport(ExtentReports extent, TestReport test) {

		ExtentTest extentTest = extent.createTest(test.getTestName(), test.getTestDescription());

		Map<Object, Object> info = new HashMap<Object, Object>();

		generateAdditionalInfo(test, info);

		if (!info.isEmpty()) {
			extentTest.info(MarkupHelper.createUnorderedList(info).getMarkup());

		}

		extentTest.getModel().setStartTime(test.getStartDateTime());
		extentTest.getModel().setEndTime(test.getEndDateTime());

		extentTest.getModel().setStatus(getExtentTestStatus(test.getStatus()));

		logSteps(test.getSteps(), extentTest);

		String statusStrtoPrint = "failed";

		// The status read back from the Extent test decides the wording, so anything other than
		// PASS, including SKIP or WARNING, prints "failed".
		if (extentTest.getStatus() == Status.PASS) {
			statusStrtoPrint = "passed";

		}

		Object[] params = { test.getTestName(), statusStrtoPrint };
		String message = MessageFormat.format("The test {0}  {1}", params);

		// The summary log carries the test-level exception and attachment, separate from those on
		// individual steps.
		Log log = buildExtentLog(getExtentTestStatus(test.getStatus()), message, test.getExceptionInfo(),
				test.getAttachment());

		extentTest.getModel().addLog(log);

	}

	/**
	 * Collects only non-blank suite, module, groups and priority; groups are rendered like
	 * "[smoke, regression]".
	 */
	private void generateAdditionalInfo(TestReport test, Map<Object, Object> info) {

		log(test.getSuiteName(), "Suite name ", info);
		log(test.getModuleName(), "Test belong to module ", info);

		if (test.getTestGroups() != null && test.getTestGroups().length > 0) {
			log(Arrays.toString(test.getTestGroups()), "Test belong to groups ", info);
		}

		log(test.getPriority(), "Test has priority ", info);

	}

	private void log(String value, String key, Map<Object, Object> info) {

		if (StringUtils.isNotBlank(value)) {
			info.put(key, value);

		}

	}

	/**
	 * ERROR and FAIL both become FAIL; a null or unmatched status falls back to INFO.
	 */
	private Status getExtentTestStatus(TestStatus status) {

		Status extentStatus = Status.INFO;

		if (status == TestStatus.ERROR) {
			extentStatus = Status.FAIL;

		} else if (status == TestStatus.FAIL) {
			extentStatus = Status.FAIL;

		} else if (status == TestStatus.INFO) {
			extentStatus = Status.INFO;

		} else if (status == TestStatus.PASS) {
			extentStatus = Status.PASS;

		} else if (status == TestStatus.SKIP) {
			extentStatus = Status.SKIP;

		} else if (status == TestStatus.WARNING) {
			extentStatus = Status.WARNING;

		}

		return extentStatus;
	}

	private void logSteps(List<StepInfo> stepInfoList, ExtentTest extentTest) {

		if ((stepInfoList != null) && (stepInfoList.size() > 0)) {

			for (StepInfo step : stepInfoList) {

				// The joining space means an empty name and null description give " ", which is
				// blank and skipped, while a null name still yields "null ".
				String details = step.getStepName() + " "
						+ ((step.getStepDescription() != null) ? step.getStepDescription() : "");

				if (StringUtils.isNoneBlank(details)) {
					Log stepLog = buildExtentLog(getExtentTestStatus(step.getStepStatus()), details,
							step.getStepException(), step.getStepMedia());

					extentTest.getModel().addLog(stepLog);
				}

			}

		}

	}

	/**
	 * Builds one log entry; blank details, empty exception info or missing screenshot data are
	 * left off rather than added empty.
	 */
	private Log buildExtentLog(Status status, String details, ExceptionInfo chExceptionInfo, MediaInfo mediaInfo) {

		Log log = Log.builder().status(status).build();

		if (StringUtils.isNoneBlank(details)) {
			log.setDetails(details);

		}

		com.aventstack.extentreports.model.ExceptionInfo extentExceptionInfo = buildExtentExceptionInfo(
				chExceptionInfo);

		if (extentExceptionInfo != null) {
			log.setException(extentExceptionInfo);
		}

		Media media = buildExtentMedia(mediaInfo);
		if (media != null) {
			log.addMedia(media);

		}

		return log;

	}

	private Media buildExtentMedia(MediaInfo mediaInfo) {

		Media media = null;

		// A screenshot is attached only when base64 data is present and is embedded inline rather
		// than linked to a file.
		if (mediaInfo != null && StringUtils.isNotEmpty(mediaInfo.getBase64())) {
			media = MediaEntityBuilder.createScreenCaptureFromBase64String(mediaInfo.getBase64()).build();

		}

		return media;

	}

	private com.aventstack.extentreports.model.ExceptionInfo buildExtentExceptionInfo(
			ExceptionInfo chExceptionInfo) {

		com.aventstack.extentreports.model.ExceptionInfo extentExceptionInfo = null;

		// Exception info is built when either the message or the stack trace is non-empty, so a
		// trace without a message still appears.
		if (chExceptionInfo != null && (StringUtils.isNotEmpty(chExceptionInfo.getExceptionMessage())
				|| StringUtils.isNotEmpty(chExceptionInfo.getStackTrace()))) {

			extentExceptionInfo = new com.aventstack.extentreports.model.ExceptionInfo(null,
					chExceptionInfo.getExceptionMessage(), chExceptionInfo.getStackTrace());

		}

		return extentExceptionInfo;

	}

	/**
	 * With null config the returned ReportConfig keeps its own defaults, and none of the fallbacks
	 * below are applied.
	 */
	private ReportConfig convert(ConfigProperties config) {

		ReportConfig reportConfig = new ReportConfig();

		if (config != null) {

			reportConfig.setTheme(getProperty(config, ReportConstants.THEME, "STANDARD"));

			reportConfig.setDocumentTitle(getProperty(config, ReportConstants.DOCUMENT_TITLE, "Test Report"));

			reportConfig.setGenerateErrorReportOnly(
					Boolean.parseBoolean(getProperty(config, ReportConstants.GENERATE_ERRORREPORT_ONLY, "FALSE")));

			reportConfig.setReportFileName(getProperty(config, ReportConstants.EXTENT_REPORT_FILE_NAME, null));

			reportConfig.setReportPath(getExtentReportPath(config));

			reportConfig.setReportName(getProperty(config, ReportConstants.EXTENT_REPORT_NAME, null));

			reportConfig.setReportTimezone(getProperty(config, ReportConstants.REPORT_TIMEZONE, "America/New_York"));
		}

		return reportConfig;

	}

	private String getExtentReportPath(ConfigProperties config) {

		String reportPathExternal = getProperty(config, ReportConstants.REPORT_PATH_EXTERNAL, null);
		String reportControlParameter = getProperty(config, ReportConstants.LOGFILE_CONTROL, null);

		// The external folder is used only when it is non-blank and the log-file control is
		// "server" in any case; both branches append the Extent subdirectory and return an
		// absolute path.
		if (reportPathExternal != null && !StringUtils.isEmpty(reportPathExternal.trim())
				&& reportControlParameter != null && (reportControlParameter.equalsIgnoreCase("server"))) {
			return Paths.get(reportPathExternal, ReportConstants.EXTENT_REPORT_DIRECTORY).toFile().getAbsolutePath();
		} else {
			return Paths.get(ReportConstants.REPORTS_HOME, ReportConstants.EXTENT_REPORT_DIRECTORY).toFile()
					.getAbsolutePath();
		}

	}

	/**
	 * An empty or missing value returns the default; a PropertyNotFoundException is logged as a
	 * warning instead of propagating.
	 */
	private String getProperty(ConfigProperties config, String propertyName, String defaultValue) {

		String returnValue = defaultValue;

		try {
			if(StringUtils.isNotEmpty(config.getProperty(propertyName))){
				returnValue = config.getProperty(propertyName);
				
			}
			
		} catch (PropertyNotFoundException e) {
			Object[] params = { propertyName, defaultValue };
			String message = MessageFormat.format("Property {0} not found using default value {1}", params);
			LOGGER.warning(message);
		}

		return returnValue;
	}

}
