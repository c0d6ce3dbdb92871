package c.b.a;

// Build constants of the library.
public final class a_2 {
  public static final String b = "com.bumptech.glide";

  public static final String c = "debug";
  public static final String d = "";
  public static final int e = -1;
  public static final String f = "4.6.1";
  /**
   * Parsed at run time, so this is not a compile-time constant that callers inline.
   */
  public static final boolean a = Boolean.parseBoolean("true");
}
