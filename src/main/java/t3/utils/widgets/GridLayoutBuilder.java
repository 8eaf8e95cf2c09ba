package t3.utils.widgets;

import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Holds values in unscaled units. build and applyTo scale a fresh copy each call, so the builder
 * can be reused without scaling twice.
 */
public final class GridLayoutBuilder {

	private GridLayout layout;
	
	
	private GridLayoutBuilder(GridLayout layout) {
		this.layout = layout;
	}
	
	
	/**
	 * The given layout is read as scaled pixels, unscaled into a copy, and left unchanged.
	 */
	public static GridLayoutBuilder of(GridLayout layout) {
		return new GridLayoutBuilder(applyUnscaledSizes(copyOf(layout)));
	}
	
	
	/**
	 * The composite's layout must be a GridLayout, or the cast throws.
	 */
	public static GridLayoutBuilder from(Composite c) {
		return new GridLayoutBuilder(applyUnscaledSizes(copyOf((GridLayout) c.getLayout())));
	}
		

	/**
	 * The new builder is independent; later setters on either one do not affect the other.
	 */
	public GridLayoutBuilder copy() {
		return new GridLayoutBuilder(copyOf(layout));
	}

	
	public static GridLayoutBuilder create() {
		return new GridLayoutBuilder(new GridLayout());
	}
	
	
	/**
	 * Zero margins, with JFace's spacing divided by the scale so build scales it back. intValue
	 * truncates, so 7 at scale 1.5 (4.67) becomes 4.
	 */
	public static GridLayoutBuilder withDefaultSpacing() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;		
		
		Point spacing = LayoutConstants.getSpacing();
		layout.horizontalSpacing = Double.valueOf(spacing.x / SwtUtils.horizontalScale()).intValue();
		layout.verticalSpacing = Double.valueOf(spacing.y / SwtUtils.verticalScale()).intValue();
		
		return new GridLayoutBuilder(layout);
	}
	
	
	public static GridLayoutBuilder compact() {
		return withDefaultSpacing().setSpacing(0, 0);
	}

	
	public GridLayoutBuilder setEqualWidthColumns(boolean makeColumnsEqualWidth) {
		this.layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		return this;
	}
	
	
	/**
	 * All setters take unscaled values.
	 */
	public GridLayoutBuilder setSpacing(int horizontalSpacing, int verticalSpacing) {
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		return this;
	}
	
	
	public GridLayoutBuilder setSpacing(Point point) {		
		layout.horizontalSpacing = point.x;
		layout.verticalSpacing = point.y;
		return this;
	}
	

	public GridLayoutBuilder setHorizontalSpacing(int horizontalSpacing) {
		this.layout.horizontalSpacing = horizontalSpacing;
		return this;
	}
	
	
	public GridLayoutBuilder setVerticalSpacing(int verticalSpacing) {
		this.layout.verticalSpacing = verticalSpacing;
		return this;
	}
	
	
	public GridLayoutBuilder setMargins(Point point) {		
		layout.marginWidth = point.x;
		layout.marginHeight = point.y;
		return this;
	}
	
	
	public GridLayoutBuilder setMargins(int marginWidth, int marginHeight) {		
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		return this;
	}
	
	
	public GridLayoutBuilder setMargins(int marginLeft, int marginRight, int marginTop, int marginBottom) {		
		layout.marginLeft = marginLeft;
		layout.marginRight = marginRight;
		layout.marginTop = marginTop;
		layout.marginBottom = marginBottom;
		return this;
	}
	
	
	/**
	 * The rectangle (-2, -3, 10, 12) gives left 2, top 3, bottom 9 and right 8.
	 */
	public GridLayoutBuilder setMarginsFromRectangle(Rectangle r) {
		layout.marginLeft = -r.x;
		layout.marginTop = -r.y;
		layout.marginBottom = r.y + r.height;
		layout.marginRight = r.x + r.width;
		return this;
	}
	
	
	public GridLayoutBuilder setNumColumns(int numColumns) {
		layout.numColumns = numColumns;
		return this;
	}
	
	
	public GridLayout build() {
		return applyScaledSizes(copyOf(layout));
	}
	
	
	public void applyTo(Composite parent) {
		parent.setLayout(applyScaledSizes(copyOf(layout)));
	}

	
	/**
	 * Copies only the column count, the equal-width flag, the margins and the spacing; no scaling
	 * is applied.
	 */
	public static GridLayout copyOf(GridLayout layout) {
		GridLayout copy = new GridLayout(layout.numColumns, layout.makeColumnsEqualWidth);
		
		copy.horizontalSpacing = layout.horizontalSpacing;
		copy.marginBottom = layout.marginBottom;
		copy.marginHeight = layout.marginHeight;
		copy.marginLeft = layout.marginLeft;
		copy.marginRight = layout.marginRight;
		copy.marginTop = layout.marginTop;
		copy.marginWidth = layout.marginWidth;
		copy.verticalSpacing = layout.verticalSpacing;
		
		return copy;
	}

	
	private GridLayout applyScaledSizes(GridLayout layout) {
		layout.marginWidth = SwtUtils.scaleX(layout.marginWidth);
		layout.marginHeight = SwtUtils.scaleY(layout.marginHeight);
		layout.marginLeft = SwtUtils.scaleX(layout.marginLeft);
		layout.marginTop = SwtUtils.scaleY(layout.marginTop);
		layout.marginRight = SwtUtils.scaleX(layout.marginRight);
		layout.marginBottom = SwtUtils.scaleY(layout.marginBottom);
		layout.horizontalSpacing = SwtUtils.scaleX(layout.horizontalSpacing);
		layout.verticalSpacing = SwtUtils.scaleY(layout.verticalSpacing); 

		return layout;
	}

	
	private static GridLayout applyUnscaledSizes(GridLayout layout) {
		layout.marginWidth = SwtUtils.unscaleX(layout.marginWidth);
		layout.marginHeight = SwtUtils.unscaleY(layout.marginHeight);
		layout.marginLeft = SwtUtils.unscaleX(layout.marginLeft);
		layout.marginTop = SwtUtils.unscaleY(layout.marginTop);
		layout.marginRight = SwtUtils.unscaleX(layout.marginRight);
		layout.marginBottom = SwtUtils.unscaleY(layout.marginBottom);
		layout.horizontalSpacing = SwtUtils.unscaleX(layout.horizontalSpacing);
		layout.verticalSpacing = SwtUtils.unscaleY(layout.verticalSpacing); 

		return layout;
	}
}
