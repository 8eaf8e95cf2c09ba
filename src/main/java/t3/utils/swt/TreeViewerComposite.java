/*
 * Builds a composite holding a bordered, vertically scrolling check-box tree viewer fed by the
 * given content provider. Subclasses add the labels and input, and getViewer hands the viewer to
 * other code.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.sharing.ShareType;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A composite filled by a tree of resources of one kind, with check boxes, whose content comes
 * from the given provider; subclasses set its labels and input.
 */
public class TreeViewerComposite extends Composite {

	protected final ShareType shareType;

	protected final CheckboxTreeViewer viewer;

	public TreeViewerComposite(Composite parent, ITreeContentProvider contentProvider, ShareType shareType) {
		super(parent, SWT.NONE);
		this.shareType = shareType;
		setLayout(GridLayoutBuilder.create().build());
		viewer = new CheckboxTreeViewer(this, SWT.BORDER | SWT.V_SCROLL);
		// Grabbing both ways lets the tree take all the extra space of the composite.
		viewer.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).build());
		viewer.setContentProvider(contentProvider);
	}

	public CheckboxTreeViewer getViewer() {
		return viewer;
	}
}
