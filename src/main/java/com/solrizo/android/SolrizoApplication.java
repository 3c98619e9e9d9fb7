/*
 * Initializes the payment terminal SDK when the process starts, then sets process-wide static
 * flags and server URLs from whether the installed build is debuggable. Other code reads these
 * fields only after onCreate has run.
 */
package com.solrizo.android;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.stripe.stripeterminal.TerminalApplicationDelegate;

public class SolrizoApplication extends Application {
  public static boolean IS_DEVELOPMENT;
  public static boolean IS_PRODUCTION;
  public static String appUrl;
  public static String apiUrl;
  public static String pingUrl;

  @Override
  public void onCreate() {
    super.onCreate();
    TerminalApplicationDelegate.onCreate(this);
    // A debuggable build counts as development, and the two URLs below then point at local
    // development hosts.
    IS_DEVELOPMENT = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    IS_PRODUCTION = !IS_DEVELOPMENT;

    if (!IS_DEVELOPMENT) appUrl = "https://app.pos-vendor.example";
    else appUrl = "http://192.168.1.3:2020";

    if (!IS_DEVELOPMENT) apiUrl = "https://app.pos-vendor.example";
    else apiUrl = "http://192.168.1.3:3000";

    pingUrl = "https://www.google.com";
  }
}
