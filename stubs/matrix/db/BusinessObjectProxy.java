// Stand-in for the PLM platform's Java API: a file of a business object, by format and name.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import matrix.util.MatrixException;

public class BusinessObjectProxy {
  public final String oid;
  public final String format;
  public final String fileName;
  private long fileSize;

  // the two flags are not used by the stand-in
  public BusinessObjectProxy(String oid, String format, String fileName, boolean flag1, boolean flag2) {
    this.oid = oid;
    this.format = format;
    this.fileName = fileName;
  }

  public InputStream open(Context context) throws MatrixException {
    byte[] bytes = BusinessObject.file(oid, format, fileName);
    fileSize = bytes.length;
    return new ByteArrayInputStream(bytes);
  }

  public long getFileSize() {
    return fileSize;
  }
}
