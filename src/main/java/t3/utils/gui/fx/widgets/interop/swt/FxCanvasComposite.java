/*
 * Extends the snapshot canvas in two ways. A left-button release on the canvas is replayed on the
 * JavaFX thread by searching the scene for a visible, enabled button under that point and firing
 * it. Once showScene has measured the scene's root, that height replaces the computed height
 * whenever no height hint is given.
 */
package t3.utils.gui.fx.widgets.interop.swt;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.charts.fx.swt.bridge.FxSnapshotCanvas;

/**
 * Shows a JavaFX scene in SWT through the chart bridge; a click on the canvas fires the JavaFX
 * button under the pointer. Its preferred height is the scene's.
 */
public class FxCanvasComposite extends FxSnapshotCanvas {
	private volatile int preferredHeight = -1;

	public FxCanvasComposite(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.MouseUp, e -> {
			Scene scene = getScene();
			if (scene != null && e.button == 1) {
				Platform.runLater(() -> fire(scene.getRoot(), e.x, e.y));
			}
		});
	}

	public void showScene(Scene scene) {
		setScene(scene);
		Platform.runLater(() -> preferredHeight = (int) Math.ceil(scene.getRoot().prefHeight(-1)));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		if (hHint == SWT.DEFAULT && preferredHeight > 0) {
			size.y = preferredHeight;
		}
		return size;
	}

	/**
	 * Searches depth first, children before the node itself, so the innermost matching button
	 * wins; a disabled or hidden node cuts off its whole subtree. The mouse coordinates are
	 * compared directly with scene coordinates.
	 */
	private static boolean fire(Node node, double x, double y) {
		if (node.isDisabled() || !node.isVisible()) {
			return false;
		}
		if (node instanceof Parent parent) {
			for (Node child : parent.getChildrenUnmodifiable()) {
				if (fire(child, x, y)) {
					return true;
				}
			}
		}
		Bounds bounds = node.localToScene(node.getBoundsInLocal());
		if (node instanceof ButtonBase button && bounds.contains(x, y)) {
			button.requestFocus();
			button.fire();
			return true;
		}
		return false;
	}
}
