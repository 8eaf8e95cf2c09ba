/*
 * Turns a picked collection node into an export source by delegating to
 * ExportSources.fromTreeData, so it follows exactly that method's rules, including null for a node
 * without a connection.
 */
package t3.utils.export.source;

import t3.utils.export.sources.ExportSources;
import t3.utils.tree.CollectionRef;

/**
 * Export sources for collections picked in the connection tree.
 */
public final class ExportSourceFactory {

    private ExportSourceFactory() {
    }

    /** The source for a collection node (an {@link ExportContext}); null without a connection. */
    public static ConnectionExportSource fromCollection(CollectionRef collection) {
        return ExportSources.fromTreeData(collection);
    }
}
