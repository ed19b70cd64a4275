package com.ch.service.impl;

import static com.ch.StandInSupport.received;
import static com.ch.StandInSupport.withServiceProperties;
import static com.ch.export.service.ExportServiceValidationTest.executionReport;
import static com.ch.export.service.ExportServiceValidationTest.testReport;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.ch.export.service.ExportService;
import com.ch.export.service.ExportServiceValidationTest;
import com.ch.model.Report;
import com.ch.report.utils.PostRealTimeTestResults;
import com.ch.service.exception.ServiceException;
import com.ch.service.processor.ReportUploader;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.testng.annotations.Test;

public class HttpReportServiceTest {

	private static final String HTTP = "com.ch.service.impl.HttpReportService";

	private static Report report(String executionId, int tests) {
		Report report = new Report();
		report.createExecutionReport(executionId);
		report.getExecutionReport().setEnvironmentInfo(executionReport(executionId).getEnvironmentInfo());
		report.getExecutionReport().setSubscriptionKey("test-key-1");
		report.getExecutionReport().setSite("chsite");
		for (int i = 0; i < tests; i++) {
			report.createTestReport(testReport(report.getExecutionReport(), "test" + i));
		}
		return report;
	}

	/** The batches the stand-in received for an execution, each as the list of its test names */
	private static List<List<String>> batchesOf(String executionId) throws Exception {
		List<List<String>> batches = new ArrayList<>();
		for (JsonNode batch : new ObjectMapper().readTree(received("/api/test-reports/batch"))) {
			if (batch.get("data").get(0).get("executionId").asText().equals(executionId)) {
				List<String> names = new ArrayList<>();
				batch.get("data").forEach(test -> names.add(test.get("testName").asText()));
				batches.add(names);
			}
		}
		return batches;
	}

	@Test
	public void reportsReachTheReportingApi() throws Exception {
		String executionId = "http-" + UUID.randomUUID();
		Report report = report(executionId, 3);
		withServiceProperties(() -> {
			ExportService service = new ExportService(ExportServiceValidationTest.SERVICES);
			service.exportExecutionReport(report.getExecutionReport());
			service.exportTestReport(report.getTestReports().get(0));
			service.exportReport(report);
			return null;
		}, "SERVICE_CLASS", HTTP);

		assertTrue(received("/api/execution-reports/" + executionId).contains(executionId));
		assertTrue(received("/api/test-reports").contains(executionId));
		// BATCH_SIZE is 2 in the test configuration
		assertEquals(batchesOf(executionId), List.of(List.of("test0", "test1"), List.of("test2")));
	}

	@Test
	public void refusedRequestBecomesServiceException() throws Exception {
		withServiceProperties(() -> {
			ExportService service = new ExportService(ExportServiceValidationTest.SERVICES);
			return expectThrows(ServiceException.class,
					() -> service.exportTestReport(report("refused", 1).getTestReports().get(0)));
		}, "SERVICE_CLASS", HTTP, "CH_TEST_REPORT_API_URI", "/api/no-such-endpoint");
	}

	@Test
	public void reportUploaderSendsTheBatch() throws Exception {
		String executionId = "uploader-" + UUID.randomUUID();
		withServiceProperties(() -> {
			ReportUploader.processBatchRequest(report(executionId, 1));
			return null;
		}, "SERVICE_CLASS", HTTP);
		assertEquals(batchesOf(executionId), List.of(List.of("test0")));
	}

	@Test
	public void realTimeResultIsPosted() throws Exception {
		String executionId = "realtime-" + UUID.randomUUID();
		PostRealTimeTestResults.sendRealTimeResults(executionId, "opensLoginPage", "PASS");
		JsonNode posted = null;
		for (JsonNode result : new ObjectMapper().readTree(received("/realtime/api/results"))) {
			if (result.get("executionid").asText().equals(executionId)) {
				posted = result;
			}
		}
		assertEquals(posted.get("testname").asText(), "opensLoginPage");
		assertEquals(posted.get("teststatus").asText(), "PASS");
	}
}
