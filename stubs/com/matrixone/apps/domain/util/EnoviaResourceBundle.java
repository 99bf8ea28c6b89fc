// Stand-in for the PLM platform's Java API: the settings come from the stand-in's data file.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

import standin.StandInData;

public class EnoviaResourceBundle {
  public static String getProperty(Context context, String key) {
    return StandInData.get().getProperty("setting." + key);
  }
}
