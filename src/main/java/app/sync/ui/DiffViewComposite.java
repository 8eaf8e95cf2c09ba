/*
 * Shows one side's documents in a JFace tree. The content provider walks DocumentRoot lists and
 * node children, the label provider marks and colours fields that differ, and RuleFilter hides
 * fields according to the display mode and the current side's FieldList. The rule and mode setters
 * store the value and refresh the viewer so that the filter runs again. Expanding, collapsing or
 * selecting rows posts a viewChanged call to the owner's parent view.
 */
package app.sync.ui;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.compare.FieldList;
import app.compare.FieldMatch;
import app.compare.FieldSelectionMode;
import app.utils.BookmarkEntry;
import app.utils.connman.Connection2;
import dbdoc.utils.document.CompositeField;
import dbdoc.utils.document.DiffKind;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.FieldType;
import t3.utils.document.compare.DocComparer;
import t3.utils.merge.MergeSide;

/**
 * The documents of one side as a tree, each field written in the colour of how it compares with
 * the other side; the display mode and the side's field rule choose which fields are shown.
 */
public class DiffViewComposite extends DocumentPanel implements LeftSubPanel, RightSubPanel {

	private final ComparePanelView owner;
	private final BookmarkEntry context;
	private final TreeViewer viewer;
	private FieldList sourceRule;
	private FieldList targetRule;
	private FieldSelectionMode displayMode = FieldSelectionMode.ALL_FIELDS;

	public DiffViewComposite(ComparePanelView owner, Composite parent, BookmarkEntry context, Connection2 leftConnection,
			Connection2 rightConnection, boolean find, boolean virtual, boolean statusBar) {
		super(parent, SWT.NONE);
		this.owner = owner;
		// A null context is replaced by an empty BookmarkEntry so that label rendering can call it
		// unconditionally.
		this.context = context == null ? new BookmarkEntry() : context;
		setLayout(new FillLayout());
		viewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new NodeLabelProvider());
		viewer.addFilter(new RuleFilter());
		viewer.addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				changed();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				changed();
			}
		});
		viewer.addSelectionChangedListener(e -> changed());
	}

	private void changed() {
		if (owner.parentView != null) {
			// Deferred with asyncExec so the owner sees the tree after the expansion or selection
			// has taken effect; the disposal check covers an owner closed in the meantime.
			getDisplay().asyncExec(() -> {
				if (!owner.isDisposed()) {
					owner.parentView.viewChanged(owner);
				}
			});
		}
	}

	@Override
	public TreeViewer getViewer() {
		return viewer;
	}

	@Override
	public void setDocuments(List<DocumentRoot> documents) {
		// The input must be a List of DocumentRoot, because ContentProvider casts it.
		viewer.setInput(documents);
	}

	@Override
	public void setSourceRule(FieldList rule) {
		sourceRule = rule;
		viewer.refresh();
	}

	@Override
	public void setTargetRule(FieldList rule) {
		targetRule = rule;
		viewer.refresh();
	}

	@Override
	public void setCommonRule(FieldList rule) {
		// the match fields are shown on both sides whatever the mode
	}

	@Override
	public void setDisplayMode(FieldSelectionMode displayMode) {
		this.displayMode = displayMode;
		viewer.refresh();
	}

	private static class ContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			// Each element of the input list becomes one top-level row.
			return ((List<?>) input).toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			return ((DocumentEventListener) parent).getChildren().toArray();
		}

		@Override
		public Object getParent(Object element) {
			return ((DocumentEventListener) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			// Only composite fields that have children show an expand arrow.
			return element instanceof CompositeField && ((CompositeField) element).hasChildren();
		}
	}

	private class NodeLabelProvider extends LabelProvider implements IColorProvider {
		@Override
		public String getText(Object element) {
			DocumentEventListener node = (DocumentEventListener) element;
			// Differing nodes get a marker prefix, so the difference is visible without colour.
			String marker = node.style() == DiffKind.IDENTICAL ? "" : "\u25cf ";
			if (node instanceof DocumentRoot) {
				return marker + "{ _id: " + context.toDisplayString(((DocumentRoot) node).getKeyedValue()) + " }";
			}
			if (node instanceof CompositeField) {
				int n = ((CompositeField) node).getChildCount();
				// Example: an array with 3 entries reads tags [ 3 elements ], and an embedded
				// document with 2 fields reads address { 2 fields }.
				return marker + node.getName() + (node.getType() == FieldType.ARRAY ? " [ " + n + " elements ]" : " { " + n + " fields }");
			}
			return marker + node.getName() + ": " + context.toDisplayString(node.getValue());
		}

		@Override
		public Color getForeground(Object element) {
			DiffKind kind = ((DocumentEventListener) element).style();
			// Null keeps the tree's default foreground for identical nodes.
			return kind == DiffKind.IDENTICAL ? null : kind.getSyncColour();
		}

		@Override
		public Color getBackground(Object element) {
			return null;
		}
	}

	/** Shows the fields the display mode and this side's rule allow. */
	private class RuleFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer v, Object parent, Object element) {
			// The rule is chosen by the owner's side, so the same class serves both source and
			// target panels.
			FieldList rule = owner.viewConfig.side == MergeSide.SOURCE ? sourceRule : targetRule;
			// Roots always stay visible, and with no rule or in ALL_FIELDS mode every field is
			// shown.
			if (element instanceof DocumentRoot || rule == null || rule.isEmpty() || displayMode == FieldSelectionMode.ALL_FIELDS) {
				return true;
			}
			String path = ((DocumentEventListener) element).key();
			boolean matches = false;
			boolean ancestor = false;
			for (FieldMatch fm : rule) {
				matches |= DocComparer.matches(path, fm);
				// ancestor is set when a rule field lies below this node, so its parents remain
				// visible; for example, rule address.city keeps address.
				ancestor |= fm.fieldName.startsWith(path + ".");
			}
			// SPECIFIC_FIELDS shows matches and their ancestors; any other mode except ALL_FIELDS
			// hides matched fields and shows the rest.
			return displayMode == FieldSelectionMode.SPECIFIC_FIELDS ? matches || ancestor : !matches;
		}
	}
}
