/*
 * Validates a batch of test reports in list order and stops with a ValidationException at the
 * first failing rule of the first failing report. An empty list passes with no checks, and a null
 * list throws NullPointerException when the loop starts. Each report needs execution, test, module
 * and suite identifiers, a status, environment info with an OS, a time zone and a subscription key
 * in an accepted format; start and end times are checked only when present.
 */
package com.ch.validator;

import com.ch.exception.ValidationException;
import com.ch.model.TestReport;
import com.ch.util.DateTimeUtils;
import com.ch.util.MessageFormatterUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class TestReportValidator extends Validator {
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * The exception names only the property, not which position in the list failed.
     */
    public static void validate(List<TestReport> testReportList) throws ValidationException {
        for (TestReport testReport : testReportList) {
            // These presence checks are plain null tests, unlike the StringUtils emptiness checks
            // used for the subscription key and OS.
            if (testReport.getExecutionId() == null) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("ExecutionId"));
            }
            if (testReport.getTestName() == null) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("TestName"));
            }
            if (testReport.getModuleName() == null) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("ModuleName"));
            }
            if (testReport.getSuiteName() == null) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("SuiteName"));
            }
            if (testReport.getStatus() == null) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("Status"));
            }
            if (testReport.getEnvironmentInfo() == null) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("EnvironmentInfo"));
            }
            if (testReport.getTimezone() == null) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("TimeZone"));
            }
            if (StringUtils.isEmpty(testReport.getSubscriptionKey())) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("SubscriptionKey"));
            }
            // Only a null start time skips the format check; any other value goes to
            // DateTimeUtils.isValid, and the end time below works the same way.
            if (testReport.getStartTime() != null && !DateTimeUtils.isValid(testReport.getStartTime())) {
                throw new ValidationException(MessageFormatterUtil.msgForDateProperty("StartTime", DATE_FORMAT_PATTERN));
            }
            // A present key that isValidSubscriptionKey rejects reuses the mandatory-property
            // message.
            if(!StringUtils.isEmpty(testReport.getSubscriptionKey()) && !isValidSubscriptionKey(testReport.getSubscriptionKey())) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("SubscriptionKey"));
            }
            if (testReport.getEndTime() != null && !DateTimeUtils.isValid(testReport.getEndTime())) {
                throw new ValidationException(MessageFormatterUtil.msgForDateProperty("EndTime", DATE_FORMAT_PATTERN));
            }
            if (testReport.getEnvironmentInfo() == null) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("EnvironmentInfo"));
            }
            // Relies on the environment-info null check earlier in the loop; without it getOs
            // would throw NullPointerException.
            if (StringUtils.isEmpty(testReport.getEnvironmentInfo().getOs())) {
                throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("EnvironmentInfo.OS"));
            }
        }
    }
}
