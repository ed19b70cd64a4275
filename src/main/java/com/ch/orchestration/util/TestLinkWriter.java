/*
 * Serializes the given TestLink list to a JSON file named "<executionId>.json" inside the
 * configured link folder, creating that folder first when it is missing, and returns the same list
 * it received.
 */
package com.ch.orchestration.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.ArrayList;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TestLinkWriter {

	public ArrayList<TestLink> writeJson(final TestLinkConfig testLinkConfig, final ArrayList<TestLink> links){
		String linkFileName = testLinkConfig.getExecutionId()+".json";
		String linkFilePath = testLinkConfig.getLinkFilePath();
		// create the folder if it does not exist
		File path = Paths.get(linkFilePath).toFile();
		if(!path.exists()){
			path.mkdirs();
		}
		File linkFile = Paths.get(path.getAbsolutePath(), linkFileName).toFile();
		try {
			// Field visibility ANY lets Jackson write every field, including private ones without
			// getters; write failures are rethrown unchecked.
			new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY).writeValue(linkFile, links);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return links;	
	}
}
