/*
 * Holds the fixed set of export-source classes that masking supports. The constructor adds five
 * class objects, and lookups match the exact class only.
 */
package t3.eldanex.gui.datamasking;

import java.util.HashSet;

import t3.utils.export.source.AggregationQueryNode;
import t3.utils.export.source.CursorExportSource;
import t3.utils.export.source.ExportContext;
import t3.utils.export.source.FindQueryNode;
import t3.utils.export.source.SelectedDocumentsSource;

class MaskableTypeSet extends HashSet {
    MaskableTypeSet() {
        add(AggregationQueryNode.class);
        add(ExportContext.class);
        add(CursorExportSource.class);
        add(SelectedDocumentsSource.class);
        add(FindQueryNode.class);
    }
}
