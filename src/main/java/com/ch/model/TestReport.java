/*
 * Holds one test's result, including its steps, timing, status, failure details, attachment and
 * two string maps. Construction stamps the start time as the current moment. Each setStatus
 * overload stamps the end time as the current moment, and setEndDateTime then recomputes
 * executionTime from the start and end Date fields. Steps are created only through createStepInfo,
 * which numbers them in order of insertion. The Date fields are transient and are not serialized,
 * so after deserialization only the string forms of the times remain.
 */
package com.ch.model;

import com.ch.exception.ValidationException;
import com.ch.status.TestStatus;
import com.ch.util.DateTimeUtils;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TestReport extends BaseEntity implements Serializable, MetaDataInfo, AdditionalInfo {
	private static final long serialVersionUID = -1738627633194068929L;
	
	private String testName;
	private String testId;
	private String testDescription;
	private String[] testGroups;
	private String moduleName;
	private String suiteName;
	private String priority;
	private String executionTime;
	private String startTime;
	private String endTime;
	private MediaInfo attachment; // base64 encoded content
	private TestStatus status; //enum
	private ExceptionInfo exceptionInfo;
	private EnvironmentInfo environmentInfo;
	private String userStoryId;
	/**
	 * Plain counter set by callers; nothing in this class changes it.
	 */
	private int noOfRetries;
	/**
	 * Synchronized list whose lock is the list itself, so addStep can lock on it and make reading
	 * the size and appending one atomic step.
	 */
	private final List<StepInfo> steps = Collections.synchronizedList(new ArrayList<StepInfo>());
	/**
	 * Taken from the system when the report is built and never changed afterwards, because there
	 * is no setter.
	 */
	private String timezone = DateTimeUtils.getSystemTimeZone();
	private String subscriptionKey;
	
	private transient Date startDateTime;
	private transient Date endDateTime;
	/**
	 * Backed by ConcurrentHashMap, so a null key or value passed in through setMetaData raises
	 * NullPointerException.
	 */
	private final Map<String,String> metaDataMap = Collections.synchronizedMap(new ConcurrentHashMap<String,String>());
	private final Map<String,String> additionalInfoMap = Collections.synchronizedMap(new ConcurrentHashMap<String,String>());
	
	public TestReport(String id){
		super(id);
		setStartDateTime(new Date());
	}
	
	/**
	 * setStatus runs after the start is stamped because setEndDateTime needs startDateTime to
	 * compute executionTime; this constructor therefore ends with start, end and executionTime all
	 * set.
	 */
	public TestReport(String name, TestStatus status,String id){
		super(id);
		setTestName(name);
		setStartDateTime(new Date());
		setStatus(status);	
	}
	
	/**
	 * Leaves status, end time and executionTime unset until a setStatus call.
	 */
	public TestReport(String name, String id){
		super(id);
		this.testName = name;
		setStartDateTime(new Date());
	}
	
	private final void addStep(StepInfo step){
		addStep(step,steps);
	}

	/**
	 * Sequence numbers start at zero and equal the list size before insertion, so the first step
	 * gets 0 and the third gets 2. Holding the list lock stops two threads from getting the same
	 * number.
	 */
	private final void addStep(StepInfo step, List<StepInfo> steps){
		synchronized (steps) {
			int seqNumber = steps.size();
			step.setStepSeq(seqNumber);
			steps.add(step);
		}
	}

	public String[] getTestGroups() {
		return testGroups;
	}

	public void setTestGroups(String[] testGroups) {
		this.testGroups = testGroups;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getSuiteName() {
		return suiteName;
	}

	public void setSuiteName(String suiteName) {
		this.suiteName = suiteName;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getExecutionTime() {
		return executionTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public MediaInfo getAttachment() {
		return attachment;
	}

	public void setAttachment(MediaInfo attachment) {
		this.attachment = attachment;
	}

	public ExceptionInfo getExceptionInfo() {
		return exceptionInfo;
	}

	public void setExceptionInfo(ExceptionInfo exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

	public EnvironmentInfo getEnvironmentInfo() {
		return environmentInfo;
	}

	public void setEnvironmentInfo(EnvironmentInfo environmentInfo) {
		this.environmentInfo = environmentInfo;
	}

	/**
	 * Returns the live list. Iterating it needs a synchronized block on the list, as
	 * Collections.synchronizedList requires.
	 */
	public List<StepInfo> getSteps() {
		return steps;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}
	
	public String getTestDescription() {
		return testDescription;
	}

	public void setTestDescription(String testDescription) {
		this.testDescription = testDescription;
	}

	public TestStatus getStatus() {
		return status;
	}

	public String getUserStoryId() {
		return userStoryId;
	}

	public void setUserStoryId(String userStoryId) {
		this.userStoryId = userStoryId;
	}

	public int getNoOfRetries() {
		return noOfRetries;
	}

	public void setNoOfRetries(int noOfRetries) {
		this.noOfRetries = noOfRetries;
	}
	
	public String getTimezone() {
		return timezone;
	}

	@Transient
	public Date getStartDateTime() {
		return startDateTime;
	}
	
	public String getSubscriptionKey() {
		return subscriptionKey;
	}

	public void setSubscriptionKey(String subscriptionKey) {
		this.subscriptionKey = subscriptionKey;
	}

	/**
	 * Keeps the Date and its string form from DateTimeUtils.convertDateToUTC side by side. A null
	 * argument raises NullPointerException.
	 */
	public void setStartDateTime(Date startTime){
		this.startDateTime = startTime;
		if(this.startDateTime==null)
			throw new NullPointerException("StartDateTime is mandatoy");
		this.startTime = DateTimeUtils.convertDateToUTC(this.startDateTime);
	}
	
	@Transient
	public Date getEndDateTime() {
		return endDateTime;
	}
	
	/**
	 * Needs startDateTime to be set already. Executions runs from both Dates through
	 * DateTimeUtils.calculateEndTime and is recomputed on every call.
	 */
	public void setEndDateTime(Date endTime){
		this.endDateTime = endTime;
		if(this.endDateTime==null)
			throw new NullPointerException("EndDateTime is mandatoy");
		this.endTime = DateTimeUtils.convertDateToUTC(this.endDateTime);
		// calculate the executionTime from startDateTime and endDateTime
		if((startDateTime == null || endDateTime == null))
			throw new NullPointerException("Property startDateTime or endDateTime is not set");
		else
			this.executionTime = DateTimeUtils.calculateEndTime(startDateTime, endDateTime);
	}
	
	public StepInfo createStepInfo(String stepName){
		StepInfo stepInfo = new StepInfo(stepName);
		addStep(stepInfo);
		return stepInfo;
	}
	
	public StepInfo createStepInfo(String stepName, TestStatus stepStatus){
		StepInfo stepInfo = new StepInfo(stepName,stepStatus);
		addStep(stepInfo);
		return stepInfo;
	}
	
	public StepInfo createStepInfo(String stepName, TestStatus stepStatus, Throwable throwable){
		StepInfo stepInfo = new StepInfo(stepName,stepStatus,throwable);
		addStep(stepInfo);
		return stepInfo;
	}

	@Override
	public Map<String, String> getMetaData() {
		return metaDataMap;
	}

	/**
	 * Merges the entries into the map and does not replace it. Null or empty input is ignored, and
	 * keys that already exist are overwritten.
	 */
	@Override
	public void setMetaData(Map<String, String> metaData) {
		if(metaData!=null && !metaData.isEmpty())
			metaDataMap.putAll(metaData);
	}

	@Override
	public Map<String, String> getAdditionalInfo() {
		return additionalInfoMap;
	}

	@Override
	public void setAdditionalInfo(Map<String, String> additionalInfo) {
		if(additionalInfo!=null && !additionalInfo.isEmpty())
		additionalInfoMap.putAll(additionalInfo);
	}

	/**
	 * Each setStatus overload stamps the end as the current moment, so a second call moves endTime
	 * and recomputes executionTime.
	 */
	public void setStatus(TestStatus testStatus) {
		this.status = testStatus;
		setEndDateTime(new Date());
	}
	
	public void setStatus(TestStatus status,Throwable throwable){
		this.status = status;
		this.exceptionInfo = new ExceptionInfo(throwable);
		setEndDateTime(new Date());
	}	
	
	/**
	 * The attachment is built before the end time is stamped, so if that step throws, status and
	 * exceptionInfo have already changed but the end time has not.
	 */
	public void setStatus(TestStatus status, String imageBase64String, Throwable throwable)throws ValidationException{
		this.status = status;
		this.exceptionInfo = new ExceptionInfo(throwable);
		this.attachment = new MediaInfo(imageBase64String);
		setEndDateTime(new Date());
	}
}
