/*
 * Provides static lookups over the properties that PropertyReader.getInstance loads. Each lookup
 * returns the stored string or throws PropertyNotFoundException when the key is absent.
 */
package com.ch.utils;

import com.ch.exception.PropertyNotFoundException;

public final class PropertyCache extends PropertyReader {

    /**
     * getInstance must run first; before that the shared properties are null and containsKey
     * throws NullPointerException.
     */
    public static String getProperty(String key) throws PropertyNotFoundException {
        if (properties.containsKey(key)) {
            return PropertyReader.properties.getProperty(key);
        } else {
            throw new PropertyNotFoundException(" Property " + key + " not found");
        }

    }

    public static Object getPropertyObject(String key) throws PropertyNotFoundException {
        if (properties.containsKey(key)) {
            return PropertyReader.properties.getProperty(key);
        } else {
            throw new PropertyNotFoundException(" Property " + key + " not found");
        }

    }

}
