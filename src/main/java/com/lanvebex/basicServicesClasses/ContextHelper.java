package com.lanvebex.basicServicesClasses;

import matrix.db.Context;

public class ContextHelper {
  /**
   * @return true when the code runs in the platform's test (ODT) context, set by the JVM system property ODT
   */
  public static boolean isODTContext() {
    return Boolean.getBoolean("ODT");
  }

  public static void shutdownContext(Context context) {
    if (context != null) {
      context.shutdown();
    }
  }
}
