// Stand-in for the PLM platform's Java API: the stand-in has no transactions and no
// super-user context, so these calls do nothing.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {
  public static void startTransaction(Context context, boolean update) {
  }

  public static void commitTransaction(Context context) {
  }

  public static void pushContext(Context context) {
  }

  public static void popContext(Context context) {
  }
}
