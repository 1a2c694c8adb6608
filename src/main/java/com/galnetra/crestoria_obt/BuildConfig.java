package com.galnetra.crestoria_obt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galnetra.crestoria_obt";
  public static final String BUILD_TYPE = "submit";
  public static final String FLAVOR = "arm7";
  public static final int VERSION_CODE = 1000008;
  public static final String VERSION_NAME = "1.0.0";
}
