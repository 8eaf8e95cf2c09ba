/*
 * Lists the query combinators, each carrying a display description, an operator name, an
 * element-match flag and labels for the first and following conditions. toString returns the
 * description, so getByString parses display text and falls back to older wording, while
 * getByInternalName parses the operator name.
 */
package t3.eldanex.mongodb.ui;

public enum MatchMode
{
  AND("Match all ($and)", "$and", false, "Where", "And"), 
  OR("Match any ($or)", "$or", false, "Either", "Or"), 
  NOR("Match none ($nor)", "$nor", false, "Neither", "Nor"), 
  ELEM_MATCH("Has array element(s) matching", "$elemMatch", true, "With", "And"), 
  NOT_ELEM_MATCH("Has no array element matching", "$notElemMatch", true, "Neither", "Nor");

  private final String description;
  private final String internalName;
  private final boolean isElemMatch;
  private final String firstLabel;
  private final String combinationLabel;

  private MatchMode(String description, String internalName, boolean isElemMatch, String firstLabel, String combinationLabel) {
    this.description = description;
    this.internalName = internalName;
    this.isElemMatch = isElemMatch;
    this.firstLabel = firstLabel;
    this.combinationLabel = combinationLabel;
  }

  /**
   * Tries the current descriptions first; for example "Match all of ($and)" matches none of them,
   * falls through to getByV1String and yields AND. Unknown text, including null, returns null.
   */
  public static MatchMode getByString(String value) {
    for (MatchMode m2 : MatchMode.values()) {
      if (m2.toString().equals(value)) return m2;
    }
    return getByV1String(value);
  }

  // Descriptions used by older saved queries
  private static MatchMode getByV1String(String value) {
    if ("Match all of ($and)".equals(value))
      return AND;
    if ("Match any of ($or)".equals(value))
      return OR;
    if ("Match none of ($nor)".equals(value))
      return NOR;
    if ("Has array element(s) matching".equals(value))
      return ELEM_MATCH;
    if ("Has no array elements matching".equals(value)) {
      return NOT_ELEM_MATCH;
    }
    return null;
  }

  /**
   * Operator names are compared exactly, so "$OR" or null returns null rather than OR.
   */
  public static MatchMode getByInternalName(String internalName) {
    for (MatchMode v : MatchMode.values()) {
      if (v.internalName.equals(internalName)) {
        return v;
      }
    }

    return null;
  }

  @Override
  public String toString()
  {
    return this.description;
  }

  public String getInternalName() {
    return this.internalName;
  }

  public boolean isElemMatch() {
    return this.isElemMatch;
  }

  public String getFirstLabel() {
    return this.firstLabel;
  }

  public String getCombinationLabel() {
    return this.combinationLabel;
  }
}
