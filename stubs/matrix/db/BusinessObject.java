// Stand-in for the PLM platform's Java API: business objects, with their owner, attributes,
// files per format, connections and history, live in memory for the life of the JVM.
// The products come from the stand-in's data file.
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;
import matrix.util.StringList;

import standin.StandInData;

public class BusinessObject {
  private static final Pattern TO_FROM = Pattern.compile("to\\[(.+?)\\]\\.from\\.(.+)");
  private static final Pattern ATTRIBUTE = Pattern.compile("attribute\\[(.+)\\]");
  private static final Pattern FORMAT_FILE = Pattern.compile("format\\[(.+?)\\]\\.file\\.(name|modified)(\\.generic)?");

  private record StoredFile(byte[] bytes, String modified) {
  }

  private static final class Data {
    final String owner;
    final Map<String, String> attributes = new HashMap<>();
    // format -> file name -> file
    final Map<String, Map<String, StoredFile>> formats = new LinkedHashMap<>();
    // relationship -> id of the object it leads to
    final Map<String, String> connections = new HashMap<>();
    final List<String> history = new ArrayList<>();

    Data(String owner) {
      this.owner = owner;
    }
  }

  private static final Map<String, Data> OBJECTS = new ConcurrentHashMap<>();

  static {
    StandInData.get().forEach((key, value) -> {
      if (((String) key).startsWith("product.")) {
        String[] product = ((String) value).split("\\|");
        OBJECTS.put(((String) key).substring("product.".length()), new Data(product[2]));
      }
    });
  }

  protected String id;

  public BusinessObject(String id) {
    this.id = id;
  }

  private Data data() throws MatrixException {
    Data data = id == null ? null : OBJECTS.get(id);
    if (data == null) {
      throw new MatrixException("Business object '" + id + "' does not exist");
    }
    return data;
  }

  static byte[] file(String id, String format, String fileName) throws MatrixException {
    StoredFile file = new BusinessObject(id).data().formats.getOrDefault(format, Map.of()).get(fileName);
    if (file == null) {
      throw new MatrixException("No file '" + fileName + "' in format '" + format + "' of " + id);
    }
    return file.bytes();
  }

  public boolean exists(Context context) {
    return id != null && OBJECTS.containsKey(id);
  }

  public boolean checkAccess(Context context, short access) throws MatrixException {
    return data().owner.equals(context.user);
  }

  public void setAttributeValue(Context context, String name, String value) throws MatrixException {
    data().attributes.put(name, value);
  }

  public void checkinFile(Context context, boolean unlock, boolean append, String store, String format,
          String fileName, String dir) throws MatrixException {
    Data data = data();
    try {
      byte[] bytes = Files.readAllBytes(Path.of(dir, fileName));
      data.formats.computeIfAbsent(format, f -> new LinkedHashMap<>())
              .put(fileName, new StoredFile(bytes, Instant.now().toString()));
    } catch (IOException e) {
      throw new MatrixException("Cannot check in " + fileName + ": " + e);
    }
  }

  public FileList getFiles(Context context) throws MatrixException {
    FileList files = new FileList();
    data().formats.values().forEach(format -> format.keySet().forEach(name -> files.add(new File(name))));
    return files;
  }

  /** Records a history entry on the object, for the stand-in's MQL command 'mod bus ... add history'. */
  public void addHistory(String event, String comment) throws MatrixException {
    data().history.add(event + ": " + comment);
  }

  /** Creates this object, owned by the context's person, and connects it to the object of id toId. */
  protected void create(Context context, String relationship, String toId) {
    Data data = new Data(context.user);
    data.connections.put(relationship, toId);
    id = UUID.randomUUID().toString();
    OBJECTS.put(id, data);
  }

  /** Removes the files from every format, and the object with its connections when no file is left. */
  protected void deleteFiles(String[] fileNames) throws MatrixException {
    Data data = data();
    for (String fileName : fileNames) {
      data.formats.values().forEach(format -> format.remove(fileName));
    }
    data.formats.values().removeIf(Map::isEmpty);
    if (data.formats.isEmpty()) {
      OBJECTS.remove(id);
    }
  }

  /** All values of a select: id, physicalid, attribute[A], format[F].file.name|modified[.generic], to[R].from.<select>. */
  protected StringList select(String select) throws MatrixException {
    Data data = data();
    StringList values = new StringList();
    Matcher matcher;
    if ((matcher = TO_FROM.matcher(select)).matches()) {
      for (Map.Entry<String, Data> object : OBJECTS.entrySet()) {
        if (id.equals(object.getValue().connections.get(matcher.group(1)))) {
          values.addAll(new BusinessObject(object.getKey()).select(matcher.group(2)));
        }
      }
    } else if ((matcher = ATTRIBUTE.matcher(select)).matches()) {
      values.add(data.attributes.getOrDefault(matcher.group(1), ""));
    } else if ((matcher = FORMAT_FILE.matcher(select)).matches()) {
      boolean name = matcher.group(2).equals("name");
      data.formats.getOrDefault(matcher.group(1), Map.of())
              .forEach((fileName, file) -> values.add(name ? fileName : file.modified()));
    } else if (select.equals("id") || select.equals("physicalid")) {
      values.add(id);
    } else {
      throw new MatrixException("Unknown select '" + select + "'");
    }
    return values;
  }
}
