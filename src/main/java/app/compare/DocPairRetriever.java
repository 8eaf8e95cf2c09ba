/*
 * Walks a list of diff entries, fetching the source and target documents for each through
 * PairBuilder and turning the pair into a DiffRecord. keyIterator is the shared cursor: the
 * constructor points it at the whole list, retrievePairs replaces it with a page of that list, and
 * hasNext and nextDocPair read whichever cursor is current. cancel stops retrievePairs between
 * entries.
 */
package app.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.compare.sync.diff.DiffEntry;
import app.sync.ui.DiffRecord;
import app.sync.ui.DocPair;
import app.utils.connman.Connection2;
import t3.utils.document.compare.DocComparer;

public class DocPairRetriever {

    /**
     * volatile so that a cancel from another thread is seen by the loop in retrievePairs. It is
     * never cleared here, so once it is set, later calls return no pairs.
     */
    protected volatile boolean cancelled = false;
    protected final List<DiffEntry> keys;
    private final Connection2 sourceConnection;
    private final Connection2 targetConnection;
    private final FieldList fieldFilter;
    private final ComparisonConfig config;
    private Iterator<DiffEntry> keyIterator;

    public DocPairRetriever(List<DiffEntry> keys, Connection2 sourceConnection, Connection2 targetConnection, FieldList fieldFilter, ComparisonConfig config) {
        this.keys = keys;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.fieldFilter = fieldFilter;
        this.config = config;
        this.keyIterator = keys.iterator();
    }

    /**
     * Overridable hook that retrievePairs calls for each entry.
     */
    protected DiffRecord nextPair() {
        return nextDocPair();
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean hasNext() {
        return keyIterator.hasNext();
    }

    /**
     * Gets the next pair of matching records to compare.
     *
     * @return the comparison of the two records, or null if the fetched records don't match the diff entry
     */
    public DiffRecord nextDocPair() {

        // Throws NoSuchElementException when the cursor is exhausted, so callers check hasNext
        // first.
        DiffEntry diff = keyIterator.next();
        PairBuilder pairBuilder = new PairBuilder(config);

        DocPair docPair = pairBuilder.fetchPair(diff, sourceConnection, targetConnection);

        // Sanity check that the records in the pair match the prospective diff entry
        if (valuesDiffer(diff.getSourceId(), docPair.getSourceId()) || valuesDiffer(diff.getTargetId(), docPair.getTargetId())) {
            // retrievePairs stores this null as the element for the entry.
            return null;
        }

        return pairBuilder.buildRecord(docPair, diff, fieldFilter);
    }

    private boolean valuesDiffer(Object a, Object b) {
        // Arrays use identity equals, so byte arrays are compared by content. Documents are
        // compared through DocComparer under this config, and everything else by Objects.equals.
        if ((a instanceof byte[]) && (b instanceof byte[])) {
            return !Arrays.equals((byte[]) a, (byte[]) b);
        }
        else if ((a instanceof Document) && (b instanceof Document)) {
            return !DocComparer.documentsEqual((Document)a, (Document)b, config);
        }
        return !Objects.equals(a, b);
    }

    public List retrievePairs(int start, int limit) {

        List pairs = new ArrayList();

        // Clamps the end to the list size: with 25 keys, start 20 and limit 10, the page is keys
        // 20 to 24. A start beyond the size makes subList throw IndexOutOfBoundsException.
        int end = Math.min(start + limit, keys.size());
        keyIterator = keys.subList(start, end).iterator();

        while (keyIterator.hasNext()) {
            // Checked before each fetch, so a fetch already under way completes.
            if (cancelled) {
                Logger.debug("DocPairRetriever interrupted");
                break;
            }
            pairs.add(nextPair());
        }
        Logger.debug("DocPairRetriever finished");
        return pairs;
    }

    public long getKeyCount() {
        return keys.size();
    }
}
