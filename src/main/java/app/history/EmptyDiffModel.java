/*
 * Null-object subclass of DiffModel. Every setter ignores its argument, and the getters return an
 * empty tree, a new empty list, true for isEmpty or null for the progress tracker.
 */
package app.history;

import java.util.ArrayList;
import java.util.List;

import t3.history.store.entity.ProgressTracker;
import t3.history.tree.ModelTree;

/**
 * A null object for an empty diff model
 */
public class EmptyDiffModel extends DiffModel {

    public EmptyDiffModel() {
        // A null comparison config is never read, because rebuildDiffs, its only reader, is
        // overridden to do nothing.
        super(null);
    }

    @Override
    public void setTree(ModelTree tree) {

    }

    @Override
    public ModelTree getTree() {
        return ModelTree.empty();
    }

    @Override
    public List getExclusions() {
        // A fresh list is returned on each call, so changes by one caller do not reach later
        // calls.
        return new ArrayList();
    }

    @Override
    public void setExclusions(List exclusions) {

    }

    @Override
    public List getSortedDiffs() {
        return new ArrayList();
    }

    @Override
    public void rebuildDiffs() {

    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void setProgress(ProgressTracker progress) {

    }

    @Override
    public ProgressTracker getProgress() {
        return null;
    }

}
