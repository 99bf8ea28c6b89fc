package com.lanvebex.basicServicesClasses;

import com.matrixone.apps.domain.DomainObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class MQLServices {
  /**
   * Reads the values of several selects on several objects.
   *
   * @param context   the ENOVIA context
   * @param objectIds the ids of the objects
   * @param selects   the selects to read on each object
   * @param type      the kind of the objects; business objects are the only kind
   * @return for each object id, each select with the list of all its values, empty where there is none
   * @throws Exception if an object cannot be read
   */
  public static Map<String, Map<String, StringList>> getMultipleObjectSelect2(Context context, Collection<String> objectIds,
          List<String> selects, GenericServiceConstants.MetaType type) throws Exception {
    Map<String, Map<String, StringList>> result = new HashMap<>();
    for (String objectId : objectIds) {
      DomainObject object = new DomainObject(objectId);
      Map<String, StringList> values = new HashMap<>();
      for (String select : selects) {
        values.put(select, object.getInfoList(context, select));
      }
      result.put(objectId, values);
    }
    return result;
  }
}
