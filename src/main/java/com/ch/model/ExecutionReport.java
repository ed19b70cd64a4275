/*
 * Tracks one execution run. Construction stamps the start time and sets STARTED. Completing the
 * run, through setStatus(COMPLETED) or setEndDateTime, stamps the end time, forces COMPLETED and
 * derives the elapsed time. Each Date setter also writes a UTC string through DateTimeUtils, and
 * the getters expose those strings together with project, site, user and environment details. The
 * metadata and additional-info maps are synchronized and are only merged into, never replaced.
 */
package com.ch.model;

import com.ch.status.ExecutionStatus;
import com.ch.util.DateTimeUtils;

import java.beans.Transient;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExecutionReport extends BaseEntity implements Serializable, MetaDataInfo, AdditionalInfo {
	private static final long serialVersionUID = 4920957033021684153L;
	private String executionStartTime;
	private String executionEndTime;
	private String totalExecutionTime;
	private ExecutionStatus status; // enum
	private String project;
	private String site;
	private String subscriptionKey;
	private String user;
	private String email;
	private String scheduledDateTime;
	private String triggeredDateTime;
	private int expectedTestCounts;
	private EnvironmentInfo environmentInfo;
	/**
	 * Captured once from the system time zone when the object is created; there is no setter to
	 * change it.
	 */
	private String timezone = DateTimeUtils.getSystemTimeZone();
	
	/**
	 * Transient, so after Java deserialization these Dates are null while the UTC string fields
	 * keep their values.
	 */
	private transient Date startDateTime;
	private transient Date endDateTime;
	/**
	 * Final maps: the setters merge entries into them, so entries accumulate across calls, and the
	 * getters return these same live maps.
	 */
	private final Map<String,String> metaDataMap = Collections.synchronizedMap(new ConcurrentHashMap<String,String>());
	private final Map<String,String> additionalInfoMap = Collections.synchronizedMap(new ConcurrentHashMap<String,String>());
	
	/**
	 * Sets the status and start time here, so a new report is already STARTED with
	 * executionStartTime filled in.
	 */
	public ExecutionReport(String id){
		super(id);
		status = ExecutionStatus.STARTED;
		setStartDateTime(new Date());	
	}

	public String getExecutionStartTime() {
		return executionStartTime;
	}
	
	public String getExecutionEndTime() {
		return executionEndTime;
	}
	
	public String getTotalExecutionTime() {
		return totalExecutionTime;
	}
	
	public ExecutionStatus getStatus() {
		return status;
	}

	/**
	 * Only COMPLETED stamps the end. Calling this again with COMPLETED re-stamps the end time and
	 * recomputes the total. A null status is stored without error.
	 */
	public void setStatus(ExecutionStatus executionStatus) {
		this.status = executionStatus;
		if(status !=null && status.equals(ExecutionStatus.COMPLETED))
			setEndDateTime(new Date());
	}
	
	public String getProject() {
		return project;
	}
	
	public void setProject(String project) {
		this.project = project;
	}
	
	public String getUser() {
		return user;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getScheduledDateTime() {
		return scheduledDateTime;
	}
	
	public void setScheduledDateTime(String scheduledDateTime) {
		this.scheduledDateTime = scheduledDateTime;
	}
	
	public String getTriggeredDateTime() {
		return triggeredDateTime;
	}
	
	public void setTriggeredDateTime(String triggeredDateTime) {
		this.triggeredDateTime = triggeredDateTime;
	}

	@Transient
	public Date getStartDateTime() {
		return startDateTime;
	}

	/**
	 * The field is assigned before the null check. A null argument therefore leaves startDateTime
	 * null and throws NullPointerException, while executionStartTime keeps its previous string.
	 */
	public void setStartDateTime(Date startTime) {
		this.startDateTime = startTime;
		if(startDateTime==null)
			throw new NullPointerException("StartDateTime is mandatoy");
		this.executionStartTime = DateTimeUtils.convertDateToUTC(this.startDateTime);
	}
	
	@Transient
	public Date getEndDateTime() {
		return endDateTime;
	}

	/**
	 * endDateTime must be stored before setTotalExecutionTime reads it. Completing the run this
	 * way replaces any current status with COMPLETED.
	 */
	public void setEndDateTime(Date endTime) {
		this.endDateTime = endTime;
		if(endDateTime==null)
			throw new NullPointerException("EndDateTime is mandatoy");
		this.status = ExecutionStatus.COMPLETED;
		this.executionEndTime = DateTimeUtils.convertDateToUTC(this.endDateTime);
		setTotalExecutionTime();
	}
	
	public int getExpectedTestCounts() {
		return expectedTestCounts;
	}
	
	@Override
	public Map<String,String> getMetaData() {
		return metaDataMap;
	}
	@Override
	public void setMetaData(Map<String, String> metaData) {
		// Null or empty input is ignored. Keys already present are overwritten and all other
		// existing entries are kept.
		if(metaData!=null && !metaData.isEmpty())
			metaDataMap.putAll(metaData);
	}
	@Override
	public Map<String,String> getAdditionalInfo() {
		return additionalInfoMap;
	}
	@Override
	public void setAdditionalInfo(Map<String, String> additionalInfo) {
		// Same merge rule as setMetaData: entries already in the map are kept unless overwritten
		// by the same key.
		if(additionalInfo!=null && !additionalInfo.isEmpty())
			additionalInfoMap.putAll(additionalInfo);
	}
	public void setExpectedTestCounts(int expectedTestCounts) {
		this.expectedTestCounts = expectedTestCounts;
	}
	/**
	 * Needs both Dates. The constructor sets the start, and setEndDateTime assigns the end just
	 * before calling this method.
	 */
	private void setTotalExecutionTime(){
		if((startDateTime == null || endDateTime == null))
			throw new NullPointerException("Property startDateTime or endDateTime is not set");
		else
			this.totalExecutionTime = DateTimeUtils.calculateEndTime(startDateTime, endDateTime);
	}

	public String getSubscriptionKey() {
		return subscriptionKey;
	}

	public void setSubscriptionKey(String subscriptionKey) {
		this.subscriptionKey = subscriptionKey;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public EnvironmentInfo getEnvironmentInfo() {
		return environmentInfo;
	}

	public void setEnvironmentInfo(EnvironmentInfo environmentInfo) {
		this.environmentInfo = environmentInfo;
	}
}
