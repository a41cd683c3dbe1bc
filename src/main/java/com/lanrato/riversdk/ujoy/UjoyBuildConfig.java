/*
 * Fixed build constants for this module: a release build with debug switched off.
 */
package com.lanrato.riversdk.ujoy;

public final class UjoyBuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.lanrato.riversdk.ujoy";
  public static final String buildType = "release";
}
