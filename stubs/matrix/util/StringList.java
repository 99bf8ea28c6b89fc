// Stand-in for the PLM platform's Java API.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
  public StringList() {
  }

  public StringList(int capacity) {
    super(capacity);
  }
}
