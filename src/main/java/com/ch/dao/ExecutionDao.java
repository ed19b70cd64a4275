/*
 * Stores ExecutionReport objects in the MongoDB "executionreports" collection, keyed by the pair
 * executionId and subscriptionKey. save looks for an existing document with that pair. If one is
 * found, it overwrites selected fields in place with $set; otherwise it inserts the whole report
 * as JSON produced by Jackson. A stored document whose status is "completed" cannot be saved again
 * under the same key. Only saving is supported, and update and delete always throw.
 */
package com.ch.dao;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.ch.model.ExecutionReport;
import com.ch.mongo.TemplateDao;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bson.Document;

/**
 * Execution Model Dao 
 */
public class ExecutionDao extends TemplateDao<ExecutionReport>{

	private static final Logger LOGGER = Logger.getLogger(ExecutionDao.class.getName());
	/**
	 * Collection name used by every query; it is set in the constructor after the parent has been
	 * initialised with the config.
	 */
	String collectioName = null;
	

	/**
	 *  Intialize the Mongo DB client
	 * @param config
	 */
	public ExecutionDao(ConfigProperties config) throws Exception {
		 super(config);
		 collectioName = "executionreports";
		
	}
	
	/**
	 * Works like an upsert keyed on executionId plus subscriptionKey. Any failure, including the
	 * completed-status rejection, is logged and rethrown as a DAOException with a generic message
	 * and the original exception as its cause.
	 */
	public void save(ExecutionReport execution) throws DAOException {
		try {
			Document filter =  new Document();
			filter.append("executionId",execution.getExecutionId());
			filter.append("subscriptionKey",execution.getSubscriptionKey());
			LOGGER.finest("filter query -> " + filter.toJson());
			// limit(1) is used because only the first matching document is read.
			FindIterable<Document> iterableDocument = mongoClient.getDatabase(databaseName).getCollection(collectioName).find(filter).limit(1);
			if (iterableDocument != null) {
				MongoCursor<Document> cursor = iterableDocument.iterator();

				if (cursor.hasNext()) {
					Document existingDocument = cursor.next();
					String existingExecutionId = existingDocument.getString("executionId");
					String status = existingDocument.getString("status");
					// The comparison ignores case, so "COMPLETED" or "Completed" also blocks reuse
					// of the id.
					if(status != null && status.equalsIgnoreCase("completed")) {
						String msg = MessageFormat.format("executionId {0} already in completed status. Cannot reuse same Id", existingExecutionId);
						throw new DAOException(msg);
					}
					
					LOGGER.finest(" Got executionId from DB " + existingExecutionId);
					// Only the fields put below are overwritten through $set; other stored fields,
					// such as createdAt, keep their values.
					Document updatedDocument = new Document();
					updatedDocument.put("status",execution.getStatus().toString());
					updatedDocument.put("updatedAt",new Date());
					if(execution.getMetaData() != null && !execution.getMetaData().isEmpty())
					   updatedDocument.put("metaData",execution.getMetaData());
					
					if(execution.getAdditionalInfo() != null && !execution.getAdditionalInfo().isEmpty())
					   updatedDocument.put("additionalInfo",execution.getAdditionalInfo());
					updatedDocument.put("executionEndTime",execution.getExecutionEndTime());
					updatedDocument.put("totalExecutionTime",execution.getTotalExecutionTime());
					updatedDocument.put("expectedTestCounts",execution.getExpectedTestCounts());

					// Transient fields are left out of the JSON; indenting only changes the layout
					// of the text.
					ObjectMapper mapper = new ObjectMapper();
					mapper.enable(SerializationFeature.INDENT_OUTPUT);
					mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
					
					String environmentInfo = mapper.writeValueAsString(execution.getEnvironmentInfo());	
					String additionalInfo = mapper.writeValueAsString(execution.getAdditionalInfo());
					String metaInfo = mapper.writeValueAsString(execution.getMetaData());
					
					// The map-valued fields are stored as nested BSON documents by parsing their
					// JSON, which replaces the raw map entries put above.
					if(execution.getEnvironmentInfo() != null)
					   updatedDocument.put("environmentInfo",Document.parse(environmentInfo));
					updatedDocument.put("additionalInfo",Document.parse(additionalInfo));
					updatedDocument.put("metaData",Document.parse(metaInfo));
					
					mongoClient.getDatabase(databaseName).getCollection(collectioName)
							.updateOne(filter, new Document("$set", updatedDocument));
				} else {
					ObjectMapper mapper = new ObjectMapper();
					mapper.enable(SerializationFeature.INDENT_OUTPUT);
					mapper.enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER);
					// A new report is stored whole, so its field names come from the Jackson
					// mapping of ExecutionReport.
					String executionReportJson = mapper.writeValueAsString(execution);	
					LOGGER.finest("executionReportJson -->" + executionReportJson);
					Document newDocument = Document.parse(executionReportJson);
					newDocument.put("updatedAt",new Date());
					// createdAt is set only here, on first insert, while updatedAt is refreshed on
					// every save.
					newDocument.put("createdAt", new Date());
					mongoClient.getDatabase(databaseName).getCollection(collectioName).insertOne(newDocument);
				}
			}
			LOGGER.info("Execution Report data saved successfully.");
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			throw new DAOException("Exception while saving the Execution into collection", ex);
		}
	}
	
	 
	@Override
	public void update(ExecutionReport executionDetails, String[] where) throws DAOException {
		throw new DAOException("Method not implemented");
	}


	@Override
	public void delete(ExecutionReport where) throws DAOException {
		throw new DAOException("Method not implemented");
		
	}

	@Override
	public void save(List<ExecutionReport> list) throws DAOException {
		// Only the first element is saved and the rest are ignored; an empty list makes get(0)
		// throw IndexOutOfBoundsException.
		ExecutionReport executionReport = list.get(0);
		save(executionReport);
	}

	
	 }
