/*
 * Records one reported step: a name, a TestStatus, and an optional description, media, exception
 * and sequence number, plus start and end times. Every constructor stamps both start and end with
 * the current time, so a step starts with almost no duration unless the Date setters are called
 * later. Each Date setter also writes the UTC string form through DateTimeUtils. The status
 * defaults to INFO when none is given.
 */
package com.ch.model;

import com.ch.status.TestStatus;
import com.ch.util.DateTimeUtils;

import java.io.Serializable;
import java.util.Date;

public class StepInfo implements Serializable {
	private static final long serialVersionUID = -3690764012141784427L;
	
	private String stepStartDateTime;
	private String stepEndDateTime;
	private TestStatus stepStatus;
	private String stepName;
	private String stepDescription;
	/**
	 * -1 marks that no sequence number has been assigned. setStepSeq takes a primitive int, so it
	 * cannot set null.
	 */
	private Integer stepSeq = -1;
	private MediaInfo stepMedia;
	private ExceptionInfo stepException;
	
	/**
	 * Transient, so only the UTC string forms survive Java serialization.
	 */
	private transient Date startDateTime;
	private transient Date endDateTime;
	
	public StepInfo(String stepName){
		setStepName(stepName); 
		setStartDateTime(new Date());
		setEndDateTime(new Date());
		setStepStatus(TestStatus.INFO);
	}
	
	public StepInfo(String stepName, TestStatus stepStatus) {
		setStepName(stepName);
		setStartDateTime(new Date());
		setEndDateTime(new Date());
		setStepStatus(stepStatus);
	}
	
	/**
	 * A null throwable still yields an ExceptionInfo, with a null stack trace and a null message.
	 */
	public StepInfo(String stepName, TestStatus stepStatus,Throwable throwable){
		setStepName(stepName);
		setStartDateTime(new Date());
		setEndDateTime(new Date());
		setStepStatus(stepStatus);
		ExceptionInfo exceptionInfo = new ExceptionInfo(throwable);
		setStepException(exceptionInfo);
	}
	
	public String getStepStartDateTime() {
		return stepStartDateTime;
	}
	
	public String getStepEndDateTime() {
		return stepEndDateTime;
	}
	
	public TestStatus getStepStatus() {
		return stepStatus;
	}
	public void setStepStatus(TestStatus stepStatus) {
		this.stepStatus = stepStatus;
	}
	public String getStepName() {
		return stepName;
	}
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	
	public String getStepDescription() {
		return stepDescription;
	}
	
	public void setStepDescription(String stepDescription) {
		this.stepDescription = stepDescription;
	}
	
	public Integer getStepSeq() {
		return stepSeq;
	}
	
	public MediaInfo getStepMedia() {
		return stepMedia;
	}
	
	public void setStepMedia(MediaInfo stepMedia) {
		this.stepMedia = stepMedia;
	}
	
	public ExceptionInfo getStepException() {
		return stepException;
	}
	
	public void setStepException(ExceptionInfo stepException) {
		this.stepException = stepException;
	}

	/**
	 * The field is assigned before the null check, so a null argument throws NullPointerException
	 * and stepStartDateTime keeps its old string.
	 */
	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
		if(this.startDateTime==null)
			throw new NullPointerException("StartDateTime cannot be null");
		this.stepStartDateTime = DateTimeUtils.convertDateToUTC(this.startDateTime);
	}
	
	/**
	 * Same rule as setStartDateTime: a null argument throws NullPointerException and
	 * stepEndDateTime keeps its old value.
	 */
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
		if(this.endDateTime==null)
			throw new NullPointerException("EndDateTime can be null");
		this.stepEndDateTime = DateTimeUtils.convertDateToUTC(this.endDateTime);
	}

	public void setStepSeq(int stepSeq) {
		this.stepSeq = stepSeq;
	}
}
