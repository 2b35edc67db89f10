package com.evvario.flab;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evvario.ihp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "IHP";
  public static final int VERSION_CODE = 934;
  public static final String VERSION_NAME = "2.1.4";
  // Fields from product flavor: IHP
  public static final Boolean enableCrashlytics = true;
}
