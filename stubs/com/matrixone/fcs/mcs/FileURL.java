// Stand-in for the PLM platform's file server: makes the URL of each file, which the stand-in
// does not serve.
package com.matrixone.fcs.mcs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;

public class FileURL {
  public static String[] getFileURLs(Context context, String baseUrl, List<BusinessObjectProxy> files) {
    return files.stream()
            .map(file -> baseUrl + "file/" + encode(file.oid) + "/" + encode(file.format) + "/" + encode(file.fileName))
            .toArray(String[]::new);
  }

  private static String encode(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
