/*
 * Renders a PipelineDraft as mongo shell script text. Disabled stages go into a top-level array
 * variable, enabled stages form the pipeline array passed to
 * db.getCollection(name).aggregate(...), and an options object and a footer comment follow. Output
 * goes through an IndentedWriter that wraps one StringBuilder. Each stage or option is a
 * ScriptLine lambda that prints itself into that writer, while appendBlock and appendAll place the
 * brackets and separators. Stage bodies are the stage's own line labels, copied verbatim rather
 * than regenerated.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.model.Collation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.text.escape.JsEscaper;

import app.utils.CollationException;
import app.utils.ExternalLinks;
import app.utils.MongoHelper;

public class AggregationScriptBuilder {

  /**
   * Builds the whole script in one pass and returns the buffer's contents once every nested lambda
   * has printed. Within each group, stages keep the order of getStages(), because filtering a
   * stream keeps element order.
   */
  public static String toScript(PipelineDraft working) {
    StringBuilder sb = new StringBuilder();
    IndentedWriter iw = new IndentedWriter(sb);

    // disabled stages
    List<StageEntry> excludedStages =
        ((List<StageEntry>) working.getStages()).stream().filter(s -> !s.isEnabled()).collect(Collectors.toList());

    // The disabled-stages variable is written only when at least one stage is disabled. Each entry
    // keeps its stage number and operator, so it can be told apart from the active pipeline.
    if (!excludedStages.isEmpty()) {
      iw.append("// Stages that have been excluded from the aggregation pipeline query").newLine();
      iw.append("__3tsoftwarelabs_disabled_aggregation_stages");
      iw.append(" = ")
          .appendBlock(
              "[",
              b -> {
                List<ScriptLine> disabledLines =
                    excludedStages.stream()
                        .map(AggregationScriptBuilder::excludedStageLine)
                        .collect(Collectors.toList());

                b.newLine().appendAll(disabledLines, l -> l.append(",").newLine().newLine());
              },
              "]")
          .newLine()
          .newLine();
    }

    // regular stages
    List<StageEntry> activeStages =
        ((List<StageEntry>) working.getStages()).stream().filter(s -> s.isEnabled()).collect(Collectors.toList());

    // The collection name is passed through JsEscaper before it is wrapped in double quotes, so
    // the name ends up inside a JavaScript string literal.
    iw.append("db.getCollection(" + "\"" + JsEscaper.escape(working.getName()) + "\")");

    iw.append(".aggregate")
        .appendBlock(
            "(",
            bl -> {
              bl.newLine();

              // pipeline
              if (activeStages.isEmpty()) {
                // An empty active list still gives aggregate an empty array literal, so the first
                // argument is present even when every stage is disabled.
                bl.append("[ ]");
              } else {
                bl.append("// Pipeline").newLine();

                bl.appendBlock(
                    "[",
                    b -> {
                      List<ScriptLine> stageLines =
                          activeStages.stream()
                              .map(AggregationScriptBuilder::stageLine)
                              .collect(Collectors.toList());

                      b.appendAll(stageLines, l -> l.append(",").newLine().newLine());
                    },
                    "]");
              }

              // options
              bl.append(",").newLine().newLine();
              bl.append("// Options").newLine();
              bl.appendBlock(
                  "{", opt -> opt.appendAll(collectOptions(working), l -> l.append(",").newLine().newLine()), "}");

              // The footer comment goes inside the aggregate parentheses, after the options block
              // and before the closing ");".
              String footer4m = "// Created with DataForge, the IDE for MongoDB - " + ExternalLinks.productLink;

              bl.newLine().newLine().append(footer4m).newLine();
            },
            ");");

    return sb.toString();
  }

  /**
   * Looks for three keys in getExtras(): allowDiskUse, collation and hint. Each key that is
   * present adds one ScriptLine, always in that order, and the result is an empty list when none
   * of them is present.
   */
  private static List<ScriptLine> collectOptions(PipelineDraft working) {
    List<ScriptLine> lines = new ArrayList<>();
    if (!working.getExtras().containsKey("allowDiskUse")
        && !working.getExtras().containsKey("collation")
        && !working.getExtras().containsKey("hint")) {
      // no options chosen, skipping section
      return lines;
    }
    // if we have options, construct the text with comma separated values
    if (working.getExtras().containsKey("allowDiskUse")) {
      // The allowDiskUse value is appended unquoted, exactly as stored in the extras map.
      lines.add(
          (b) -> {
            b.append("allowDiskUse").append(": ").append(working.getExtras().get("allowDiskUse"));
          });
    }
    if (working.getExtras().containsKey("collation")) {
      // The collation lambda runs only when the line is printed, so parsing happens while toScript
      // renders, not when collectOptions builds the list.
      lines.add(
          (b) -> {
            b.append("collation")
                .append(": ")
                .appendBlock(
                    "{",
                    opt -> {
                      // If parsing fails the error is logged and the collation block is left empty.
                      Collation collation = null;
                      try {
                        // The extras entry is cast to a Map and wrapped in a Document before
                        // parsing; only a CollationException is caught here, and it leaves the
                        // braces empty.
                        collation = MongoHelper.parseCollation(
                            new Document((Map<String, Object>) working.getExtras().get("collation")));
                      } catch (CollationException t) {
                        Logger.error("[Aggregation Editor] Unexpected error when parsing collation options from CollationOptionsComposite.");
                        return;
                      }
                      List<String> properties = new ArrayList<>();

                      // Each collation property is added only when it is non-null, in this fixed
                      // order. Strings and enum values are quoted (the enums through getValue),
                      // strength becomes its integer, and booleans are unquoted. Example: locale
                      // fr with strength SECONDARY gives the lines locale: "fr" and strength: 2.
                      Optional.ofNullable(collation.getLocale())
                          .ifPresent(s -> properties.add("locale: \"" + s + "\""));
                      Optional.ofNullable(collation.getStrength())
                          .ifPresent(s -> properties.add("strength: " + s.getIntRepresentation()));
                      Optional.ofNullable(collation.getCaseLevel())
                          .ifPresent(s -> properties.add("caseLevel: " + s));
                      Optional.ofNullable(collation.getCaseFirst())
                          .ifPresent(s -> properties.add("caseFirst: \"" + s.getValue() + "\""));
                      Optional.ofNullable(collation.getNumericOrdering())
                          .ifPresent(s -> properties.add("numericOrdering: " + s));
                      Optional.ofNullable(collation.getAlternate())
                          .ifPresent(s -> properties.add("alternate: \"" + s.getValue() + "\""));
                      Optional.ofNullable(collation.getMaxVariable())
                          .ifPresent(s -> properties.add("maxVariable: \"" + s.getValue() + "\""));
                      Optional.ofNullable(collation.getBackwards())
                          .ifPresent(s -> properties.add("backwards: " + s));
                      Optional.ofNullable(collation.getNormalization())
                          .ifPresent(s -> properties.add("normalization: " + s));
                      opt.appendAll(
                          properties.stream().map(ScriptLine::literal).collect(Collectors.toList()),
                          l -> l.append(",").newLine());
                    },
                    "}");
          });
    }
    // The hint is converted with MongoHelper.toBsonValue. A string hint becomes a quoted index
    // name, for example idx_1 gives hint: "idx_1", and a document hint becomes its JSON. Any other
    // BSON type leaves value null, and then no hint line is added.
    if (working.getExtras().containsKey("hint")) {
      String value = null;
      BsonValue parsed= MongoHelper.toBsonValue(working.getExtras().get("hint"));
      if(parsed instanceof BsonString) {
    	  value = String.format("\"%s\"",((BsonString)parsed).getValue());
      }else if(parsed instanceof  BsonDocument) {
    	  value = ((BsonDocument)parsed).toJson();
      }
      
      // An effectively final copy is needed so the lambda below can capture the hint text.
      final String plainHint = value;
      if (plainHint != null) {
        lines.add(
            (b) -> {
              b.append("hint: ").append(plainHint);
            });
      }
    }
    return lines;
  }

  /**
   * Prints a disabled stage as an object holding a comment, its stage number and a source object
   * with the operator and body. Example: stage 3 using $match gives "// Stage 3 - excluded", then
   * stage: 3,  source: { $match: ... }.
   */
  private static ScriptLine excludedStageLine(StageEntry stageEntry) {
    return b -> {
      b.appendBlock(
          "{",
          s -> {
            s.append("// Stage ")
                .append(stageEntry.stageNum)
                .append(" - excluded")
                .newLine()
                .append("stage")
                .append(": ")
                .append(stageEntry.stageNum)
                .append(",  ")
                .append("source")
                .append(": ")
                .appendBlock(
                    "{",
                    v -> {
                      v.append(stageEntry.getOperator()).append(": ");
                      printStageBody(v, stageEntry);
                    },
                    "}");
          },
          "}");
    };
  }

  /**
   * Prints an enabled stage as a "// Stage n" comment line followed by a braced object keyed by
   * the stage's operator.
   */
  private static ScriptLine stageLine(StageEntry stageEntry) {
    return b -> {
      b.append("// Stage ").append(stageEntry.stageNum).newLine();
      b.appendBlock(
          "{",
          s -> {
            s.append(stageEntry.getOperator()).append(": ");
            printStageBody(s, stageEntry);
          },
          "}");
    };
  }

  /**
   * The body consists of the label of each entry from getLines(), written verbatim with a newline
   * after each. When the stage has a name, a "// _NAME:" comment line is inserted ahead of the
   * labels.
   */
  private static void printStageBody(IndentedWriter iw, StageEntry stageEntry) {
    List<String> rawLines =
        stageEntry.getLines().stream().map(l -> l.label).collect(Collectors.toList());

    if (stageEntry.getStageName() != null) {
      rawLines.add(0, "// _NAME: " + stageEntry.getStageName());
    }

    iw.appendAll(rawLines.stream().map(ScriptLine::literal).collect(Collectors.toList()),IndentedWriter::newLine);
  }
}
