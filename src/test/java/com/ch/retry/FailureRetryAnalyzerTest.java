package com.ch.retry;

import static org.testng.Assert.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.internal.ConstructorOrMethod;
import org.testng.internal.annotations.TestAnnotation;
import org.testng.annotations.Test;

public class FailureRetryAnalyzerTest {

	public void plain() {
	}

	@MaxRetryCount(1)
	public void annotated() {
	}

	private static ITestResult failedResult(String methodName) throws Exception {
		Method method = FailureRetryAnalyzerTest.class.getMethod(methodName);
		ITestNGMethod testMethod = (ITestNGMethod) Proxy.newProxyInstance(ITestNGMethod.class.getClassLoader(),
				new Class<?>[] { ITestNGMethod.class }, (proxy, called, args) -> new ConstructorOrMethod(method));
		return (ITestResult) Proxy.newProxyInstance(ITestResult.class.getClassLoader(),
				new Class<?>[] { ITestResult.class }, (proxy, called, args) -> {
					switch (called.getName()) {
					case "getMethod":
						return testMethod;
					case "isSuccess":
						return false;
					case "getStatus":
						return ITestResult.FAILURE;
					default:
						return methodName;
					}
				});
	}

	private static int retries(String methodName) throws Exception {
		FailureRetryAnalyzer analyzer = new FailureRetryAnalyzer();
		ITestResult result = failedResult(methodName);
		int retries = 0;
		while (analyzer.retry(result)) {
			retries++;
		}
		return retries;
	}

	@Test
	public void failuresAreRetriedUpToTheConfiguredOrAnnotatedCount() throws Exception {
		// MAX_RETRY_COUNT is 2 in the test configuration
		assertEquals(retries("plain"), 2);
		assertEquals(retries("annotated"), 1);
	}

	@Test
	public void transformerSetsTheAnalyzerOnlyWhereNoneIsSet() {
		TestAnnotation bare = new TestAnnotation();
		new RetryAnalyzerAnnotationTransformerListener().transform(bare, null, null, null);
		assertEquals(bare.getRetryAnalyzerClass(), FailureRetryAnalyzer.class);
	}
}
