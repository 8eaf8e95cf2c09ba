/*
 * Holds a name and a string value that cannot be changed after construction; a value given alone
 * is named after the default display mode's string form.
 */
package t3.eldanex.gui.aggregation;

public class NamedText {
  private String name;
  private String value;

  NamedText(String value) {
    this(DisplayMode.DEFAULT.toString(), value);
  }

  NamedText(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  static String defaultName() {
    return "default";
  }

  public String getValue() {
    return value;
  }
}
