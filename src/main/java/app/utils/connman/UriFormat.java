/*
 * URI formats with lowercase string names. fromString matches case-insensitively against those
 * names and falls back to DEFAULT, so "SRV" gives SRV and "tcp" gives STANDARD; a null argument
 * throws.
 */
package app.utils.connman;

public enum UriFormat {
  STANDARD("standard"),
  SRV("srv");

  public static UriFormat DEFAULT = STANDARD;
  private final String name;

  UriFormat(String name) {
    this.name = name;
  }

  public static UriFormat fromString(String format) {
    String f = format.toLowerCase();
    for (UriFormat pt : UriFormat.values()) {
      if (pt.toString().equals(f)) {
        return pt;
      }
    }
    return DEFAULT;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public boolean isStandard() {
    return STANDARD == this;
  }

  public boolean isSRV() {
    return SRV == this;
  }
}
