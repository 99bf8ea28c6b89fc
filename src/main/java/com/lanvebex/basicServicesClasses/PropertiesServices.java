package com.lanvebex.basicServicesClasses;

import java.util.ResourceBundle;

public class PropertiesServices {
  /**
   * Gets a text of the application's resource bundles.
   *
   * @param context the ENOVIA context, may be null: the bundle is read from the classpath
   * @param bundle  name of the resource bundle
   * @param key     key of the text
   * @return the text of the key
   */
  public static String getSettingProperty(matrix.db.Context context, String bundle, String key) {
    return ResourceBundle.getBundle(bundle).getString(key);
  }
}
