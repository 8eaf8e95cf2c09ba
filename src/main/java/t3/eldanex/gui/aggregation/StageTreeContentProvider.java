/*
 * Supplies a two-level tree to a JFace viewer. The input is expected to be an array of roots; a
 * StageEntry root has its lines as children, and every other element is a leaf. getParent returns
 * null, so the viewer gets no path upward from a child.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StageTreeContentProvider implements ITreeContentProvider {


    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object o, Object o1) {
    }

    @Override
    public Object[] getElements(Object o) {
        // An input that is not an array gives an empty tree.
        if (o instanceof Object[]) {
            return (Object[]) o;
        } else {
            return new Object[0];
        }
    }

    @Override
    public Object[] getChildren(Object o) {
        if (o instanceof StageEntry) {
            StageEntry stageEntry = (StageEntry) o;
            // A new array is built from the stage's lines on every call.
            return stageEntry.getLines().toArray();
        }

        return new Object[0];
    }

    @Override
    public Object getParent(Object o) {
        return null;
    }

    @Override
    public boolean hasChildren(Object o) {
        if (o instanceof StageEntry) {
            StageEntry stageEntry = (StageEntry) o;
            // This matches getChildren: a stage with no lines shows no expand arrow.
            return !stageEntry.getLines().isEmpty();
        }
        return false;
    }
}
