package com.ch.constants;

/**
 * Locations of the run's resources, relative to the test.home system property
 */
public class FileConstants {

	public static final String TEST_HOME = System.getProperty("test.home", "./");

	public static final String RESOURCES_HOME = TEST_HOME + "resources/";

	public static final String CONFIG_HOME = RESOURCES_HOME + "config/";

}
