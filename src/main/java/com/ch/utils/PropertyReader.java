/*
 * Loads one .properties file into a static Properties shared with PropertyCache, but only on the
 * first getInstance call. Later calls return the same instance without reading any file, even when
 * given a different path.
 */
package com.ch.utils;

import com.ch.service.exception.ServiceException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class PropertyReader {
  private static final Logger LOGGER = Logger.getLogger(PropertyReader.class.getName());

  private static PropertyCache instance;

  protected static Properties properties = null;

  /**
   * A null or empty path, or any read failure, raises ServiceException. The file is decoded with
   * the platform default charset, and the stream is closed in finally even when loading fails.
   */
  private Properties loadProperties(final String propFilePath) throws ServiceException {
    Properties properties = null;
    if (StringUtils.isNotEmpty(propFilePath)) {
      InputStream in = null;
      try {
        in = new FileInputStream(propFilePath);
        Reader inStream = new InputStreamReader(in);
        properties = new Properties();
        properties.load(inStream);
      }
      catch (IOException e) {
        LOGGER.log(Level.SEVERE, "Error loading the file " + propFilePath);
        throw new ServiceException("Unable to read configuration file " + propFilePath, e);
      }
      finally {
        try {
          if (in != null) {
            in.close();
          }
        }
        catch (IOException e) {
          LOGGER.log(Level.WARNING, "Error while closing the file " + propFilePath);
        }
      }
    }
    else {
      throw new ServiceException("Configuration file not set. Please provide a valid .properties file");
    }
    return properties;
  }

  public static synchronized PropertyCache getInstance(String chConfigFile) throws ServiceException {

    if (instance == null) {
      synchronized (PropertyReader.class) {
        if (instance == null) {

          // The properties are loaded before the instance is assigned, so a failed load leaves
          // instance null and the next call tries again.
          Properties props = (new PropertyReader()).loadProperties(chConfigFile);
          instance = new PropertyCache();
          PropertyReader.properties = props;
        }

      }

    }
    return instance;

  }

  /**
   * Returns null until getInstance has loaded a file.
   */
  public static Properties getAllProperties() {

    return PropertyReader.properties;
  }

}
