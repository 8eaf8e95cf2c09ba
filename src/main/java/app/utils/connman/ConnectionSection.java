/*
 * Lists setting sections, each holding the label text that getName returns in place of the
 * upper-case constant name.
 */
package app.utils.connman;

public enum ConnectionSection {
  SERVER("Server"),
  AUTHENTICATION("Authentication"),
  SSL("SSL"),
  SSH("SSH"),
  PROXY("Proxy"),
  INTELLISHELL("IntelliShell"),
  MONGODB_TOOLS("MongoDB Tools"),
  ADVANCED("Advanced"),
  COLLECTION_HISTORY("Collection History");

  ConnectionSection(String name) {
    this.name = name;
  }

  private String name;

  public String getName() {
    return name;
  }
}
