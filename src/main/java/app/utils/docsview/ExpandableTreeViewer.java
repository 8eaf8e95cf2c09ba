/*
 * Keeps a JFace tree of document nodes in step with an expansion-state record while the user
 * expands and collapses items. For each expand or collapse, the item's data object is routed by
 * type (DocumentRoot, ObjectField or ArrayField) to the matching ClickHandler callback, and its
 * state is written to the shared TreeStateHolder. The viewer's default handling then runs. On
 * Windows, when the holder enables it and holds a reflective setInputState method, the viewer also
 * checks the ALT key to apply the change to the whole subtree.
 */
package app.utils.docsview;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;

/**
 * The Class ExpandableTreeViewer.
 */
class ExpandableTreeViewer extends TreeViewer {

	/**
	 * Instantiates a new expandable tree viewer.
	 *
	 * @param treeOwner the tree owner
	 * @param tree the tree
	 * @param stateRecorder the state recorder
	 */
	ExpandableTreeViewer(TreeStateHolder treeOwner, Tree tree, ClickHandler stateRecorder) {
		super(tree);
		this.treeOwner = treeOwner;
		this.stateRecorder = stateRecorder;
	}

	/** The tree owner. */
	final TreeStateHolder treeOwner;

	/** The state recorder. */
	final ClickHandler stateRecorder;

	/**
	 * Handle tree expand.
	 *
	 * @param event the event
	 */
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.TreeViewer#handleTreeExpand(org.eclipse.swt.events.TreeEvent)
	 */
	@Override protected void handleTreeExpand(TreeEvent event) {

		// Items that are not TreeItems, or whose data is none of the three types, skip the
		// recording but still reach the default handling below.
		if (event.item instanceof TreeItem) {
			final TreeItem item = (TreeItem) event.item;
			if (item.getData() instanceof DocumentRoot) {
				stateRecorder.expandDocumentItem((DocumentRoot) item.getData(), this);
				treeOwner.recordExpanded((DocumentEventListener) item.getData());
			} else if (item.getData() instanceof ObjectField) {
				stateRecorder.expandFieldGroup((ObjectField) item.getData(), this);
				treeOwner.recordExpanded((DocumentEventListener) item.getData());
			} else if (item.getData() instanceof ArrayField) {
				stateRecorder.expandArrayItem((ArrayField) item.getData(), this);
				treeOwner.recordExpanded((DocumentEventListener) item.getData());
			}
		}

		// This runs for every event, after any recording, so JFace's own expansion always happens.
		super.handleTreeExpand(event);

		// All three conditions are needed, because setInputStateMethod is invoked on
		// treeOwner.widget and is only present when the holder resolved it.
		if (Platform2.isWindows() && treeOwner.expandAllEnabled && null != treeOwner.setInputStateMethod) {
			try {
				// try to detect if "expand all" was selected by the user
				// on the Windows platform.
				final Event e = new Event();
				// A fresh Event is passed with -1, and the modifier keys are then read from its
				// stateMask after the call.
				treeOwner.setInputStateMethod.invoke(treeOwner.widget, e, -1);
				if ((e.stateMask & SWT.ALT) != 0) {
					// A level of -1 is ALL_LEVELS in JFace, so ALT plus expand opens every
					// descendant and not just one level.
					treeOwner.viewer.expandToLevel(event.item.getData(), -1);
					treeOwner.recordExpanded((DocumentEventListener) event.item.getData());
				}
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				// Only the reflection failure is logged; the single-level expansion done by the
				// default handling stays in place.
				Logger.error(e, "Failed to call setInputState on a Widget to expand all tree items");
			}
		}
	}

	/**
	 * Handle tree collapse.
	 *
	 * @param event the event
	 */
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.TreeViewer#handleTreeCollapse(org.eclipse.swt.events.TreeEvent)
	 */
	@Override protected void handleTreeCollapse(TreeEvent event) {

		if (event.item instanceof TreeItem) {
			final TreeItem item = (TreeItem) event.item;
			if (item.getData() instanceof DocumentRoot) {
				stateRecorder.collapseDocumentItem((DocumentRoot) item.getData(), this);
				// The expanded state is cleared only for nodes with a document name; unnamed nodes
				// keep whatever state was recorded.
				if (((DocumentRoot) item.getData()).getDocumentName() != null) {
					treeOwner.setExpandedState((DocumentEventListener) item.getData(), false);
				}
			} else if (item.getData() instanceof ObjectField) {
				stateRecorder.collapseFieldGroup((ObjectField) item.getData(), this);
				if (((ObjectField) item.getData()).getDocumentName() != null) {
					treeOwner.setExpandedState((DocumentEventListener) item.getData(), false);
				}
			} else if (item.getData() instanceof ArrayField) {
				stateRecorder.collapseArrayItem((ArrayField) item.getData(), this);
				if (((ArrayField) item.getData()).getDocumentName() != null) {
					treeOwner.setExpandedState((DocumentEventListener) item.getData(), false);
				}
			}
		}

		super.handleTreeCollapse(event);
		if (Platform2.isWindows() && treeOwner.expandAllEnabled && null != treeOwner.setInputStateMethod) {
			try {
				// try to detect if "collapse all" was selected by the user
				// on the Windows platform.
				final Event e = new Event();
				treeOwner.setInputStateMethod.invoke(treeOwner.widget, e, -1);
				if ((e.stateMask & SWT.ALT) != 0) {
					// With ALT held, -1 collapses the whole subtree, matching the expand-all path
					// above.
					treeOwner.viewer.collapseToLevel(event.item.getData(), -1);
					treeOwner.setExpandedState((DocumentEventListener) event.item.getData(), false);
				}
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				Logger.error(e, "Failed to call setInputState on a Widget to expand all tree items");
			}
		}
	}
}
