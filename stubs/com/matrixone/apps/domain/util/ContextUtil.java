// Stand-in for the PLM platform's Java API: the stand-in keeps which contexts have a transaction open,
// but it writes each change at once, so an abort undoes nothing; it has no super-user context either,
// so pushContext and popContext do nothing.
package com.matrixone.apps.domain.util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import matrix.db.Context;

public class ContextUtil {
  private static final Set<Context> transactions = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  public static void startTransaction(Context context, boolean update) {
    transactions.add(context);
  }

  public static void commitTransaction(Context context) {
    transactions.remove(context);
  }

  public static void abortTransaction(Context context) {
    transactions.remove(context);
  }

  public static boolean isTransactionActive(Context context) {
    return transactions.contains(context);
  }

  public static void pushContext(Context context) {
  }

  public static void popContext(Context context) {
  }
}
