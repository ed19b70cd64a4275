package com.ch.orchestration.util;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;

public class TestLinkReader {

	public ArrayList<TestLink> readJson(TestLinkConfig testLinkConfig){
		String linkFileName = testLinkConfig.getExecutionId()+".json";
		String linkFilePath = testLinkConfig.getLinkFilePath();
		File linkFile = Paths.get(linkFilePath, linkFileName).toFile();
		ArrayList<TestLink> links = null;
		return links;	
	}
}
