package c.b.a;

// Build constants of the library.
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.bumptech.glide";

  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "4.6.1";
  /**
   * Parsed at run time, so this is not a compile-time constant that callers inline.
   */
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
