package name.markus.droesser.tapeatalk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "name.example.tapeatalk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 11000;
  public static final String VERSION_NAME = "";
}
