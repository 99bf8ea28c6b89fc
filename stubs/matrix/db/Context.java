// Stand-in for the PLM platform's Java API: the session of a signed-in person.
package matrix.db;

public class Context {
  final String user;
  private boolean initialized = true;

  public Context(String user) {
    this.user = user;
  }

  public boolean isInitialized() {
    return initialized;
  }

  public String getWorkspacePath() {
    return System.getProperty("java.io.tmpdir");
  }

  public void shutdown() {
    initialized = false;
  }
}
