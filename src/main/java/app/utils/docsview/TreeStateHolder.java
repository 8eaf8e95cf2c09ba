/*
 * Keeps a set of expanded tree nodes so that expansion can be restored after the documents reload.
 * Callers record each expand or collapse through setExpandedState or recordExpanded, and later ask
 * isExpanded. The viewer is attached after construction through setViewer. Only on Windows does
 * the constructor look up a private SWT method by reflection; on other platforms that field stays
 * null.
 */
package app.utils.docsview;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import dbdoc.utils.document.DocumentEventListener;

/**
 * Remembers which nodes of a documents tree are expanded, so the state survives a reload of the
 * documents. On Windows it also holds SWT's internal {@code Widget.setInputState(Event, int)},
 * through which the viewer reads the modifier keys held while a node is expanded (Alt expands or
 * collapses the whole subtree).
 */
class TreeStateHolder {

	/** The tree widget. */
	final Tree widget;

	/** The viewer over {@link #widget}; set once the viewer exists. */
	TreeViewer viewer;

	/** Whether Alt + expand/collapse acts on the whole subtree. */
	boolean expandAllEnabled = true;

	/** SWT's Widget.setInputState(Event, int), or null where there is none. */
	final Method setInputStateMethod;

	/**
	 * Matched by identity: a node counts as expanded only if that very object was recorded, so a
	 * reloaded node that is equal but new is not.
	 */
	private final Set<DocumentEventListener> expanded = Collections.newSetFromMap(new IdentityHashMap<>());

	TreeStateHolder(Tree widget) {
		this.widget = widget;
		this.setInputStateMethod = Platform2.isWindows() ? findSetInputState() : null;
	}

	private static Method findSetInputState() {
		try {
			// The method is private to SWT, so setAccessible is needed. A missing method or a
			// refused access (a RuntimeException) makes the lookup return null instead of failing
			// the constructor.
			final Method method = Widget.class.getDeclaredMethod("setInputState", Event.class, int.class);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException | RuntimeException e) {
			Logger.debug(e, "Widget.setInputState is not available");
			return null;
		}
	}

	void setViewer(TreeViewer viewer) {
		this.viewer = viewer;
	}

	/** Notes that {@code node} is expanded. */
	void recordExpanded(DocumentEventListener node) {
		setExpandedState(node, true);
	}

	/** Notes whether {@code node} is expanded. */
	void setExpandedState(DocumentEventListener node, boolean isExpanded) {
		// Null nodes are ignored, so isExpanded(null) stays false.
		if (node == null) {
			return;
		}
		if (isExpanded) {
			expanded.add(node);
		} else {
			expanded.remove(node);
		}
	}

	/** Whether {@code node} was last seen expanded. */
	boolean isExpanded(DocumentEventListener node) {
		return expanded.contains(node);
	}
}
