/*
 * Saves test reports through a TemplateDao loaded by reflection from a class name. The factory
 * calls that class's public ConfigProperties constructor, and both createTestCase overloads
 * forward to the DAO's save methods.
 */
package com.ch.manager;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.ch.model.Report;
import com.ch.model.TestReport;
import com.ch.mongo.TemplateDao;

/**
 * Saves test reports through the DAO named by the document store service
 */
public class TestCaseManager {

	private final TemplateDao<TestReport> dao;

	private TestCaseManager(TemplateDao<TestReport> dao) {
		this.dao = dao;
	}

	@SuppressWarnings("unchecked")
	public static TestCaseManager getTestReportManager(String daoClass, ConfigProperties config) throws Exception {
		// Any missing class or missing constructor, or any exception thrown while constructing,
		// propagates out of this factory.
		return new TestCaseManager((TemplateDao<TestReport>) Class.forName(daoClass)
				.getConstructor(ConfigProperties.class).newInstance(config));
	}

	public void createTestCase(TestReport testReport) throws DAOException {
		dao.save(testReport);
	}

	public void createTestCase(Report report) throws DAOException {
		// The whole list from getTestReports goes to the list overload of save in one call, not
		// one save per test report.
		dao.save(report.getTestReports());
	}
}
