/*
 * Compile-time build constants: a release build type with debugging off, a version name, and an
 * item limit of 50.
 */
package com.lanredor.android;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.reader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "examplereader";
  public static final String VERSION_NAME = "1.1.8";
  public static final int ITEM_LIMIT = 50;
}
