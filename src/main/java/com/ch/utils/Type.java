/*
 * Declares seven constants with no fields, constructors or methods.
 */
package com.ch.utils;

public enum Type {
  XPATH,
  ID,
  LINKTEXT,
  NAME,
  CSSSELECTOR,
  PARTIALLINK,
  CLASSNAME
}
