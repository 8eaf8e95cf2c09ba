package app.history;

import java.util.Comparator;

import t3.compare.sync.diff.DiffEntry;

/**
 * Comparator for diffs. Orders entries by the string form of their left value followed by their right value.
 */
class DiffComparator implements Comparator {

    final DiffModel model;

    DiffComparator(DiffModel model) {
        this.model = model;
    }

    public int compareKeys(DiffEntry o1, DiffEntry o2) {
        String left1 = o1.getLeft() == null ? "" : o1.getLeft().toString();
        String right1 = o1.getRight() == null ? "" : o1.getRight().toString();

        String left2 = o2.getLeft() == null ? "" : o2.getLeft().toString();
        String right2 = o2.getRight() == null ? "" : o2.getRight().toString();

        return (left1 + right1).compareTo(left2 + right2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareKeys(((DiffEntry) o1), ((DiffEntry) o2));
    }
}
