/*
 * Base composite for one side of the compare view: a single-column grid with no margins, a title
 * label from ViewConfig, and below it a documents panel that fills the rest. The connections and
 * the title come from the ViewConfig, and setDocuments forwards to viewPanel.
 */
package app.sync.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.BookmarkEntry;
import app.utils.connman.Connection2;
import dbdoc.utils.document.DocumentRoot;

/**
 * One side of the side-by-side compare view: a title above the documents panel that a subclass
 * creates.
 */
public abstract class SortOrder extends Composite {

	protected final ViewConfig viewConfig;
	protected final ModelOwner parentView;
	protected final BookmarkEntry context;
	protected final Connection2 leftConnection;
	protected final Connection2 rightConnection;
	/**
	 * Not final because the subclass sets it inside createPanel.
	 */
	protected DocumentPanel viewPanel;

	protected SortOrder(Composite parent, ViewConfig viewConfig, ModelOwner parentView, BookmarkEntry context) {
		super(parent, SWT.NONE);
		this.viewConfig = viewConfig;
		this.parentView = parentView;
		this.context = context;
		this.leftConnection = viewConfig.leftConnection;
		this.rightConnection = viewConfig.rightConnection;
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		Label title = new Label(this, SWT.NONE);
		title.setText(viewConfig.title);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// createPanel runs from this constructor, before the subclass's own field initialisers. It
		// must assign viewPanel, or getTreeView and setDocuments will see null.
		createPanel(this, false, false, false).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/** Creates the documents panel (and sets {@link #viewPanel}). */
	protected abstract DocumentPanel createPanel(Composite parent, boolean find, boolean virtual, boolean statusBar);

	public DocumentPanel getTreeView() {
		return viewPanel;
	}

	public void setDocuments(List<DocumentRoot> documents) {
		viewPanel.setDocuments(documents);
	}
}
