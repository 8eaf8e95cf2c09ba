/*
 * Holds one pipeline stage's number, operator, specification text and display flags, and keeps a
 * per-line label list that is rebuilt whenever the specification is replaced. Every setter calls
 * notifyChanged after its write, so observers see each change. Instances come from the create
 * factories, which run init after construction, from the public four-argument constructor, which
 * does not call init, or from a saved StageEntryType record. toRecord writes the same keys back,
 * and serialize returns that record as the component state.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Represents a single stage in an aggregation pipeline query.
 *
 */
public final class StageEntry implements StatefulComponent {
  /**
   * One-based position of the stage; getIndex and toIndex subtract one to get a zero-based list
   * index, so stage 1 maps to index 0.
   */
  public int stageNum;
  private String operator;
  private boolean enabled;
  private boolean failedRestore;
  private boolean expanded;
  private String stageName;

  private String specification;
  /**
   * Replaced by a new list on each setSpecification call; getLines returns this list itself.
   */
  private List<StageLabelHolder> lines;
  /**
   * True marks the specification as template text; any later setSpecification call resets it to
   * false.
   */
  private boolean specificationTemplate;

  private static final String TYPE_NAME = "StageEntry";

  public static StageEntry create(
      int stageNum,
      String operator,
      String specification,
      boolean specificationTemplate,
      boolean enabled,
      boolean failedRestore) {
    // init runs only after the constructor has returned, so it sees every field already set.
    StageEntry stage =
        new StageEntry(stageNum, operator, specification, specificationTemplate, enabled, failedRestore);
    stage.init();
    return stage;
  }

  public static StageEntry create(
      int stageNum,
      String operator,
      String specification,
      boolean specificationTemplate,
      boolean enabled,
      boolean failedRestore,
      String stageName) {
    StageEntry stage =
        new StageEntry(stageNum, operator, specification, specificationTemplate, enabled, failedRestore, stageName);
    stage.init();
    return stage;
  }

  private StageEntry(
      int stageNum,
      String operator,
      String specification,
      boolean specificationTemplate,
      boolean enabled,
      boolean failedRestore,
      String stageName) {
    this.stageNum = stageNum;
    this.operator = operator;
    this.failedRestore = failedRestore;
    this.enabled = enabled;
    this.expanded = false;
    this.stageName = stageName;

    // setSpecification calls replace and trim on its argument, so a null specification is stored
    // as an empty string instead of failing.
    if (specification == null) {
      this.setSpecification("");
    } else {
      this.setSpecification(specification);
    }

    // Must follow setSpecification, which clears the template flag; if the two lines were swapped,
    // the flag would always end up false.
    this.setSpecificationTemplate(specificationTemplate);
  }

  private StageEntry(
      int stageNum,
      String operator,
      String specification,
      boolean specificationTemplate,
      boolean enabled,
      boolean failedRestore) {
    this(stageNum, operator, specification, specificationTemplate, enabled, failedRestore, null);
  }

  /**
   * Creates an enabled stage with failedRestore false and no stage name.
   */
  public StageEntry(int stageNumber, String operator, String specification, boolean specificationTemplate) {
    this(stageNumber, operator, specification, specificationTemplate, true, false);
  }

  /**
   * The record must hold stageNum, enabled and failedRestore, because their values are unboxed
   * into primitives and a missing key fails with a NullPointerException. The argument map is not
   * read.
   */
  StageEntry(StageEntryType record, ArgumentMap argMap) {
    this(
        (Integer) record.get("stageNum"),
        (String) record.get("operator"),
        (String) record.get("specification"),
        false,
        (Boolean) record.get("enabled"),
        (Boolean) record.get("failedRestore"),
        (String) record.getOrDefault("stageName", null));

    // expanded and specificationTemplate are optional keys; when they are absent, both keep the
    // false value set during construction.
    if (record.get("expanded") != null) {
      this.expanded = (Boolean) record.get("expanded");
    }

    // Applied after construction because setSpecification, called from the constructor, resets the
    // template flag.
    if (record.get("specificationTemplate") != null) {
      this.specificationTemplate = (Boolean) record.get("specificationTemplate");
    }
  }

  /**
   * Returns a short description of the stage.
   *
   * @param appendEnabledFlag Whether the "Stage " prefix and a [disabled] marker should be included.
   */
  public String describe(boolean appendEnabledFlag) {
    // For stage 3 disabled, passing true gives "Stage 3 [disabled]" and passing false gives just
    // "3"; an enabled stage never gets the marker.
    StringBuilder builder = new StringBuilder();

    if (appendEnabledFlag) {
      builder.append("Stage ");
    }

    builder.append(this.stageNum);

    if (!this.enabled && appendEnabledFlag) {
      builder.append(" [disabled]");
    }

    return builder.toString();
  }

  /**
   * Equality uses only enabled, stageNum, operator and specification; the stage name and the
   * expanded, template and failedRestore flags are ignored.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    StageEntry that = (StageEntry) other;

    if (this.enabled != that.enabled) {
      return false;
    }

    if (this.stageNum != that.stageNum) {
      return false;
    }

    if (this.operator != null ? !this.operator.equals(that.operator) : that.operator != null) {
      return false;
    }

    return this.specification != null
        ? this.specification.equals(that.specification)
        : that.specification == null;
  }

  /**
   * Built from the same four fields as equals, so equal entries produce the same hash.
   */
  @Override
  public int hashCode() {
    int result = this.stageNum;
    result = 31 * result + (this.enabled ? 1 : 0);
    result = 31 * result + (this.operator != null ? this.operator.hashCode() : 0);
    result = 31 * result + (this.specification != null ? this.specification.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "StageEntry{"
        + "stageNum="
        + stageNum
        + ", operator='"
        + operator
        + '\''
        + ", specification='"
        + specification
        + '\''
        + '}';
  }

  public String getSpecification() {
    return this.specification;
  }

  /**
   * Trims the text and collapses each whitespace run, line breaks included, to one space; for
   * example "  {a:\n   1} " becomes "{a: 1}".
   */
  public String getNormalizedSpecification() {
    if (this.specification != null) {
      return this.specification.trim().replaceAll("\\s+", " ");
    }
    return null;
  }

  /**
   * Replaces the specification, clears the template flag and rebuilds one line entry per line
   * of the specification.
   */
  public void setSpecification(String specification) {
    this.specification = specification;
    this.lines = new ArrayList<>();
    // Any new specification counts as non-template until setSpecificationTemplate is called again.
    this.specificationTemplate = false;
    // Platform line separators become "\n" before trimming and splitting, so "\r\n" text leaves no
    // stray "\r" on a line; an empty specification still yields one line holding an empty string,
    // because the splitter keeps empty pieces.
    Splitter.on("\n")
        .split(this.specification.replace(System.lineSeparator(), "\n").trim())
        .forEach(line -> lines.add(new StageLabelHolder(this, this, line)));
    this.notifyChanged();
  }

  public List<StageLabelHolder> getLines() {
    return this.lines;
  }

  public boolean isSpecificationTemplate() {
    return this.specificationTemplate;
  }

  public void setSpecificationTemplate(boolean value) {
    this.specificationTemplate = value;
    this.notifyChanged();
  }

  public int getStageNum() {
    return this.stageNum;
  }

  public int getIndex() {
    return this.stageNum - 1;
  }

  public static int toIndex(int stageNum) {
    return stageNum - 1;
  }

  public String getOperator() {
    return this.operator;
  }

  public void setOperator(String value) {
    this.operator = value;
    this.notifyChanged();
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean value) {
    this.enabled = value;
    this.notifyChanged();
  }

  public boolean isFailedRestore() {
    return this.failedRestore;
  }

  public void setFailedRestore(boolean value) {
    this.failedRestore = value;
    this.notifyChanged();
  }

  public boolean isExpanded() {
    return this.expanded;
  }

  public void setExpanded(boolean value) {
    this.expanded = value;
    this.notifyChanged();
  }

  public String getStageName() {
    return this.stageName;
  }

  public void setStageName(String value) {
    this.stageName = value;
    this.notifyChanged();
  }

  /**
   * Writes every field except lines, which the record constructor rebuilds from the specification
   * through setSpecification.
   */
  public StageEntryType toRecord() {
    StageEntryType record = new StageEntryType();
    record.put("stageNum", this.stageNum);
    record.put("operator", this.operator);
    record.put("enabled", this.enabled);
    record.put("specification", this.specification);
    record.put("specificationTemplate", this.specificationTemplate);
    record.put("failedRestore", this.failedRestore);
    record.put("expanded", this.expanded);

    // The stageName key is left out when the name is null; the record constructor reads it with
    // getOrDefault, which gives null for a missing key.
    if (this.stageName != null) {
      record.put("stageName", this.stageName);
    }

    return record;
  }

  @Override
  public ComponentState serialize() {
    return this.toRecord();
  }
}
