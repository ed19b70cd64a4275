package com.saucelabs.saucerest;

import java.util.logging.Logger;

public class BuildUtils{

    private static final Logger log = Logger.getLogger(BuildUtils.class.getName());
    private static final String version = "1.0.47";


    /**
    * This method returns the current version of the library used in the project.
    * @return the library version.
    */
    public static String getCurrentVersion(){
        return version;
    }
}
