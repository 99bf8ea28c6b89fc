// Stand-in for the PLM platform: reads its data file, standin-data.properties, on first use.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public final class StandInData {
  private static Properties data;

  public static synchronized Properties get() {
    if (data == null) {
      data = new Properties();
      try (InputStream in = StandInData.class.getResourceAsStream("/standin-data.properties")) {
        data.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return data;
  }
}
