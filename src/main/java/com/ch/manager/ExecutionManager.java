/*
 * Saves execution reports through a TemplateDao chosen at run time. The factory loads the named
 * class by reflection and calls its public constructor that takes ConfigProperties;
 * createExecution passes each report to that DAO's save.
 */
package com.ch.manager;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.ch.model.ExecutionReport;
import com.ch.mongo.TemplateDao;

/**
 * Saves execution reports through the DAO named by the document store service
 */
public class ExecutionManager {

	private final TemplateDao<ExecutionReport> dao;

	private ExecutionManager(TemplateDao<ExecutionReport> dao) {
		this.dao = dao;
	}

	@SuppressWarnings("unchecked")
	public static ExecutionManager getExecutionManager(String daoClass, ConfigProperties config) throws Exception {
		// The cast is unchecked, so a DAO written for another type is not caught here and fails
		// only when save receives the report.
		return new ExecutionManager((TemplateDao<ExecutionReport>) Class.forName(daoClass)
				.getConstructor(ConfigProperties.class).newInstance(config));
	}

	public void createExecution(ExecutionReport executionReport) throws DAOException {
		dao.save(executionReport);
	}
}
