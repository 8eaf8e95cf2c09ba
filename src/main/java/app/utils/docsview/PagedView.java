/*
 * Adds a page position and a page size to AbstractDocumentsView; subclasses implement moving
 * between pages and expanding the page.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;

/**
 * A documents view that shows its result a page at a time: {@link #resultPager} tells where the
 * shown page starts, {@link #pageSize} how many documents a page holds.
 */
public abstract class PagedView extends AbstractDocumentsView {

	/** Where the view stands in the result. */
	public static class ResultPager {

		private int offset;

		/** The offset of the first shown document in the result. */
		public int getOffset() {
			return offset;
		}

		public void setOffset(int offset) {
			// Negative offsets are clamped to 0: stepping back one page of 50 from offset 20 lands
			// on 0.
			this.offset = Math.max(0, offset);
		}
	}

	/** Where the shown page starts. */
	protected final ResultPager resultPager = new ResultPager();

	/** How many documents a page holds. */
	protected int pageSize = 50;

	protected PagedView(Composite parent, int style) {
		super(parent, style);
	}

	/** Shows the page of {@code pageSize} documents starting at {@code offset}. */
	public abstract void goToPage(int offset, int pageSize);

	/** Expands every item of the shown page. */
	public abstract void expandAll();
}
