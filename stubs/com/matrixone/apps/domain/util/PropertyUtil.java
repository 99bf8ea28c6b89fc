// Stand-in for the PLM platform's Java API.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {
  /** The name behind a symbolic name: type_ImageHolder gives Image Holder. */
  public static String getSchemaProperty(Context context, String symbolicName) {
    return symbolicName.substring(symbolicName.indexOf('_') + 1).replaceAll("(?<=[a-z])(?=[A-Z])", " ");
  }
}
