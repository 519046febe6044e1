package net.belbelia.billsahuliyatgo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.belbelia.billsahuliyatgo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "22";
  public static final int VERSION_CODE = 22;
}
