// Stand-in for the PLM platform's Java API.
package com.matrixone.apps.domain.util;

public class FrameworkException extends Exception {
  public FrameworkException(String message) {
    super(message);
  }
}
