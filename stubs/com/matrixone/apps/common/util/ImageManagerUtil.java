// Stand-in for the PLM platform's Java API.
package com.matrixone.apps.common.util;

public class ImageManagerUtil {
  /** The file name without its extension. */
  public static String getFileBaseName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? fileName : fileName.substring(0, dot);
  }
}
