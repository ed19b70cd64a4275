package com.ch.retry;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.testng.IAnnotationTransformer;
import org.testng.annotations.ITestAnnotation;

/**
 * Gives every test without a retry analyzer the FailureRetryAnalyzer.
 * TestNG applies it when it is listed as a listener in the suite XML.
 */
public class RetryAnalyzerAnnotationTransformerListener implements IAnnotationTransformer {

	@SuppressWarnings("rawtypes")
	@Override
	public void transform(ITestAnnotation annotation, Class testClass, Constructor testConstructor, Method testMethod) {
		if (annotation.getRetryAnalyzerClass() == null
				|| annotation.getRetryAnalyzerClass() == org.testng.internal.annotations.DisabledRetryAnalyzer.class) {
			annotation.setRetryAnalyzer(FailureRetryAnalyzer.class);
		}
	}
}
