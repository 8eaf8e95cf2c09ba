/*
 * Holds two independent ViewSettings, one for the tree and one for the table. Each is created once
 * and changed in place through its getter, so changing one never affects the other.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

/**
 * The display settings of a documents view: the field order of its tree and of its table.
 */
public class ViewContainer {

	/** The field order of one way of showing documents. */
	public static class ViewSettings {

		/**
		 * Starts true, so new settings show the natural order until defaultOrder is cleared.
		 */
		private boolean defaultOrder = true;

		private SortOrder sortOrder = SortOrder.Natural;

		private final ColumnSettings columnSettings = new ColumnSettings();

		/** Whether the program's default order (as stored) applies rather than {@link #getSortOrder()}. */
		public boolean isDefaultOrder() {
			return defaultOrder;
		}

		public void setDefaultOrder(boolean defaultOrder) {
			this.defaultOrder = defaultOrder;
		}

		public SortOrder getSortOrder() {
			return sortOrder;
		}

		public void setSortOrder(SortOrder sortOrder) {
			this.sortOrder = sortOrder;
		}

		public ColumnSettings getColumnSettings() {
			return columnSettings;
		}

		/** The order the fields are shown in: the default order is the natural one. */
		public SortOrder getEffectiveOrder() {
			// For example, defaultOrder false with Alphabetical gives Alphabetical; with
			// defaultOrder true, any stored sortOrder is ignored and the result is Natural.
			return defaultOrder ? SortOrder.Natural : sortOrder;
		}
	}

	/** The table columns the user arranged. */
	public static class ColumnSettings {

		private final List<String> customOrder = new ArrayList<>();

		/** The field names in the order the user moved the columns to; empty until a column is moved. */
		public List<String> getCustomOrder() {
			// The live list is returned, so callers change the order in place.
			return customOrder;
		}
	}

	private final ViewSettings treeSettings = new ViewSettings();

	private final ViewSettings tableSettings = new ViewSettings();

	public ViewSettings getTreeSettings() {
		return treeSettings;
	}

	public ViewSettings getTableSettings() {
		return tableSettings;
	}
}
