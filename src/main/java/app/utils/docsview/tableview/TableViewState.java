package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.docsview.DocsTableViewState;

/**
 * Tracks state pertaining to the Collection data table.
 *
 * <p>This class is the glue between current and original views of rows.</p>
 *
 */
public class TableViewState {

  /**
   * Rows in load order; the selection stores indices into this list, while currentRows holds the
   * displayed order.
   */
  private final ImmutableList originalRows;
  private ArrayList selectedRows;

  private DataSourceSelection selection;

  /**
   * This is the array contents that the table view will render.
   */
  private ArrayList currentRows;

  /**
   * Original to current index mappings.
   */
  private BiMap originalToCurrentIndex;

  /**
   * Current to original index mappings.
   */
  private BiMap currentToOriginalIndex;

  /**
   * Whether the index mappings are dirty or not.
   */
  private boolean indexMapDirty;

  /** Model owning this state. */
  private DocsTableModel viewer;

  /**
   *
   * @param viewer Owning model.
   * @param docList Document list to render.
   * @param selection Current selection.
   * @throws NullPointerException if viewer, docList, or selection parameter
   *                              is null.
   */
  public TableViewState(DocsTableModel viewer,
                             Collection docList,
                             DataSourceSelection selection) {
    super();

    selectedRows = new ArrayList();

    currentRows = new ArrayList();

    originalToCurrentIndex = HashBiMap.create();
    currentToOriginalIndex = HashBiMap.create();
    indexMapDirty = true;

    Preconditions.checkNotNull(viewer);
    Preconditions.checkNotNull(docList);
    Preconditions.checkNotNull(selection);
    this.viewer = viewer;
    this.selection = selection;
    this.originalRows = ImmutableList.copyOf(docList);
    this.currentRows.addAll(docList);
  }

  public ArrayList getSelectedRows() {
    return selectedRows;
  }

  /**
   * Lazily rebuilt only after setCurrentRows marks the map dirty.
   */
  private void rebuildIndexMap() {
    if (!indexMapDirty) {
      return;
    }

    final HashMap reverseIndexes = new HashMap();
    // first rebuild indexes of underlying data
    for (int originalIndex = 0; originalIndex < originalRows.size();
         originalIndex++) {
      reverseIndexes.put((DocumentWrapper) originalRows.get(originalIndex),
          originalIndex);
    }

    originalToCurrentIndex.clear();
    // then remap to current view
    for (int currentIndex = 0; currentIndex < currentRows.size();
         currentIndex++) {
      final Object doc = currentRows.get(currentIndex);
      // Rows absent from originalRows map from -1; since the map is a BiMap, a second such row
      // would throw on the duplicate key.
      final Integer originalIndex = (Integer) reverseIndexes.getOrDefault(doc, -1);
      originalToCurrentIndex.put(originalIndex, currentIndex);
    }

    indexMapDirty = false;
  }

  /** Get the correct row index for current user selection. */
  public DataSourceSelection getMappedSelection() {
    rebuildIndexMap();

    // Translates stored original indices into displayed indices; unknown ones become -1.
    return selection.withRowIndices(
        selection.getRowIndices().stream()
            .map(idx -> (Integer) originalToCurrentIndex.getOrDefault(idx, -1))
            .collect(Collectors.toList())
    );
  }

  public List getCurrentRows() {
    return Collections.unmodifiableList(currentRows);
  }

  public void setSelectedRows(Collection docs) {
    selectedRows.clear();
    selectedRows.addAll(docs);
  }

  /** Appropriately sets the selection referencing original row view. */
  public void setSelection(DataSourceSelection selection) {
    Preconditions.checkNotNull(selection);
    this.selection = selection;
  }

  /** Appropriately sets the selection from that of the current row view. */
  public void setSelectionFromCurrent(DataSourceSelection current) {
    rebuildIndexMap();
    final BiMap reverse = originalToCurrentIndex.inverse();

    // first restore row index into that of original indices
    selection = current.withRowIndices(
        current.getRowIndices().stream()
            .map(idx -> (Integer) reverse.getOrDefault(idx, -1))
            .collect(Collectors.toList())
    );
  }

  public void setCurrentRows(List docs) {
    // Copies the list and marks the mapping stale for the next lookup.
    currentRows = new ArrayList(docs);
    indexMapDirty = true;
  }

  public DataSourceSelection getSelection() {
    return selection;
  }

  /** Return parent viewer. */
  public DocsTableModel getViewer() {
    return viewer;
  }

  /** The sort the model's view state asks for. */
  public DocsTableViewState getSortSettings() {
    return viewer.getViewState();
  }

  public ImmutableList getOriginalRows() {
    return originalRows;
  }
}
