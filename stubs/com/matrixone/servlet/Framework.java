// Stand-in for the PLM platform's servlet framework.
package com.matrixone.servlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class Framework {
  /** The request's scheme, host, port and context path, then / and the path. */
  public static String getFullClientSideURL(HttpServletRequest request, HttpServletResponse response, String path) {
    return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
            + request.getContextPath() + "/" + path;
  }
}
