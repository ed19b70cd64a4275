/*
 * Uploads a report file to an Azure Blob Storage container reached through the SAS URL in
 * configuration, and returns the resulting blob URL. The blob is named from the report's site,
 * environment details, execution id and a timestamp formatted in the configured report time zone.
 * After the upload, the blob is tagged with execution and site metadata. removeFileExtension is a
 * standalone string helper that upload does not call.
 */
package com.ch.report.upload.azure;

import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobContainerClientBuilder;
import com.ch.config.ConfigProperties;
import com.ch.model.ExecutionReport;
import com.ch.report.upload.FileUploader;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * File uploader to azure custom blob container using SAS key
 */
public class AzureBlobStorageFileUploader implements FileUploader {

	private static final Logger LOGGER = Logger.getLogger(AzureBlobStorageFileUploader.class.getName());
	
	@Override
	public String upload(File file, ConfigProperties config, ExecutionReport report) throws Exception {
		// A missing file or report means there is nothing to upload, so null is returned, as the
		// interface allows.
		if(file == null || report == null) {
			return null;
		}
		
		// A path that does not exist is never a file, so this returns null exactly when the file
		// is absent; an existing directory gets past this check.
		if(!file.exists() && !file.isFile()) {
			return null;
		}
		// Access Blob stoage using SasKey
		String sasUrl = config.getProperty("CH_AZURE_BLOB_SAS_URL");
		
		String timeZone = config.getProperty("REPORT_TIMEZONE");
		
		// A new container client is built on each call from the SAS URL, which addresses the
		// container and carries its access signature.
		BlobContainerClient blobContainerClient=new BlobContainerClientBuilder()
				.endpoint(sasUrl)
				.buildClient();
		
		// The blob name always gets the .html extension, whatever the local file is called.
		String blobName = buildFileName(".html" ,report ,timeZone);
		
		BlobClient blobClient=blobContainerClient.getBlobClient(blobName);
	
		// Passing true overwrites any blob already stored under the same name.
		blobClient.uploadFromFile(file.getAbsolutePath(), true);
		// Add metadata to report
		Map<String, String> metadata = new HashMap<String, String>();
		metadata.put("EXECUTION_ID",report.getExecutionId());
		metadata.put("SITE_ID",report.getSite());
		
		// Metadata is set in a separate request after the upload, so a failure here leaves the
		// blob uploaded but untagged.
		blobClient.setMetadata(metadata);
		
		LOGGER.info("Custom Report Upload to "+blobClient.getBlobUrl());
		
		return blobClient.getBlobUrl();
	}
	
	/**
	 * Example: site S1, environment QA, no suite, browser chrome, os linux and execution E42 give
	 * S1_QA_chrome_linux_<timestamp>_E42.html; a null suite drops that part and its separator
	 * entirely.
	 */
	private String buildFileName(String extn, ExecutionReport report, String timezone) {
		
		String suiteName = report.getEnvironmentInfo().getSuite();
		StringBuilder sbFilenamePrefix = new StringBuilder();
		sbFilenamePrefix.append(report.getSite()).append("_");
		sbFilenamePrefix.append(report.getEnvironmentInfo().getEnvironment()).append("_");

		if (suiteName != null) {
			sbFilenamePrefix.append(suiteName).append("_");
		}
		sbFilenamePrefix.append(report.getEnvironmentInfo().getBrowserName()).append("_");
		sbFilenamePrefix.append(report.getEnvironmentInfo().getOs()).append("_");
		
		String str = getAppendableCurrentDate(timezone);
		sbFilenamePrefix.append(str).append("_");
		sbFilenamePrefix.append(report.getExecutionId());
		sbFilenamePrefix.append(extn);
		
		return sbFilenamePrefix.toString();
	}
	
	public String getAppendableCurrentDate(String timeZone) {
		// MMM and z produce a month name and a zone abbreviation, both in the default locale, so
		// the text varies with locale as well as zone.
		String format = "yyyyMMMdd_HHmmssz";
		Date date = new Date();
		DateFormat df = new SimpleDateFormat(format);
		if (timeZone != null) {
			df.setTimeZone(TimeZone.getTimeZone(timeZone));
		} else {
			// Without a configured zone, timestamps are rendered in America/New_York time.
			df.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		}

		String str = df.format(date);
		return str;
	}
	
	/**
     * Removes the file extension from a filename
     *
     * @param filename the file name
     * @param removeAllExtensions remove all extensions (e.g. `log.txt.zip` will result in `log`, otherwise `log.txt`)
     * @return the file name without any extensions,
     *         or the original name if it did not have any extensions
     */
    public String removeFileExtension(String filename, boolean removeAllExtensions) {
        if (filename == null || filename.isEmpty()) {
            return filename;
        }

        // The (?<!^) lookbehind stops a leading dot from matching, so ".env" is returned
        // unchanged, and "a.b.c" becomes "a.b" or "a" depending on the flag.
        String extPattern = "(?<!^)[.]" + (removeAllExtensions ? ".*" : "[^.]*$");
        return filename.replaceAll(extPattern, "");
    }

}
