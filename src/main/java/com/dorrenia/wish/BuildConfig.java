package com.dorrenia.wish;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.dorrenia.geek";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "geek";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean IS_SCREENSHOT_BUILD = false;
  public static final boolean IS_VISA_BUILD = false;
  public static final boolean IS_GOOGLE_PLUS_BUILD = false;
  public static final boolean IS_TESTING_BUILD = false;
  public static final boolean IS_DEBUG_BUILD = false;
  public static final boolean IS_AMAZON_BUILD = false;
  public static final String SANDBOX_USER_NAME = "sandbox_user";
  public static final String SANDBOX_PASSWORD = "YOUR_SANDBOX_PASSWORD";
  public static final String TESTING_USER_NAME = "";
  public static final String TESTING_PASSWORD = "";
}
