/*
 * Checks one execution report and throws ValidationException at the first rule it breaks, so only
 * one message is reported. Required identifiers and status come first, then the optional start and
 * end timestamps, the time zone, the subscription-key format through the inherited
 * isValidSubscriptionKey, and last the environment info and its OS.
 */
package com.ch.validator;

import com.ch.exception.ValidationException;
import com.ch.model.ExecutionReport;
import com.ch.util.DateTimeUtils;
import com.ch.util.MessageFormatterUtil;

import org.apache.commons.lang3.StringUtils;

public final class ExecutionReportValidator extends Validator {
    /**
     * Only inserted into the date error messages; DateTimeUtils.isValid does the actual format
     * check.
     */
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * A null execution fails with NullPointerException on the first getter, not
     * ValidationException.
     */
    public static void validate(ExecutionReport execution) throws ValidationException {
        if (StringUtils.isEmpty(execution.getExecutionId())) {
            throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("ExecutionId"));
        }
        if (StringUtils.isEmpty(execution.getSubscriptionKey())) {
            throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("SubscriptionKey"));
        }
        if (StringUtils.isEmpty(execution.getSite())) {
            throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("Site"));
        }
        if (execution.getStatus() == null) {
            throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("Status"));
        }
        // Start and end times are optional, so null or empty values skip the format check.
        if (StringUtils.isNotEmpty(execution.getExecutionStartTime()) && !DateTimeUtils.isValid(execution.getExecutionStartTime())) {
            throw new ValidationException(MessageFormatterUtil.msgForDateProperty("ExecutionStartTime", DATE_FORMAT_PATTERN));
        }
        if (StringUtils.isNotEmpty(execution.getExecutionEndTime()) && !DateTimeUtils.isValid(execution.getExecutionEndTime())) {
            throw new ValidationException(MessageFormatterUtil.msgForDateProperty("ExecutionEndTime", DATE_FORMAT_PATTERN));
        }
        if (execution.getTimezone() == null) {
            throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("TimeZone"));
        }
        // A present key that isValidSubscriptionKey rejects gets the same mandatory-property
        // message as a missing key.
        if(!StringUtils.isEmpty(execution.getSubscriptionKey()) && !isValidSubscriptionKey(execution.getSubscriptionKey())) {
            throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("SubscriptionKey"));
        }
        if (execution.getEnvironmentInfo() == null) {
            throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("EnvironmentInfo"));
        }
        // This relies on the null check above running first; swapping the two would throw
        // NullPointerException instead.
        if (StringUtils.isEmpty(execution.getEnvironmentInfo().getOs())) {
            throw new ValidationException(MessageFormatterUtil.msgForManadatoryProperty("EnvironmentInfo.OS"));
        }
    }
}
