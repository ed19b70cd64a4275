/*
 * Builds a TestReport from one TestCaseDetail and the run-wide RunConfig. convertToTestReport
 * copies the case's name, result, timing, error text, group, optional image and at most one
 * description step into the report. It then attaches an EnvironmentInfo that getEnviromentInfo
 * fills field by field from the RunConfig. Neither method keeps state between calls.
 */
package com.ch.utils;

import com.ch.config.RunConfig;
import com.ch.exception.ValidationException;
import com.ch.export.service.ExportService;
import com.ch.model.EnvironmentInfo;
import com.ch.model.ExceptionInfo;
import com.ch.model.MediaInfo;
import com.ch.model.TestReport;
import com.ch.reports.TestCaseDetail;
import com.ch.status.TestStatus;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class ConverterUtil {

    private static final Logger LOGGER = Logger.getLogger(ExportService.class.getName());

    /**
     * Throws NullPointerException if the case's test result is null, because it is lowercased
     * before the TestStatus lookup.
     */
    public static TestReport convertToTestReport(TestCaseDetail testCaseObj, RunConfig runConfig)
            throws Exception {
        TestReport testReport = new TestReport(testCaseObj.getTestcasename(), testCaseObj.getExecutionId());
        EnvironmentInfo environmentInfo = getEnviromentInfo(runConfig);

        // If MediaInfo rejects the image with ValidationException, the error is logged and the
        // image skipped, so the report is still returned without an attachment.
        if (testCaseObj.getImagestring() != null) {
            try {
                MediaInfo mediaInfo = new MediaInfo(testCaseObj.getImagestring());

                testReport.setAttachment(mediaInfo);
            } catch (ValidationException e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);

                LOGGER.warning(" Media cannot be attached as image is not base64 encoded string" + e.getMessage());
            }
        }

        ExceptionInfo exceptionInfo = new ExceptionInfo();

        // The exception info is attached even for a passing case, whose trace and message may then
        // be null.
        exceptionInfo.setStackTrace(testCaseObj.getTrace());
        exceptionInfo.setExceptionMessage(testCaseObj.getExceptionmessage());

        if (testCaseObj.getGroupName() != null) {
            // The single group name is wrapped in a one-element array; with no group, the report's
            // groups are left unset.
            String[] grp = { testCaseObj.getGroupName() };

            testReport.setTestGroups(grp);
        }

        testReport.setPriority(testCaseObj.getPriority());
        testReport.setModuleName(testCaseObj.getModuleName());
        testReport.setSuiteName(testCaseObj.getTestsuitename());
        // Status must be set before the step below is created, because that step copies it through
        // getStatus.
        testReport.setStatus(TestStatus.get(testCaseObj.getTestResult().toLowerCase()));
        testReport.setTestName(testCaseObj.getTestcasename());

        // A start or end time of zero or less falls back to the moment of conversion; for example,
        // an end time of 0 becomes new Date() at this point.
        if (testCaseObj.getTestcaseStartTime() > 0) {
            testReport.setStartDateTime(new Date(testCaseObj.getTestcaseStartTime()));
        } else {
            testReport.setStartDateTime(new Date());
        }

        if (testCaseObj.getTestcaseEndTime() > 0) {
            testReport.setEndDateTime(new Date(testCaseObj.getTestcaseEndTime()));
        } else {
            testReport.setEndDateTime(new Date());
        }

        testReport.setEnvironmentInfo(environmentInfo);

        testReport.setExceptionInfo(exceptionInfo);

        // At most one step is added: a non-blank comment wins over the actual result, and if both
        // are blank no step is created.
        if (StringUtils.isNotBlank(testCaseObj.getComment())) {
            testReport.createStepInfo("comment", testReport.getStatus()).setStepDescription(testCaseObj.getComment());
        } else if (StringUtils.isNotBlank(testCaseObj.getActualresult())) {
            testReport.createStepInfo("actualresult", testReport.getStatus())
                    .setStepDescription(testCaseObj.getActualresult());
        }

        testReport.setSubscriptionKey(runConfig.getSubscriptionKey());

        return testReport;
    }

    /**
     * Copies fourteen RunConfig fields one-to-one into a new EnvironmentInfo with no checks or
     * defaults, so null values pass through unchanged.
     */
    public static EnvironmentInfo getEnviromentInfo(RunConfig runConfig) {
        EnvironmentInfo environmentInfo = new EnvironmentInfo();

        environmentInfo.setOs(runConfig.getOs());
        environmentInfo.setBrowserName(runConfig.getBrowser());
        environmentInfo.setSuite(runConfig.getSuite());
        environmentInfo.setEnvironment(runConfig.getEnvironment());
        environmentInfo.setFormFactor(runConfig.getFormFactor());
        environmentInfo.setDeviceName(runConfig.getDevice());
        environmentInfo.setGroup(runConfig.getGroup());
        environmentInfo.setAutReleaseVersion(runConfig.getAutVersion());
        environmentInfo.setOsVersion(runConfig.getOsVersion());
        environmentInfo.setSiteShortName(runConfig.getSiteName());
        environmentInfo.setSiteURL(runConfig.getAutURL());
        environmentInfo.setTcReleaseVersion(runConfig.getTcVersion());
        environmentInfo.setBrowserVersion(runConfig.getBrowserVersion());
        environmentInfo.setIntegration(runConfig.getIntegration());

        return environmentInfo;
    }
}
