package com.ch.mongo;

import com.ch.config.ConfigProperties;
import com.ch.exception.DAOException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the MongoDB DAOs: connects to CH_MONGODB_URI and uses the database CH_MONGODB_DATABASE
 * (both in ch-services.properties). One client is kept per connection string for the run.
 */
public abstract class TemplateDao<T> {

	private static final Map<String, MongoClient> CLIENTS = new ConcurrentHashMap<>();

	protected MongoClient mongoClient;

	protected String databaseName;

	public TemplateDao(ConfigProperties config) throws Exception {
		String uri = config.getProperty("CH_MONGODB_URI").trim();
		databaseName = config.getProperty("CH_MONGODB_DATABASE").trim();
		mongoClient = CLIENTS.computeIfAbsent(uri, MongoClients::create);
	}

	public abstract void save(T t) throws DAOException;

	public abstract void save(List<T> list) throws DAOException;

	public abstract void update(T t, String[] where) throws DAOException;

	public abstract void delete(T t) throws DAOException;
}
