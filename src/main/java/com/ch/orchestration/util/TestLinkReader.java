/*
 * Loads one execution's links from a JSON file, or returns an empty list when the file is absent.
 */
package com.ch.orchestration.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.ArrayList;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TestLinkReader {

	public ArrayList<TestLink> readJson(TestLinkConfig testLinkConfig){
		String linkFileName = testLinkConfig.getExecutionId()+".json";
		String linkFilePath = testLinkConfig.getLinkFilePath();
		// With linkFilePath "out" and executionId "run1" this is out/run1.json; a null executionId
		// gives null.json.
		File linkFile = Paths.get(linkFilePath, linkFileName).toFile();
		ArrayList<TestLink> links = new ArrayList<TestLink>();
		if (linkFile.exists()) {
			try {
				// Field visibility ANY lets Jackson set TestLink's private data map, which has no
				// setter.
				links = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY).readValue(linkFile,
						new TypeReference<ArrayList<TestLink>>() {});
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return links;	
	}
}
