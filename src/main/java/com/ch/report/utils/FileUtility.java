package com.ch.report.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that log IO errors and keep going instead of throwing.
 */
public class FileUtility {

	private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	
	/*-----------------------------------------------------------------------
	 * @method	: readContent
	 * @note	: To read the content of a file 
	 * @param	: Name of the file that needs to be read
	 *-----------------------------------------------------------------------*/
	public static String readContent(String file){
		StringBuilder content = new StringBuilder();
		
		// Drop the leading character to look the file up as a classpath resource
		String substring = file.substring(1);
		// Class.getResourceAsStream resolves a name without a leading slash against this class's
		// package. An empty name throws here.
		InputStream resourceAsStream = FileUtility.class.getResourceAsStream(substring);
		// the classpath resource when there is one, else the file
		try (BufferedReader reader = new BufferedReader( new InputStreamReader( resourceAsStream != null ? resourceAsStream : new FileInputStream(new File(file))))) {
			// Every line, including the last, ends with "\n", so "\r\n" endings come back as "\n".
			for(String line = reader.readLine(); null != line; line = reader.readLine())
				content.append(line+ "\n");
			reader.close();
		} catch (IOException e)
		{
			// A missing file also lands here; the caller gets whatever was read, possibly "".
			LOGGER.log(Level.SEVERE, "Error in FileUtility.readContent", e);
		}
		return content.toString();
	}
	
	/*-----------------------------------------------------------------------
	 * @method	: writeHTMLContent
	 * @note	: Write content to a file 
	 * @param	: Name of the file to which content is to be written
	 *-----------------------------------------------------------------------*/
	public static void writeHTMLContent(String file, String content) {
		// FileWriter replaces any existing content and uses the platform charset.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write(content);
			writer.close();
		} catch (IOException e) {			
			LOGGER.log(Level.SEVERE, "Error in FileUtility.writeHTMLContent", e);
		}
	}

}
