/*
 * Builds the plan tree. The static parse sends a stage document either by its stage name to one
 * concrete subclass, or, for pipeline stages, through parseEmbedded, which unwraps an embedded
 * plan and pushes its namespace on the shared ExecutionContext while that plan is built. Each node
 * keeps its raw document, a label, counters that default to -1 and a mutable child list. Subclass
 * constructors fill these in and call parse again for child documents, so the tree is built
 * depth-first by recursion. buildStages and getPlanStages then turn a node into its visual steps.
 */
package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.explain.plan.CollectionScanPlan;
import t3.utils.explain.plan.CountScanPlan;
import t3.utils.explain.plan.EofPlan;
import t3.utils.explain.plan.FetchPlan;
import t3.utils.explain.plan.GeoNear2DPlan;
import t3.utils.explain.plan.IdHackPlan;
import t3.utils.explain.plan.IndexGroup;
import t3.utils.explain.plan.IndexScanPlan;
import t3.utils.explain.plan.LimitPlan;
import t3.utils.explain.plan.MultiIteratorPlan;
import t3.utils.explain.plan.OrPlan;
import t3.utils.explain.plan.PipelineStagePlan;
import t3.utils.explain.plan.ProjectionDefaultPlan;
import t3.utils.explain.plan.ProjectionPlan;
import t3.utils.explain.plan.ProjectionSimplePlan;
import t3.utils.explain.plan.ShardMergePlan;
import t3.utils.explain.plan.ShardMergeSortPlan;
import t3.utils.explain.plan.ShardingFilterPlan;
import t3.utils.explain.plan.SingleShardPlan;
import t3.utils.explain.plan.SkipPlan;
import t3.utils.explain.plan.SortKeyGeneratorPlan;
import t3.utils.explain.plan.SortPlan;
import t3.utils.explain.plan.SubplanPlan;
import t3.utils.explain.plan.TextMatchPlan;
import t3.utils.explain.plan.TextPlan;
import t3.utils.serial.bson.printer.BsonPrinter;

/**
 * Models a stage in the query execution plan.
 * 
 * Query stages are organized in a tree hierarchy, where a stage may have one or more child stages.
 */
public abstract class PlanStage {

  /**
   * Validate the specified stage document and create the appropriate stage object.
   *
   * @param cx the execution context
   * @param stageDoc a stage document from the execution plan.
   * @return a PlanStage instance
   */
  public static PlanStage parse(ExecutionContext cx, Document stageDoc) {
      // The whole stage document is formatted for the debug log before any validation, so very
      // large plans cost formatting time even when debug output is off.
      Logger.debug(String.format("parsing query stage:%n%s", new BsonPrinter().format(stageDoc).text));
      // A document with a "stage" field is a query-planner stage; a document without one is
      // treated as an aggregation pipeline stage keyed by its first field.
      final String stageName = stageDoc.getString("stage");
      // A non-null stage name always wins, even if the document also carries a $cursor or planner
      // sections.
      if (stageName != null) {
          // The whole stage document is passed on, so the chosen class finds the counters and
          // child stages at its top level.
          return createStageByName(cx, stageName, stageDoc);
      } else if (stageDoc.keySet().size() >= 1) {
          // Document keeps insertion order, so the first key is the first field of the stage
          // document as it was parsed.
          String action = stageDoc.keySet().iterator().next(); // pick the first key
          // When the stage wraps its plan in a "$cursor" document, the explain output is read from
          // that document instead of the stage itself.
          Object subStage = stageDoc.get("$cursor");
          // The action name always comes from the outer document, so an unwrapped $cursor plan
          // still carries the pipeline operator as its stage name.
          if (subStage instanceof Document) {
              // We support the raw pipeline which is embedded inside a $cursor.
              return parseEmbedded(cx, action, (Document) subStage);
          } else {
              // Otherwise look for the stages in the document itself.
              return parseEmbedded(cx, action, stageDoc);
          }
      } else {
          // Only an empty document reaches this branch.
          return createUnknownStage(cx, stageDoc);
      }
  }
  
  /**
   * Maps a stage name to its plan class; the class names do not always match the stage names, so
   * check the mapping before changing a case.
   */
  private static PlanStage createStageByName(ExecutionContext cx, String stageName, Document stageDoc) {
      // A switch on a String compares with equals, so names match case-sensitively; "collscan"
      // would fall to the default.
      switch (stageName) {
          case "COLLSCAN":
              return new CollectionScanPlan(cx, stageDoc);
          case "COUNT_SCAN":
              return new CountScanPlan(cx, stageDoc);
          case "EOF":
              return new EofPlan(cx, stageDoc);
          case "FETCH":
              return new FetchPlan(cx, stageDoc);
          case "GEO_NEAR_2D":
              return new GeoNear2DPlan(cx, stageDoc);
          case "IDHACK":
              return new IdHackPlan(cx, stageDoc);
          case "IXSCAN":
              return new IndexScanPlan(cx, stageDoc);
          case "LIMIT":
              return new LimitPlan(cx, stageDoc);
          case "MULTI_ITERATOR":
              return new MultiIteratorPlan(cx, stageDoc);
          case "OR":
              return new OrPlan(cx, stageDoc);
          case "PROJECTION":
              return new ProjectionPlan(cx, stageDoc);
          case "PROJECTION_DEFAULT":
              return new ProjectionDefaultPlan(cx, stageDoc);
          case "PROJECTION_SIMPLE":
              return new ProjectionSimplePlan(cx, stageDoc);
          case "SINGLE_SHARD":
              return new SingleShardPlan(cx, stageDoc);
          case "SKIP":
              return new SkipPlan(cx, stageDoc);
          case "SORT":
              return new SortPlan(cx, stageDoc);
          case "SORT_KEY_GENERATOR":
              return new SortKeyGeneratorPlan(cx, stageDoc);
          case "SHARDING_FILTER":
              return new ShardingFilterPlan(cx, stageDoc);
          case "SHARD_MERGE":
              return new ShardMergePlan(cx, stageDoc);
          case "SHARD_MERGE_SORT":
              return new ShardMergeSortPlan(cx, stageDoc);
          case "SUBPLAN":
              return new SubplanPlan(cx, stageDoc);
          case "TEXT":
              return new TextPlan(cx, stageDoc);
          case "TEXT_MATCH":
              return new TextMatchPlan(cx, stageDoc);
          // Unrecognised stage names still produce a node, so parsing never fails on an unknown
          // stage.
          default:
              // If all else fails, create a generic stage.
              return new IndexGroup(cx, stageDoc);
          }
      }

      /**
       * Parse the stage embedded in the execution stats or the winning plan of the document.
       * If no such stage is found, the document is treated as a pipeline stage.
       */
      private static PlanStage parseEmbedded(ExecutionContext cx, String stageName, Document stageDoc) {
          // Execution stats are preferred over the winning plan, because only they carry runtime
          // counters; queryPlanner-only output falls back to the winning plan.
          Document executionStages = stageDoc.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
          if (executionStages == null) {
              executionStages = stageDoc.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
          }
          // The class is chosen by the stage name inside the chosen section, not by the outer
          // action, so a $cursor that wraps a COLLSCAN becomes a CollectionScanPlan.
          String optStageName = executionStages != null ? executionStages.getEmbedded(List.of("stage"), String.class) : null;
          // With neither section, or no stage name in it, the stage is kept as an opaque pipeline
          // stage under the action name.
          if (optStageName == null) {
              // For a stage with a $cursor, the document kept here is the inner $cursor document,
              // not the whole pipeline stage.
              return new PipelineStagePlan(cx, stageName, stageDoc);
          }
          // The namespace is read from the queryPlanner section of the same document and may be
          // absent even when a plan was found.
          String namespaceName = stageDoc.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
          // The namespace is pushed only while the embedded plan is built, so child stages created
          // during construction see it.
          if (namespaceName != null) {
              cx.pushNamespace(namespaceName);
          }
          try {
              // Note the executionStats that are already in the stage {} wrapper (e.g., millis,
              // numSeeks, etc) are *not* retained.
              return createStageByName(cx, optStageName, executionStages);
          } finally {
              // The pop runs in finally and is guarded by the same null check as the push, so the
              // namespace stack stays balanced even if stage construction throws.
              if (namespaceName != null) {
                  cx.popNamespace();
              }
          }
      }
    
    /**
     * Parse any other type of stage.
     */
    private static PlanStage createUnknownStage(ExecutionContext cx, Document stageDoc) {
        // Returns a generic stage.
        return new IndexGroup(cx, stageDoc);
    }
    
    /**
     * The context is shared with every other stage of the same parse, so getNamespace gives
     * whatever is on the stack when it is called, not what was there when this stage was built.
     */
    private final ExecutionContext context;
    private final Document rawDocument;
    private Document document;
    /**
     * Starts empty rather than null; PlanBase sets it from the stage field or from the pipeline
     * operator.
     */
    private String label = "";
    /**
     * All counters use -1 to mean "not reported"; zero is a real measured value.
     */
    private long nReturned = -1;
    /**
     * Every counter below starts at -1, and its getter returns -1 until a subclass sets a value.
     */
    private long executionTimeMillis = -1;
    private long totalKeysExamined = -1;
    private long totalDocsExamined = -1;
    private long works = -1;
    private long advanced = -1;
    private long needTime = -1;
    private long needYield = -1;
    /**
     * Filled by subclass constructors through addChild; for pipeline chains, ExecutionPlan adds
     * the previous stage after construction.
     */
    private final List<PlanStage> children = new ArrayList<>(); 
    
    /**
     * Constructs the base of a stage. 
     * @param cx is the current execution context
     * @param rawDocument is the raw document element
     */
    protected PlanStage(ExecutionContext cx, Document rawDocument) {
        this.context = cx;
        this.rawDocument = rawDocument;
        // The working document starts as the raw document; subclasses may replace it through
        // setDocument, while rawDocument keeps the original.
        this.setDocument(rawDocument);
    }
    
    /**
     * Add a child to the PlanStage.
     * 
     * @param stage the child stage
     */
    protected void addChild(PlanStage stage) {
        // Children keep insertion order, which for PlanBase is inputStage, then inputStages, then
        // the shard plans.
        children.add(stage);
    }
    
    public List<PlanStage> getChildren() {
        // Returns the live list, so callers can change the children of this stage.
        return children;
    }
    
    public ExecutionContext getContext() { 
        return context;
    }
    
    public Document getRawDocument() {
        return rawDocument;
    }
    
    public Document getDocument() {
        return document;
    }
    
    /**
     * Set the document for the stage.
     */
    protected void setDocument(Document document) {
        this.document = document;
    }
    
    public String getLabel() {
        return label; 
    }
    
    public void setLabel(String label) {
        this.label = label;   
    }
    
    public long getNReturned() {
        return nReturned;
    }
    
    public void setNReturned(long nReturned) {
        this.nReturned = nReturned;
    }
    
    public long getExecutionTimeMillis() {
        return executionTimeMillis;
    }
    
    public void setExecutionTimeMillis(long executionTimeMillis) {
        this.executionTimeMillis = executionTimeMillis;
    }

    public long getTotalKeysExamined() {
        return totalKeysExamined;
    }
    
    public void setTotalKeysExamined(long totalKeysExamined) {
        this.totalKeysExamined = totalKeysExamined;
    }
    
    public long getTotalDocsExamined() {
        return totalDocsExamined;
    }
    
    public void setTotalDocsExamined(long totalDocsExamined) {
        this.totalDocsExamined = totalDocsExamined;
    }
    
    public long getWorks() {
        return works;
    }
    
    public void setWorks(long works) {
        this.works = works;
    }
    
    public long getAdvanced() {
        return advanced;
    }
    
    public void setAdvanced(long advanced) {
        this.advanced = advanced;
    }

    public long getNeedTime() {
        return needTime;
    }
    
    public void setNeedTime(long needTime) {
        this.needTime = needTime;
    }

    public long getNeedYield() {
        return needYield;
    }
    
    public void setNeedYield(long needYield) {
        this.needYield = needYield;
    }

    /**
     * Estimates the advances due to this stage alone by subtracting the largest child total. For
     * example, 100 own and children 60 and 80 give 20. An unreported total (-1) is returned as is,
     * and the result is clamped at 0.
     */
    public long getExclusiveAdvanced() {
        // getAdvancedTotal can be overridden, so a subclass changes both this stage's total and
        // the child totals compared below.
        long result = getAdvancedTotal();
        // -1 passes straight through as the marker for an unreported value; a reported 0 goes on
        // to the subtraction.
        if (result == -1) {
            return result;
        } else {
            // Children are compared by their totals, not by their exclusive values; an empty child
            // list gives -1 through orElse.
            long maxChildAdvanced = children.stream()
                    .map(PlanStage::getAdvancedTotal)
                    .max(Long::compareTo)
                    .orElse(-1L);
            // If there are no children, or every child reports -1, the stage's own total is
            // returned unchanged.
            if (maxChildAdvanced == -1) {
                // For a leaf such as a scan, the exclusive value equals the total, so 30 stays 30.
                return result;
            } else {
                // Clamped because a child can report a larger total than its parent: 50 own and a
                // child of 70 gives 0, not -20.
                return Math.max(0, result - maxChildAdvanced);
            }
        }
    }

    /**
     * The base total is just the advanced counter. PlanBase stores the stage's time in that
     * counter, so for its subclasses the exclusive value is a time difference.
     */
    public long getAdvancedTotal() {
        return getAdvanced();
    }

    /**
     * Returns the list of plan stages built by {@link #buildStages()}, after finishing the last one.
     */
    public List<StageBase> getPlanStages() {
        // The list returned by buildStages must be non-empty and its last element must implement
        // PlanStep, or the index or the cast on the next line throws.
        var result = buildStages();
        ((PlanStep) result.get(result.size() - 1)).finish();
        return result;
    }

    /**
     * Builds the list of plan stages.
     */
    public abstract List buildStages();
}
