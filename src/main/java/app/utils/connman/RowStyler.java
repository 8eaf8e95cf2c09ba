/*
 * Holds two optional callbacks set by the tree's owner. One maps a node and its default colour to
 * a background; the other maps a node to a decoration. Label code queries them through background
 * and decoration, and refresh asks the viewer to redraw so that new results show.
 */
package app.utils.connman;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;

/**
 * Decides the background and the decoration of a tree's rows, through resolvers its owner sets;
 * {@link #refresh()} redraws the rows.
 */
public class RowStyler {

	private final TreeViewer viewer;
	private BiFunction<Object, Color, Color> backgroundResolver;
	private Function<Object, Object> decorationResolver;

	public RowStyler(TreeViewer viewer) {
		this.viewer = viewer;
	}

	public void setBackgroundResolver(BiFunction<Object, Color, Color> resolver) {
		this.backgroundResolver = resolver;
	}

	public void setDecorationResolver(Function<Object, Object> resolver) {
		this.decorationResolver = resolver;
	}

	/** The row's background: what the resolver makes of {@code original}, else original. */
	public Color background(Object node, Color original) {
		return backgroundResolver == null ? original : backgroundResolver.apply(node, original);
	}

	/** The row's decoration, or null. */
	public Object decoration(Object node) {
		return decorationResolver == null ? null : decorationResolver.apply(node);
	}

	/** Redraws the rows with their current colours and texts. */
	public void refresh() {
		// Skipped once the tree control is gone, so refresh may be called after the window closes;
		// passing true also updates the labels of elements already shown.
		if (viewer.getControl() != null && !viewer.getControl().isDisposed()) {
			viewer.refresh(true);
		}
	}
}
