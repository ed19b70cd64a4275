package com.ch.service.impl;

import static com.ch.StandInSupport.withServiceProperties;
import static com.ch.export.service.ExportServiceValidationTest.executionReport;
import static com.ch.export.service.ExportServiceValidationTest.testReport;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import com.ch.export.service.ExportService;
import com.ch.export.service.ExportServiceValidationTest;
import com.ch.model.ExecutionReport;
import com.ch.model.Report;
import com.ch.service.exception.ServiceException;
import com.ch.status.ExecutionStatus;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.util.UUID;

import org.bson.Document;
import org.testng.annotations.Test;

public class DocumentStoreServiceTest {

	@Test
	public void reportsAreSavedInTheDocumentStore() throws Exception {
		String executionId = "mongo-" + UUID.randomUUID();
		Report report = new Report();
		ExecutionReport execution = report.createExecutionReport(executionId);
		execution.setEnvironmentInfo(executionReport(executionId).getEnvironmentInfo());
		execution.setSubscriptionKey("test-key-1");
		report.createTestReport(testReport(execution, "first"));
		report.createTestReport(testReport(execution, "second"));

		withServiceProperties(() -> {
			ExportService service = new ExportService(ExportServiceValidationTest.SERVICES);
			service.exportExecutionReport(execution);
			service.exportTestReport(testReport(execution, "single"));
			service.exportReport(report);
			execution.setStatus(ExecutionStatus.COMPLETED);
			service.exportExecutionReport(execution);
			expectThrows(ServiceException.class, () -> service.exportExecutionReport(execution));

			ExecutionReport withoutEnvironment = new ExecutionReport(executionId + "-no-env");
			withoutEnvironment.setSubscriptionKey("test-key-1");
			service.exportExecutionReport(withoutEnvironment);
			withoutEnvironment.setStatus(ExecutionStatus.COMPLETED);
			service.exportExecutionReport(withoutEnvironment);
			return null;
		}, "SERVICE_CLASS", "com.ch.service.impl.DocumentStoreService");

		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:27017")) {
			MongoDatabase database = client.getDatabase("ch_test");
			Document filter = new Document("executionId", executionId);
			assertEquals(database.getCollection("executionreports").countDocuments(filter), 1);
			assertEquals(database.getCollection("executionreports").find(filter).first().getString("status"),
					ExecutionStatus.COMPLETED.toString());
			assertEquals(database.getCollection("testreports").countDocuments(filter), 3);
			assertEquals(database.getCollection("executionreports").find(new Document("executionId", executionId + "-no-env"))
					.first().getString("status"), ExecutionStatus.COMPLETED.toString());
		}
	}
}
