/*
 * Keeps an optional header and a list of nodes, and rebuilds the whole JavaFX scene after every
 * change and on every resize of the scroller. update reads the width on the SWT thread, builds and
 * measures a vertical box on the JavaFX thread, then returns to the SWT thread to size the canvas,
 * set the scroller's minimum size and show the scene.
 */
package t3.utils.gui.fx.widgets;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.fx.widgets.interop.swt.FxCanvasComposite;
import t3.utils.swt.GridDataBuilder;

/**
 * A scrolled column of JavaFX content (a header, then charts and other regions) shown in SWT.
 * The column is laid out at the pane's width (wider content at its own width, and scrolls) and as tall as its content.
 */
public class ChartPane {
	private final ScrolledComposite scroller;
	private final FxCanvasComposite canvas;
	private final double minWidth;
	private final List<Node> nodes = new ArrayList<>();
	private Region header;

	public ChartPane(Composite parent, boolean vScroll, boolean hScroll, double minWidth) {
		this.minWidth = minWidth;
		scroller = new ScrolledComposite(parent, (vScroll ? SWT.V_SCROLL : 0) | (hScroll ? SWT.H_SCROLL : 0));
		scroller.setExpandHorizontal(true);
		scroller.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		canvas = new FxCanvasComposite(scroller, SWT.NONE);
		scroller.setContent(canvas);
		scroller.addListener(SWT.Resize, e -> update());
	}

	public void clear() {
		header = null;
		nodes.clear();
		update();
	}

	public void addHeader(Region header) {
		this.header = header;
		update();
	}

	public void addContent(Node node) {
		nodes.add(node);
		update();
	}

	/** The nodes shown, the header first. */
	private List<Node> getContent() {
		List<Node> all = new ArrayList<>();
		if (header != null) {
			all.add(header);
		}
		all.addAll(nodes);
		return all;
	}

	private void update() {
		if (scroller.isDisposed()) {
			return;
		}
		List<Node> all = getContent();
		// The layout width never drops below minWidth: with minWidth 600 and a 400-pixel client
		// area the column is laid out 600 wide, and the scroller's minimum size makes it wider
		// than the view.
		double width = Math.max(minWidth, scroller.getClientArea().width);
		Platform.runLater(() -> {
			VBox column = new VBox();
			column.getChildren().setAll(all);
			Scene scene = new Scene(column, Color.WHITE);
			// CSS is applied before the size queries so that minWidth and prefHeight account for
			// styles.
			column.applyCss();
			int contentWidth = (int) Math.ceil(Math.max(width, column.minWidth(-1)));
			// The height is at least 1 pixel, so an empty pane still gets a canvas with a non-zero
			// size.
			int height = (int) Math.ceil(Math.max(1, column.prefHeight(contentWidth)));
			scroller.getDisplay().asyncExec(() -> {
				// The pane may have been disposed while the JavaFX thread was building the scene.
				if (!canvas.isDisposed()) {
					canvas.setSize(contentWidth, height);
					scroller.setMinSize(contentWidth, height);
					canvas.setScene(scene);
				}
			});
		});
	}
}
