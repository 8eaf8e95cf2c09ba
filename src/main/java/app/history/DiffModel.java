/*
 * Holds the comparison tree for one source and target configuration and derives a flat list of
 * diff entries from it. The diff list is refreshed only in rebuildDiffs, so rebuildDiffs must be
 * called after setTree before getSortedDiffs reflects the new tree. getSortedDiffs sorts a copy,
 * so the internal list keeps its build order.
 */
package app.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.compare.ComparisonConfig;
import t3.compare.sync.diff.DiffEntry;
import t3.history.store.entity.ProgressTracker;
import t3.history.tree.ModelNode;
import t3.history.tree.ModelTree;
import dbdoc.utils.document.DiffKind;

public class DiffModel {
    private final ComparisonConfig connectionInfo;

    /**
     * Filled only by rebuildDiffs, which clears it first so that rebuilding never duplicates
     * entries.
     */
    private final List diffs = new ArrayList<>();
    private List exclusions = new LinkedList<>();
    private ModelTree tree = ModelTree.empty();

    private ProgressTracker progress;

    public DiffModel(ComparisonConfig connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setTree(ModelTree tree) {
        this.tree = tree;
    }

    public ModelTree getTree() {
        return tree;
    }

    public List getExclusions() {
        return this.exclusions;
    }

    public void setExclusions(List exclusions) {
        this.exclusions = exclusions;
    }

    public List getSortedDiffs() {
        List list = new ArrayList(tree.size());
        list.addAll(diffs);
        Collections.sort(list, new DiffComparator(this));
        return list;
    }

    public void rebuildDiffs() {
        diffs.clear();

        for (ModelNode entry : tree) {
            // Each node becomes a DIFFERING entry whose left and right values are both the node's
            // value.
            diffs.add(new DiffEntry(DiffKind.DIFFERING, connectionInfo.getSourceConfig(), connectionInfo.getTargetConfig(), entry.getValue(), entry.getValue()));
        }
    }

    public boolean isEmpty() {
        // A null tree counts as empty.
        return tree == null || tree.isEmpty();
    }

    public void setProgress(ProgressTracker progress) {
        this.progress = progress;
    }

    public ProgressTracker getProgress() {
        return progress;
    }

}
