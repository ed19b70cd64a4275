/*
 * Contract for building a report file from a Report and configuration properties.
 */
package com.ch.report.generator;

import com.ch.config.ConfigProperties;
import com.ch.model.Report;

import java.io.File;

public interface ReportGeneratorService {
	
	File generateReport(Report report, ConfigProperties config);
	

}
