/*
 * Stores TestReport objects in the MongoDB collection "testreports", using the client and database
 * name inherited from TemplateDao. Each report is turned into JSON with Jackson, parsed into a
 * BSON Document, stamped with creation and update times and inserted on its own. The list form
 * calls the single form once per report, and any failure reaches the caller as a DAOException.
 */
package com.ch.dao;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.ch.model.TestReport;
import com.ch.mongo.TemplateDao;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bson.Document;

/**
 * Test Report Model Dao 
 */
public class TestCaseDao extends TemplateDao<TestReport>{

	private static final Logger LOGGER = Logger.getLogger(TestCaseDao.class.getName());
	String collectioName = null;
	

	/**
	 *  Intialize the Mongo DB client
	 * @param config
	 */
	public TestCaseDao(ConfigProperties config) throws Exception {
		 super(config);
		 // Set after super(config) so every save targets the same collection.
		 collectioName = "testreports";
		
	}
	
	public void save(TestReport t) throws DAOException {
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			// With this enabled, Jackson ignores any property whose field is marked transient,
			// getters included, so such data never reaches the stored document.
			mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
			
		
			String testCaseJson = mapper.writeValueAsString(t);	
			
			LOGGER.finest("testCaseJson -->" + testCaseJson);
			
			 // Parsing into a Document lets the timestamps below be added as real BSON dates
			 // rather than JSON strings.
			 Document doc = Document.parse(testCaseJson);
			 doc.put("updatedAt", new Date());
			 // Each field gets its own new Date, so createdAt and updatedAt can differ by a
			 // millisecond on the same insert.
			 doc.put("createdAt", new Date());
			 mongoClient.getDatabase(databaseName).getCollection(collectioName).insertOne(doc);
			 LOGGER.finest("Test Report data saved successfully.");
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			throw new DAOException("Exception while saving the TestReport into collection", ex);
		}
	}
	
	 
	@Override
	public void update(TestReport t, String[] where) throws DAOException {
		throw new DAOException("Method not implemented");
	}


	@Override
	public void delete(TestReport where) throws DAOException {
		throw new DAOException("Method not implemented");
		
	}

	@Override
	public void save(List<TestReport> t) throws DAOException {
		// Each report is a separate insertOne, so if one fails the loop stops with a DAOException
		// while reports already inserted stay in the collection; an empty list inserts nothing.
		for (TestReport report : t) {
			save(report);
		}
	}

	
	 }
