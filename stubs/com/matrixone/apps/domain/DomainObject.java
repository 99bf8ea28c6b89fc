// Stand-in for the PLM platform's Java API.
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DomainObject extends BusinessObject {
  public static final String SELECT_ID = "id";
  public static final String TYPE_IMAGE_HOLDER = "Image Holder";
  public static final String RELATIONSHIP_IMAGE_HOLDER = "Image Holder";
  public static final String SELECT_IMAGE_HOLDER_ID = "to[" + RELATIONSHIP_IMAGE_HOLDER + "].from.id";

  public DomainObject(String id) {
    super(id);
  }

  /** The object of that id where it exists, or else a new object of that type, made by createAndConnect. */
  public static DomainObject newInstance(Context context, String idOrType) {
    DomainObject object = new DomainObject(idOrType);
    return object.exists(context) ? object : new DomainObject(null);
  }

  /** Creates this object, of any type, and connects it from itself to the other object. */
  public void createAndConnect(Context context, String type, String relationship, DomainObject other, boolean flag) {
    create(context, relationship, other.id);
  }

  public String getInfo(Context context, String select) throws MatrixException {
    StringList values = getInfoList(context, select);
    return values.isEmpty() ? null : values.get(0);
  }

  public Map<String, String> getInfo(Context context, StringList selects) throws MatrixException {
    Map<String, String> info = new HashMap<>();
    for (String select : selects) {
      info.put(select, getInfo(context, select));
    }
    return info;
  }

  public StringList getInfoList(Context context, String select) throws MatrixException {
    return select(select);
  }

  public void setAttributeValues(Context context, Map<String, String> values) throws MatrixException {
    for (Map.Entry<String, String> value : values.entrySet()) {
      setAttributeValue(context, value.getKey(), value.getValue());
    }
  }

  public Image getImageObject(Context context) throws MatrixException {
    String imageId = getInfo(context, SELECT_IMAGE_HOLDER_ID);
    return imageId == null ? null : new Image(imageId);
  }
}
