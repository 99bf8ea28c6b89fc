// Stand-in for the PLM platform's Java API: the image holder of an object.
package com.matrixone.apps.domain;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Image extends DomainObject {
  public Image(String id) {
    super(id);
  }

  public AttributeList getAttributeValues(Context context, StringList names) throws MatrixException {
    AttributeList attributes = new AttributeList();
    for (String name : names) {
      attributes.add(new Attribute(getInfo(context, "attribute[" + name + "]")));
    }
    return attributes;
  }

  public void deleteImages(Context context, String[] fileNames) throws MatrixException {
    deleteFiles(fileNames);
  }
}
