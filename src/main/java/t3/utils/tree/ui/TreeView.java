/*
 * SWT widget that shows a rendered plan diagram inside a scrolled canvas and highlights the cell
 * under the pointer. setSize records the size and drops the previous image. render then draws a
 * new image through PlanImageDrawer and sizes the canvas to it. The paint listener copies that
 * image over the background and the hover highlight. Mouse listeners keep hoveredNode current, and
 * the click, menu and tooltip handlers read it, so context actions apply to the highlighted cell.
 */
package t3.utils.tree.ui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.PlanWidget;
import t3.utils.explain.ui.Section;
import t3.utils.tree.node.StageNode;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.dialogs.InfoDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class TreeView extends PlanWidget {
	
	/**
	 * Fill colour for both the scroller and the canvas.
	 */
	final Color background;

	/**
	 * Colour painted under the hovered cell.
	 */
	private final Color highlight;

	final Color textColor;

	private Composite composite;

	private Image image = null;

	private GC gc = null;

	private Cell hoveredNode = null;

	/**
	 * Extra images given through addImage; they are disposed only together with the main image.
	 */
	List images = new ArrayList<>();

	/**
	 * Image size for the next render, set only by setSize.
	 */
	private int width;

	private int height;
	

	public TreeView(Composite parent) {
		super(parent);

		// Scheme elements
		textColor = Theme.getColorOrDefault("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// Themed mode takes both fills from the theme; otherwise the fills are white and a fixed
		// light blue.
		if (ThemeState.INSTANCE.isThemed()) {
			background = Theme.getColor("secondary-background");
			highlight = Theme.getColor("tertiary-background");
		} else {
			background = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
			highlight = ColorFactory.rgb(0xDF, 0xF1, 0xFF);
		}

		// Structure
		ScrolledComposite scrolledComposite = createScroller(parent);
		composite = createCanvas(scrolledComposite);
		scrolledComposite.setContent(composite);
	}

	private ScrolledComposite createScroller(Composite parent) {
		ScrolledComposite scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).hint(0, 0).build());
		scroller.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0)
				.extendedMargins(0, 0, 0, 0).build());
		// The minimum scroll size is the parent's preferred size at construction time.
		scroller.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scroller.setBackground(background);
		scroller.setForeground(textColor);
		return scroller;
	}

	private Composite createCanvas(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);

		c.addPaintListener(e -> {
			// Nothing is painted before the first render or after setSize drops the image.
			if (image != null) {
				GC gc = e.gc;
				gc.setBackground(background);
				gc.setForeground(textColor);
				gc.fillRectangle(e.x, e.y, e.width, e.height);
				// The highlight is laid down before the image copy, so the diagram is drawn over
				// it.
				if (hoveredNode != null) {
					gc.setBackground(highlight);
					gc.fillRectangle(hoveredNode.getBounds());
				}
				// Copies only the damaged rectangle of the image to the same place.
				gc.drawImage(image, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
			}
		});
		c.addMouseMoveListener(e -> {
			// Maps the point out to display coordinates and back, which gives canvas coordinates.
			Point mouse = c.toControl(c.toDisplay(e.x, e.y));
			updateHover(mouse.x, mouse.y);
		});
		c.addMouseListener(new NodeClickListener(this, c));
		c.addMouseTrackListener(new NodeHoverListener(this, c));

		return c;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
		// Collapsing the canvas to zero size hides it until render applies the new image's bounds.
		resetBounds();
		if (image != null) {
			disposeImages();
		}
	}

	private void disposeImages() {
		if (image != null) {
			image.dispose();
			image = null;
			images.forEach(image -> {
				SizedImage i = (SizedImage) image;
				i.getImage().dispose();
			});
			images.clear();
		}
	}
	
	public void addImage(Image image, int width, int height) {
		images.add(new SizedImage(image, width, height));
	}

	public void render() {
		// Uses the width and height from the last setSize; without that call, both are zero.
		image = new Image(getDisplay(), new PlanImageDrawer(this, background), width, height);
		applyBounds();
	}

	private void resetBounds() {
		composite.setBounds(0, 0, 0, 0);
	}

	private void applyBounds() {
		composite.setBounds(image.getBounds());
		// update forces the queued paint to run now, so the new image shows before render returns.
		composite.redraw();
		composite.update();
	}

	public Composite getComposite() {
		return composite;
	}

	public Display getDisplay() {
		return composite.getDisplay();
	}

	private void updateHover(int x, int y) {
		Cell node = findNodeAt(x, y);
		Layoutable view = null;

		if (node instanceof Layoutable)
			view = (Layoutable) node;

		// Moving to a different cell, or off every cell, drops the old highlight; moving within
		// the same cell changes nothing.
		if (view != hoveredNode) {
			clearHover();
		}

		if (view == null)
			return;

		// hoveredNode is null here unless the pointer stayed on the same cell.
		if (hoveredNode == null) {
			setHover((Cell) view);
		}
	}

	/**
	 * Find the closest layoutable node at a specific coordinate.
	 */
	private Cell findNodeAt(int x, int y) {
		Cell node = nodeAt(x, y);
		// Climbs parents to the nearest Layoutable cell, or returns null if there is none.
		while (node != null && !(node instanceof Layoutable))
			node = node.getParent();
		return node;
	}

	private void repaintHover() {
		Rectangle bounds = hoveredNode.getBounds();
		// false means child controls are not redrawn.
		composite.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
	}

	final void clearHover() {
		if (hoveredNode != null) {
			// The redraw is queued before the field is cleared, so the queued paint runs with no
			// highlight and erases the old one.
			repaintHover();
			hoveredNode = null;
		}
	}

	private void setHover(Cell node) {
		// The field is set first so that the repaint draws the new highlight.
		hoveredNode = node;
		repaintHover();
	}

	final void showContextMenu(int x, int y) {
		if (hoveredNode == null)
			return;

		// Kept in a local so menu actions use this cell even if the hover changes before they run.
		Cell node = hoveredNode;
		Menu menu = new Menu(composite);

		if (node.getSection() instanceof TitledSection) {
			ActionMenuItem.create("What's this?", menu, (Listener) e -> showNodeDetails(node))
					.setImage(IconFactory.getIcon(IconName.Info));
		}

		if (node instanceof StageNode) {
			ActionMenuItem.create("View original JSON fragment", menu, (Listener) e -> showOriginalJson((StageNode) node))
					.setImage(IconFactory.getIcon(IconName.DocumentView));
		}

		SwtUtils.showMenu(menu);
	}

	final void openNode(int x, int y) {
		// The coordinates are ignored; the method acts on the hovered cell.
		if (hoveredNode instanceof StageNode) {
			showOriginalJson((StageNode) hoveredNode);
		}
	}

	private void showOriginalJson(StageNode view) {
		// Returns without showing anything when the VISUAL_EXPLAIN feature check fails.
		if (!FeatureFlags2.checkFeature(getParent().getShell(), Feature.VISUAL_EXPLAIN))
			return;

		Document document = view.getDocument().getSource().getDocument();
		SwtUtils.showDocument(getParent().getShell(), document);
	}

	private void showNodeDetails(Cell node) {
		if (!FeatureFlags2.checkFeature(getParent().getShell(), Feature.VISUAL_EXPLAIN))
			return;

		Section section = node.getSection();
		if (section instanceof TitledSection) {
			new InfoDialog(getParent().getShell(),
					((TitledSection)section).getTitle(),
					((TitledSection)section).getText()).open();
		}
	}

	final Cell nodeAt(int x, int y) {
		// Searches the presenter's stage sequence for the cell at this point within the plan view.
		return getPresenter().getStages().findStageAt(getPresenter().getPlanView(), x, y);
	}

	@Override
	public void dispose() {
		// The GC is released only if one exists, and the images are released afterwards.
		if (gc != null) {
			gc.dispose();
		}
		disposeImages();
	}
	
}
