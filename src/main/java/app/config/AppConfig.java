/*
 * Fixed build constants for the application: its id, release build type, debug switch turned off,
 * flavor, and version code and name.
 */
package app.config;

public final class AppConfig {
    public static final String APPLICATION_ID = "com.gov.in";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "LOGOi";
    public static final int VERSION_CODE = 44;
    public static final String VERSION_NAME = "4.6.8";
}
