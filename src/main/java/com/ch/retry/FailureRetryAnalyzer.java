package com.ch.retry;

import com.ch.status.TestStatus;
import com.ch.utils.PropertyUtil;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.testng.IRetryAnalyzer;
import org.testng.ITestResult;

/**
 * Implementation for IRetryAnalyzer interface
 * Configuration parameter MAX_RETRY_COUNT is read from the configuration
 * If there are no specific retry count mentioned for specific test cases, then every test cases are retried for max retry count/default 1
 * If there are specific retry count mentioned for a test case using MaxRetryCount annotation like @MaxRetryCount(3), then it will retry for that many times instead of max retry count
 * 
 */
public class FailureRetryAnalyzer implements IRetryAnalyzer {

	private static final Logger LOGGER=Logger.getLogger(FailureRetryAnalyzer.class.getName());
	private AtomicInteger currentRetryCount;
	public int maxRetryCount=0;

	/**
	 * True while the retries done so far stay within the limit. The counter starts at 1, so a
	 * limit of 1 allows one retry, 3 allows three, and 0 allows none.
	 */
	public boolean isRetryAvailable() {
		return (currentRetryCount.intValue() <= getMaxRetryCount());
	}
	
	public int getMaxRetryCount() {
		return maxRetryCount;
	}
	
	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}
	
	/*
	 * Constructor to initialize max retry count and current retry count
	 */
	public FailureRetryAnalyzer(){
		// A blank or non-numeric MAX_RETRY_COUNT falls back to a limit of 1.
		String retryInt=PropertyUtil.getConfigValue("MAX_RETRY_COUNT");
		if(StringUtils.isBlank(retryInt)){
			setMaxRetryCount(1);
		}else{
			try{
				setMaxRetryCount(Integer.parseInt(retryInt));
			}catch(NumberFormatException e){
				setMaxRetryCount(1);
			}
		}
		currentRetryCount=new AtomicInteger(1);
	}

	/**
	 * Returns null for any status other than success, failure and skip.
	 */
	public String getResultStatusName(int status) {
		String statusName = null;
		if (status == ITestResult.SUCCESS) {
			statusName = TestStatus.PASS.name();
		}
		if (status == ITestResult.FAILURE) {
			statusName = TestStatus.FAIL.name();
		}
		if (status == ITestResult.SKIP) {
			statusName = TestStatus.SKIP.name();
		}
		return statusName;
	}

	@Override
	public boolean retry(ITestResult result) {
		// The annotation is read on every call and replaces the configured limit for this
		// analyzer.
		MaxRetryCount maxRetryCount = result.getMethod().getConstructorOrMethod().getMethod().getAnnotation(MaxRetryCount.class);
	    if(maxRetryCount != null){
	    	setMaxRetryCount(maxRetryCount.value());
	        // Override maxRetry count value.
	    }
		
		if (!result.isSuccess()) {
			if (isRetryAvailable()) {
				LOGGER.info("Retrying test " + result.getName() + " with status " + 
						"'"+getResultStatusName(result.getStatus())+ "'" +
						" for the " +currentRetryCount.get()+ " time(s).");
				currentRetryCount.incrementAndGet();
				return true;
			}
		}
		return false;
	}
}
