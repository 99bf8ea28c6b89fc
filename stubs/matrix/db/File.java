// Stand-in for the PLM platform's Java API: a file checked in to a business object.
package matrix.db;

public class File {
  private final String name;

  File(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
