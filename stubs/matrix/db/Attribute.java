// Stand-in for the PLM platform's Java API.
package matrix.db;

public class Attribute {
  private final String value;

  public Attribute(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
