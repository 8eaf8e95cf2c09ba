/*
 * Holds one field column's display properties and its lookup of row values. Every display setter
 * notifies the onChange listeners with the column itself; setEditCallbacks, setData and setModel
 * do not. TableViewController builds the column from a name and a label provider, then calls
 * setModel and setEditCallbacks before adding it to the grid. Header clicks go to the edit
 * callbacks, and cell values are read as the child of that name in each row's document.
 */
package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

import app.utils.docsview.FieldPath;
import t3.utils.tablecolumns.ColumnModel;
import t3.utils.tablecolumns.ColumnSorter;
import t3.utils.tablecolumns.EditCallbacks;
import t3.utils.tablecolumns.EditingHandler;
import t3.utils.tablecolumns.LabelProvider;

/**
 * A column of the documents table for one top-level field: the grid's column model and the
 * table's column over the rows. The {@code _id} field's column is an id column.
 */
class DocumentColumn implements ColumnModel, DocsTableColumn, ColumnInfo {

	private final String name;

	private DocsTableModel model;

	private String text;

	/**
	 * The default width until setWidth changes it; minWidth and weight start at 0.
	 */
	private int width = 150;

	private int minWidth;

	private int weight;

	private Image image;

	private LabelProvider labelProvider;

	private EditingHandler editingHandler;

	private EditCallbacks callbacks;

	private Object data;

	/**
	 * Listeners are only ever added here; each one receives this column on every change.
	 */
	private final List<Consumer> changeListeners = new ArrayList<>();

	DocumentColumn(String name, LabelProvider labelProvider) {
		this.name = name;
		// The header text starts as the field name and can diverge from it after setText.
		this.text = name;
		this.labelProvider = labelProvider;
	}

	void setModel(DocsTableModel model) {
		this.model = model;
	}

	/** A click on the header: the edit callbacks decide what it does. */
	void headerClicked() {
		if (callbacks != null) {
			callbacks.onEditStart();
		}
	}

	@Override
	public DocsTableModel getModel() {
		return model;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public SortColumn getColumnType() {
		return getSortColumn();
	}

	@Override
	public SortColumn getSortColumn() {
		// Only the exact name _id gives an id column; for example "_ID" or "a._id" stays a data
		// column. getColumnType returns the same result.
		return name.equals("_id") ? SortColumn.Id : SortColumn.Data;
	}

	@Override
	public Optional findValue(DocumentWrapper row) {
		// ofNullable turns a missing child into an empty Optional, which ColumnValueComparator
		// then ranks as null.
		return Optional.ofNullable(row.getDocument().getChild(name));
	}

	@Override
	public FieldPath getDisplayPath() {
		return FieldPath.of(name, null);
	}

	@Override
	public FieldPath getFieldPath() {
		return getDisplayPath();
	}

	@Override
	public boolean isEditable() {
		// The column counts as editable exactly while an editing handler is set; setting null
		// makes it read-only again.
		return editingHandler != null;
	}

	@Override
	public boolean isArrayElement() {
		return false;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
		changed();
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
		changed();
	}

	@Override
	public int getMinWidth() {
		return minWidth;
	}

	@Override
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
		changed();
	}

	@Override
	public int getWeight() {
		return weight;
	}

	@Override
	public void setWeight(int weight) {
		this.weight = weight;
		changed();
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public void setImage(Image image) {
		this.image = image;
		changed();
	}

	@Override
	public LabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public void setLabelProvider(LabelProvider provider) {
		this.labelProvider = provider;
		changed();
	}

	@Override
	public EditingHandler getEditingHandler() {
		return editingHandler;
	}

	@Override
	public void setEditingHandler(EditingHandler handler) {
		this.editingHandler = handler;
		changed();
	}

	@Override
	public void setEditCallbacks(EditCallbacks callbacks) {
		// Unlike the display setters, this sends no change notification.
		this.callbacks = callbacks;
	}

	@Override
	public void setSorter(ColumnSorter sorter) {
		// The rows are sorted by the table's model (see RowSorter), not through the grid.
	}

	@Override
	public void onChange(Consumer consumer) {
		changeListeners.add(consumer);
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public Object getAdapter(Class adapterType) {
		// Returns this column for any type it implements, such as ColumnModel or ColumnInfo, and
		// null otherwise.
		return adapterType.isInstance(this) ? this : null;
	}

	private void changed() {
		// Listeners run in the order they were registered.
		changeListeners.forEach(listener -> listener.accept(this));
	}
}
