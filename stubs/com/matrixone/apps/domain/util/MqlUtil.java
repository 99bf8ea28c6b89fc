// Stand-in for the PLM platform's Java API: answers the two MQL commands that the project runs.
package com.matrixone.apps.domain.util;

import java.util.logging.Logger;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

import standin.StandInData;

public class MqlUtil {
  private static Logger logger = Logger.getLogger(MqlUtil.class.getName());

  public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
    if (command.equals("get env global $1")) {
      return StandInData.get().getProperty("env." + args[0], "");
    }
    if (command.equals("mod bus $1 add history $2 Comment $3")) {
      try {
        new BusinessObject(args[0]).addHistory(args[1], args[2]);
      } catch (MatrixException e) {
        throw new FrameworkException(e.getMessage());
      }
      logger.info("History of " + args[0] + ": " + args[1] + ": " + args[2]);
      return "";
    }
    throw new FrameworkException("Unknown MQL command: " + command);
  }
}
