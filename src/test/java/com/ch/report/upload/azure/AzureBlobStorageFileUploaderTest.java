package com.ch.report.upload.azure;

import static com.ch.export.service.ExportServiceValidationTest.executionReport;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClientBuilder;
import com.ch.config.ConfigProperties;
import com.ch.constants.FileConstants;
import com.ch.model.ExecutionReport;
import com.ch.utils.PropertyReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.testng.annotations.Test;

public class AzureBlobStorageFileUploaderTest {

	@Test
	public void reportIsUploadedWithItsMetadata() throws Exception {
		PropertyReader.getInstance(FileConstants.CONFIG_HOME + "ch-services.properties");
		ConfigProperties config = new ConfigProperties(PropertyReader.getAllProperties());
		ExecutionReport report = executionReport("azure-exec-1");
		File file = Files.createTempFile("extent", ".html").toFile();
		Files.writeString(file.toPath(), "<html>uploaded</html>");

		String url = new AzureBlobStorageFileUploader().upload(file, config, report);

		String blobName = url.substring(url.lastIndexOf('/') + 1);
		assertTrue(url.startsWith("http://127.0.0.1:10000/devstoreaccount1/reports/chsite_qa_smoke_chrome_linux_"));
		BlobClient blob = new BlobContainerClientBuilder().endpoint(config.getProperty("CH_AZURE_BLOB_SAS_URL"))
				.buildClient().getBlobClient(blobName);
		assertEquals(blob.getProperties().getMetadata(), Map.of("EXECUTION_ID", "azure-exec-1", "SITE_ID", "chsite"));
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		blob.downloadStream(content);
		assertEquals(content.toString(), "<html>uploaded</html>");

		assertNull(new AzureBlobStorageFileUploader().upload(new File("no-such-report.html"), config, report));
	}
}
