/*
 * Base of the tree nodes whose children come from the table metadata cache. Each node loads its
 * raw children at most once into a shared future. After that, every getChildren call filters that
 * cached list again against the connection tree's current type filter and search terms. Loading
 * runs on the caller's thread when the cache has finished loading, and on a named background
 * thread otherwise. Subclasses only supply loadChildren.
 */
package t3.utils.export.tables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import app.utils.NamedThread;
import t3.utils.search.SearchIndex;
import t3.utils.search.SearchIndexImpl;

abstract class LazyTableNode extends SqlTreeNode {
    /**
     * Holds the unfiltered children. It is created on the first getChildren call and then reused,
     * so filter changes never trigger a reload.
     */
    private CompletableFuture tablesFuture;
    final ConnectionTree chooser;

    LazyTableNode(ConnectionTree chooser) {
        this.chooser = chooser;
    }

    @Override
    public final CompletableFuture getChildren() {
        if (this.tablesFuture == null) {
            // The future is assigned before loading starts, so calls made while the background
            // load runs share it instead of starting a second load.
            this.tablesFuture = new CompletableFuture();
            // getNow(false) yields false while the cache's load future is still pending, which
            // selects the background path.
            if ((Boolean)this.chooser.metadataCache.getLoadFuture().getNow(false)) {
                try {
                    this.tablesFuture.complete(this.loadChildren(this.chooser.metadataCache));
                } catch (Exception e) {
                    this.tablesFuture.completeExceptionally(e);
                }
            } else {
                // not connected yet: load on a background thread
                (new NamedThread(() -> {
                    try {
                        this.tablesFuture.complete(this.loadChildren(this.chooser.metadataCache));
                    } catch (Exception e) {
                        this.tablesFuture.completeExceptionally(e);
                    }

                }, ConnectionTree.class.getSimpleName() + " - fetch SQL tables")).start();
            }
        }

        // The filter is applied on each call rather than stored. This way the current typeFilter
        // and searchTerms of the chooser always decide what is shown.
        return this.tablesFuture.thenApply((Function<List, List>) (list) -> {
            if (this.chooser.typeFilter != TableTypeFilter.ALL) {
                // Type nodes are matched by their type name and table nodes by their table's type.
                // Any other node passes.
                list = (List)list.stream().filter((node) -> {
                    if (node instanceof TableTypeNode) {
                        return this.chooser.typeFilter.matchesFilter(((TableTypeNode)node).typeName);
                    } else {
                        return node instanceof TableNode ? this.chooser.typeFilter.matchesFilter(((TableNode)node).table.getType()) : true;
                    }
                }).collect(Collectors.toList());
            }

            List<String> searchTerms = this.chooser.searchTerms;
            if (searchTerms == null) {
                searchTerms = Collections.emptyList();
            }

            // Blank terms are dropped, so a search of only spaces behaves like no search and
            // returns the type-filtered list.
            List<String> nonBlankTerms = (List)searchTerms.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
            if (nonBlankTerms.isEmpty()) {
                return list;
            } else if (list.stream().anyMatch((node) -> {
                return node instanceof TableTypeNode;
            })) {
                // drop branches whose loaded children turned out empty
                List<SqlTreeNode> emptyBranches = new ArrayList();
                for (SqlTreeNode browserNode : (List<SqlTreeNode>) list) {
                    // Branches are checked only once the cache has loaded, so before that every
                    // branch stays.
                    if ((Boolean)this.chooser.metadataCache.getLoadFuture().getNow(false)) {
                        List<SqlTreeNode> children = null;

                        try {
                            // This waits for the child's getChildren, which applies the same
                            // search one level down. A child that fails is skipped with continue
                            // and therefore kept.
                            children = (List<SqlTreeNode>) browserNode.getChildren().get();
                        } catch (InterruptedException | ExecutionException e) {
                            continue;
                        }

                        if (children == null) {
                            children = Collections.emptyList();
                        }

                        if (children.isEmpty()) {
                            emptyBranches.add(browserNode);
                        }
                    }
                }

                return (List) list.stream().filter((node) -> {
                    return node instanceof TableTypeNode ? !emptyBranches.contains(node) : true;
                }).collect(Collectors.toList());
            } else {
                // keep only the tables matched by the search index
                List<TableNode> tableNodes = (List<TableNode>) list.stream().filter(TableNode.class::isInstance).map(TableNode.class::cast).collect(Collectors.toList());
                // Each table is indexed under its sortKey parts. For example, with terms ["ord"],
                // only tables whose keys the index matches to "ord" remain.
                Map<TableNode, String[]> map = new HashMap();
                for (TableNode node : tableNodes) {
                    map.put(node, node.table.sortKey());
                }

                SearchIndex index = new SearchIndexImpl();
                index.indexEntries(map.entrySet());
                // Membership depends on TableNode equality, which compares the wrapped table.
                Set<TableNode> results = new HashSet(index.search(nonBlankTerms));
                return (List) list.stream().filter((node) -> {
                    return node instanceof TableNode ? results.contains(node) : true;
                }).collect(Collectors.toList());
            }
        });
    }

    protected abstract List loadChildren(TableMetadataCache source);

    @Override
    public boolean hasChildren() {
        // Until the load has finished this returns true, so the node can be expanded and trigger
        // loading. Afterwards it reflects the unfiltered list, and a failed load counts as having
        // no children.
        if (this.tablesFuture != null && this.tablesFuture.isDone()) {
            try {
                return !((List)this.tablesFuture.get()).isEmpty();
            } catch (InterruptedException | ExecutionException e) {
                return false;
            }
        } else {
            return true;
        }
    }
}
