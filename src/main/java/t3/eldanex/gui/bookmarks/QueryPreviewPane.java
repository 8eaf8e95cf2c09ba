/*
 * Wraps a single read-only StyledText that show fills. A QueryModel item shows its filter,
 * projection and sort, with blanks shown as {}, and then its skip and limit. Any other item shows
 * its string form.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import t3.utils.query.QueryModel;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Read-only preview of a saved or run query: for a collection query its filter, projection,
 * sort, skip and limit, one per line.
 */
public class QueryPreviewPane {

	private final StyledText text;

	public QueryPreviewPane(Composite parent, ResourceLocation tabType) {
		text = new StyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// Fills its grid cell and asks for a preferred height of 100 pixels, so the preview keeps
		// some height when space is short.
		text.setLayoutData(GridDataBuilder.fill().grab(true, true).hint(SWT.DEFAULT, 100).build());
		text.setMargins(6, 4, 6, 4);
	}

	/** Shows the query of {@code item}; null empties the preview. */
	public void show(BookmarkItem item) {
		// show may be called after the widget is gone, and it then returns without touching it.
		if (SwtUtils.isDisposed(text)) {
			return;
		}
		if (item instanceof QueryModel query) {
			text.setText("Query: " + blankAsEmpty(query.getFilter()) + "\nProjection: " + blankAsEmpty(query.getProjection())
					+ "\nSort: " + blankAsEmpty(query.getSort()) + "\nSkip: " + query.getSkip() + "\nLimit: " + query.getLimit());
		} else {
			text.setText(item == null ? "" : String.valueOf(item));
		}
	}

	private static String blankAsEmpty(String json) {
		// Null or blank text becomes {} and other text is trimmed, so "  {a:1} " shows as {a:1}.
		return json == null || json.isBlank() ? "{}" : json.trim();
	}
}
