/*
 * A composite with a one-line title label above a read-only, wrapping, scrollable text. setNode
 * fills the title, and setQuery or setFolder fills the details, so a caller showing a node sets
 * both. clear empties the title and puts the message in the details instead.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.connections.tree.ResourceFolder;
import t3.queries.bookmarks.model.BookmarkNode;
import t3.queries.bookmarks.model.QueryFolder;
import t3.queries.bookmarks.model.QueryNode;
import t3.utils.query.QueryModel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The info pane of the Query Manager tab: the name of the selected query or folder and what it
 * holds.
 */
class InfoPane extends Composite {

	private final Label title;
	private final Text details;

	InfoPane(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.createDefault().margins(8, 8).build());
		title = new Label(this, SWT.NONE);
		title.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
		details = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		details.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
	}

	/** Names the node shown: a query or a folder. */
	void setNode(Object node) {
		// The type decides where the name comes from: a BookmarkNode is checked first, then a
		// ResourceFolder. Any other object, including null, gives an empty title.
		String name = node instanceof BookmarkNode ? ((BookmarkNode) node).getName()
				: node instanceof ResourceFolder ? ((ResourceFolder) node).getName() : null;
		title.setText(name == null ? "" : name);
	}

	/** Shows the parts of a saved query. */
	void setQuery(QueryNode node) {
		QueryModel query = node.getQuery();
		// A missing parent folder prints as an empty string. The other parts are joined as they
		// are, so a null filter, projection or sort shows as the word null.
		details.setText("Folder: " + (query.getParentFolder() == null ? "" : query.getParentFolder())
				+ "\nQuery: " + query.getFilter()
				+ "\nProjection: " + query.getProjection()
				+ "\nSort: " + query.getSort()
				+ "\nSkip: " + query.getSkip()
				+ "\nLimit: " + query.getLimit());
	}

	/** Shows what a folder holds. */
	void setFolder(ResourceFolder folder) {
		// Only a QueryFolder has queries to count, and any other ResourceFolder shows zero.
		// Folders counts the direct children that are QueryFolders, so two query folders and one
		// other child give Folders: 2.
		int queries = folder instanceof QueryFolder ? ((QueryFolder) folder).getQueries().size() : 0;
		long folders = folder.getChildren().stream().filter(QueryFolder.class::isInstance).count();
		details.setText("Folders: " + folders + "\nQueries: " + queries);
	}

	/** Shows no node, only the message. */
	void clear(String message) {
		title.setText("");
		details.setText(message);
	}
}
