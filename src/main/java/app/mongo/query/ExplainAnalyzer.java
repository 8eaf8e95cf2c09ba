/*
 * Walks an explain execution plan depth-first from the root stage, visiting each stage before its
 * children. The walk gathers COLLSCAN warnings, the names of indexes used, summed counters and one
 * StageStats entry per stage. One ExplainAccumulator is passed through every step of the walk. At
 * the end its contents are copied into an immutable ExplainStats, whose flag is true exactly when
 * at least one warning was collected.
 */
package app.mongo.query;

import java.util.List;
import java.util.Set;

public class ExplainAnalyzer {
    private static final long SECOND_MILLIS = 1000L;

    public static ExplainStats analyze(t3.utils.explain.ExecutionPlan executionPlan) {
        if (executionPlan == null || executionPlan.getRootStage() == null) {
            // A null plan or root stage gives stats with no warnings, indexes or stages and with
            // all counts at zero.
            return new ExplainStats(false, List.of(), Set.of(), 0L, 0L, 0L, List.of());
        }
        ExplainAccumulator acc = new ExplainAccumulator();
        walkStage(executionPlan.getRootStage(), acc);
        return new ExplainStats(!acc.warnings.isEmpty(), List.copyOf(acc.warnings), Set.copyOf(acc.indexNames), acc.counters.docsExamined, acc.counters.keysExamined, acc.counters.nReturned, List.copyOf(acc.stages));
    }

    private static void walkStage(t3.utils.explain.PlanStage stage, ExplainAccumulator acc) {
        if (stage == null) {
            return;
        }
        String stageName = stage.getLabel();
        String indexName = indexName(stage);
        // The root is the stage visited while no stage has been recorded yet. recordStage must
        // therefore stay after accumulateCounters; moving it earlier would mean no stage is ever
        // treated as the root.
        boolean isRootStage = acc.stages.isEmpty();
        collectCollscan(stage, stageName, acc);
        recordIndexUse(stageName, indexName, acc);
        accumulateCounters(stage, isRootStage, acc);
        recordStage(stage, stageName, indexName, acc);
        visitChildren(stage, acc);
    }

    private static void collectCollscan(t3.utils.explain.PlanStage stage, String stageName, ExplainAccumulator acc) {
        if (!"COLLSCAN".equals(stageName)) {
            return;
        }
        long needYield = stage.getNeedYield();
        // Each COLLSCAN stage adds one warning. The warning includes the stage's needYield value
        // when it is positive, and otherwise uses a generic full-scan message.
        acc.warnings.add(needYield > 0 ? String.format("COLLSCAN examined %d documents", Long.valueOf(needYield)) : "COLLSCAN detected (full collection scan)");
    }

    private static void recordIndexUse(String stageName, String indexName, ExplainAccumulator acc) {
        if ("IXSCAN".equals(stageName) || "COUNT_SCAN".equals(stageName)) {
            if (indexName != null) {
                acc.indexNames.add(indexName);
            }
        } else if ("IDHACK".equals(stageName)) {
            acc.indexNames.add("_id_");
        }
    }

    // Examined counts are summed over leaf stages only.
    private static void accumulateCounters(t3.utils.explain.PlanStage stage, boolean isFirst, ExplainAccumulator acc) {
        // Negative counter values are clamped to zero. Example: two leaf stages reporting
        // needYield 5 and 7 give docsExamined 12.
        long needYield = Math.max(0, stage.getNeedYield());
        long needTime = Math.max(0, stage.getNeedTime());
        long advanced = Math.max(0, stage.getAdvanced());
        if (stage.getChildren().isEmpty()) {
            acc.counters.docsExamined += needYield;
            acc.counters.keysExamined += needTime;
        }
        accumulateReturned(isFirst, advanced, stage, acc);
    }

    // The returned count comes from the root stage, or from its children when the root reports none.
    private static void accumulateReturned(boolean isFirst, long advanced, t3.utils.explain.PlanStage stage, ExplainAccumulator acc) {
        if (!isFirst) {
            return;
        }
        if (advanced > 0) {
            acc.counters.nReturned = advanced;
            return;
        }
        // Only direct children are summed. Example: a root with advanced 0 over children reporting
        // 3 and 4 gives nReturned 7.
        for (t3.utils.explain.PlanStage child : (List<t3.utils.explain.PlanStage>) stage.getChildren()) {
            acc.counters.nReturned += Math.max(0, child.getAdvanced());
        }
    }

    private static void recordStage(t3.utils.explain.PlanStage stage, String stageName, String indexName, ExplainAccumulator acc) {
        long needYield = Math.max(0, stage.getNeedYield());
        long needTime = Math.max(0, stage.getNeedTime());
        // A negative getNReturned is treated as not reported, and the total keys examined is used
        // instead.
        long n = stage.getNReturned() >= 0 ? stage.getNReturned() : stage.getTotalKeysExamined();
        acc.stages.add(new StageStats(stageName, needYield, needTime, n, stage.getExclusiveAdvanced(), indexName));
    }

    private static void visitChildren(t3.utils.explain.PlanStage stage, ExplainAccumulator acc) {
        for (t3.utils.explain.PlanStage child : (List<t3.utils.explain.PlanStage>) stage.getChildren()) {
            walkStage(child, acc);
        }
    }

    /**
     * Returns null when the raw document is absent or its indexName value is not a String.
     */
    private static String indexName(t3.utils.explain.PlanStage stage) {
        if (stage.getRawDocument() == null) {
            return null;
        }
        Object obj = stage.getRawDocument().get("indexName");
        return obj instanceof String ? (String) obj : null;
    }
}
