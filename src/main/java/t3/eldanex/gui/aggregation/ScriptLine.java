package t3.eldanex.gui.aggregation;

/**
 * A deferred chunk of script that prints itself into an IndentedWriter. empty prints nothing, and
 * literal appends one fixed string.
 */
@FunctionalInterface
public interface ScriptLine {
  public void print(IndentedWriter writer);

  public static ScriptLine empty() {
    return (w) -> {};
  }

  public static ScriptLine literal(String str) {
    return (w) -> w.append(str);
  }
}
