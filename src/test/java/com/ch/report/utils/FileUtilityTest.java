package com.ch.report.utils;

import static org.testng.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.testng.annotations.Test;

public class FileUtilityTest {

	@Test
	public void classpathResourceIsRead() throws Exception {
		// a resource beside this package's classes on the test classpath
		Path resource = Paths.get(FileUtilityTest.class.getResource("").toURI()).resolve("template.html");
		Files.writeString(resource, "<html>\n</html>\n");
		assertEquals(FileUtility.readContent("/template.html"), "<html>\n</html>\n");
	}
}
