package com.sylavo.expensecapture;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.sylavo.expensecapture";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 104;

  public static final String VERSION_NAME = "0.61.4-pilot";

  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String OPENROUTER_API_KEY = "OPENROUTER_API_KEY_PLACEHOLDER";
}
