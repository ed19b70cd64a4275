package com.ch.report.upload;

import com.ch.config.ConfigProperties;
import com.ch.model.ExecutionReport;

import java.io.File;

/**
 * Interface types for file upload
 */
public interface FileUploader {

	/**
	 * Upload file with respect to report configuration
	 * @param file	File to upload
	 * @param config	Report config including file upload address type etc..
	 * @param report	Execution report the file belongs to
	 * @return	Location of the uploaded file, or null when nothing was uploaded
	 * @throws Exception
	 */
	public String upload(File file, ConfigProperties config, ExecutionReport report) throws Exception;
}
