/*
 * Builds SWT GridLayouts from sizes kept in unscaled units and scales them only when a layout is
 * handed out. Layouts passed to of or from are copied and unscaled first, create keeps a plain
 * GridLayout's values, and withDefaultSpacing divides JFace's spacing by the display scale; the
 * many alias factories and setters forward to these few. Setters change the builder's one private
 * layout in place and return the builder for chaining. build, createLayout and applyTo each scale
 * a fresh copy, so the stored values stay unscaled and a builder can be reused. Factory wraps a
 * builder for JFace-style chains ended by create.
 */
package t3.utils.widgets;

import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.SwtUtils;

public final class GridLayoutBuilder {

	/**
	 * Holds unscaled sizes; it is only ever copied out, never returned, so no caller can change it
	 * behind the builder.
	 */
	private GridLayout layout;
	
	
	/**
	 * Stores the layout as given, without copying or unscaling; every caller passes a layout it
	 * has just made or copied.
	 */
	private GridLayoutBuilder(GridLayout layout) {
		this.layout = layout;
	}
	
	
	/**
	 * The given layout is read as scaled pixel sizes: it is copied, leaving the caller's object
	 * untouched, and then unscaled so that build can scale it back.
	 */
	public static GridLayoutBuilder of(GridLayout layout) {
		return new GridLayoutBuilder(applyUnscaledSizes(copyOf(layout)));
	}
	
	
	/**
	 * Reads the composite's layout as of does; a layout of another class makes the cast throw
	 * ClassCastException, and a composite with no layout fails with a NullPointerException in
	 * copyOf.
	 */
	public static GridLayoutBuilder from(Composite c) {
		return new GridLayoutBuilder(applyUnscaledSizes(copyOf((GridLayout) c.getLayout())));
	}
		

	/**
	 * Copies without unscaling, since the stored values are already unscaled; setters on either
	 * builder afterwards leave the other alone.
	 */
	public GridLayoutBuilder copy() {
		return new GridLayoutBuilder(copyOf(layout));
	}

	
	/**
	 * Keeps new GridLayout()'s values as if they were unscaled, so its default margins and spacing
	 * are scaled when the layout is built.
	 */
	public static GridLayoutBuilder create() {
		return new GridLayoutBuilder(new GridLayout());
	}
	
	
	public static GridLayoutBuilder withDefaultSpacing() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;		
		
		// JFace's spacing is divided by the current scale so that it is stored unscaled like every
		// other value here; intValue drops any fraction.
		Point spacing = LayoutConstants.getSpacing();
		layout.horizontalSpacing = Double.valueOf(spacing.x / SwtUtils.horizontalScale()).intValue();
		layout.verticalSpacing = Double.valueOf(spacing.y / SwtUtils.verticalScale()).intValue();
		
		return new GridLayoutBuilder(layout);
	}
	
	
	public static GridLayoutBuilder compact() {
		// Margins are already zero from withDefaultSpacing, so only the spacing has to be cleared.
		return withDefaultSpacing().setSpacing(0, 0);
	}

	// Other names callers use for create(): the SWT defaults.

	public static GridLayoutBuilder builder() {
		return create();
	}

	public static GridLayoutBuilder newBuilder() {
		return create();
	}

	public static GridLayoutBuilder defaults() {
		return create();
	}

	public static GridLayoutBuilder defaultLayout() {
		return create();
	}

	public static GridLayoutBuilder createDefault() {
		return create();
	}

	public static GridLayoutBuilder standard() {
		return create();
	}

	public static GridLayoutBuilder createPlain() {
		return create();
	}

	public static GridLayoutBuilder createSimple() {
		return create();
	}

	public static GridLayoutBuilder createWith() {
		return create();
	}

	public static GridLayoutBuilder createGrid() {
		return create();
	}

	public static GridLayoutBuilder createWide() {
		return create();
	}

	public static GridLayoutBuilder forTab() {
		return create();
	}

	public static GridLayoutBuilder row() {
		return create();
	}

	public static GridLayoutBuilder forRow() {
		return create();
	}

	// Other names callers use for compact(): no margins, no spacing.

	public static GridLayoutBuilder compactBuilder() {
		return compact();
	}

	public static GridLayoutBuilder compactLayout() {
		return compact();
	}

	public static GridLayoutBuilder createCompact() {
		return compact();
	}

	public static GridLayoutBuilder createTight() {
		return compact();
	}

	public static GridLayoutBuilder forToolBar() {
		return compact();
	}

	// Other names callers use for withDefaultSpacing(): no margins, JFace's spacing.

	public static GridLayoutBuilder createZeroMargin() {
		return withDefaultSpacing();
	}

	public static GridLayoutBuilder fillLayout() {
		return withDefaultSpacing();
	}


	/**
	 * JFace's fill defaults (no margins, JFace's spacing), as a {@link Factory} ended by create().
	 */
	public static Factory fillDefaults() {
		return new Factory(withDefaultSpacing());
	}


	/**
	 * JFace's SWT defaults (SWT's margins and spacing), as a {@link Factory} ended by create().
	 */
	public static Factory swtDefaults() {
		return new Factory(create());
	}

	/**
	 * Same as swtDefaults: SWT's own margins and spacing, ended by Factory.create.
	 */
	public static Factory newLayout() {
		return swtDefaults();
	}

	
	public GridLayoutBuilder setEqualWidthColumns(boolean makeColumnsEqualWidth) {
		this.layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		return this;
	}
	
	
	/**
	 * Like every setter here, takes unscaled sizes, changes this builder's layout in place and
	 * returns the same builder; scaling happens only in build or applyTo.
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
	
	
	/**
	 * x becomes the margin width and y the margin height, as in the two-int form.
	 */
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
	
	
	/**
	 * Sets only the per-side margins; GridLayout adds them to marginWidth and marginHeight, which
	 * stay as they were, so both apply.
	 */
	public GridLayoutBuilder setMargins(int marginLeft, int marginRight, int marginTop, int marginBottom) {		
		layout.marginLeft = marginLeft;
		layout.marginRight = marginRight;
		layout.marginTop = marginTop;
		layout.marginBottom = marginBottom;
		return this;
	}
	
	
	/**
	 * Reads a trim rectangle whose x and y are the negative left and top insets: Rectangle(-2, -3,
	 * 4, 6) gives left 2, top 3, bottom -3 + 6 = 3 and right -2 + 4 = 2.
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

	// Other names callers use for the setters above.

	public GridLayoutBuilder numColumns(int numColumns) {
		return setNumColumns(numColumns);
	}

	public GridLayoutBuilder columns(int numColumns) {
		return setNumColumns(numColumns);
	}

	public GridLayoutBuilder withColumns(int numColumns) {
		return setNumColumns(numColumns);
	}

	public GridLayoutBuilder equalWidth(boolean makeColumnsEqualWidth) {
		return setEqualWidthColumns(makeColumnsEqualWidth);
	}

	public GridLayoutBuilder horizontalSpacing(int horizontalSpacing) {
		return setHorizontalSpacing(horizontalSpacing);
	}

	public GridLayoutBuilder verticalSpacing(int verticalSpacing) {
		return setVerticalSpacing(verticalSpacing);
	}

	public GridLayoutBuilder spacing(int horizontalSpacing, int verticalSpacing) {
		return setSpacing(horizontalSpacing, verticalSpacing);
	}

	public GridLayoutBuilder withSpacing(int horizontalSpacing, int verticalSpacing) {
		return setSpacing(horizontalSpacing, verticalSpacing);
	}

	public GridLayoutBuilder spacingCompact(int horizontalSpacing, int verticalSpacing) {
		return setSpacing(horizontalSpacing, verticalSpacing);
	}

	/**
	 * A GridLayout has no minimum size of its own; its one caller's values are the spacing
	 * between cells, which is what this sets.
	 */
	public GridLayoutBuilder minSize(int horizontalSpacing, int verticalSpacing) {
		return setSpacing(horizontalSpacing, verticalSpacing);
	}

	/**
	 * marginWidth and marginHeight, as {@link #setMargins(int, int)}.
	 */
	public GridLayoutBuilder margins(int marginWidth, int marginHeight) {
		return setMargins(marginWidth, marginHeight);
	}

	public GridLayoutBuilder margin(int marginWidth, int marginHeight) {
		return setMargins(marginWidth, marginHeight);
	}

	public GridLayoutBuilder withMargin(int marginWidth, int marginHeight) {
		return setMargins(marginWidth, marginHeight);
	}

	public GridLayoutBuilder withMargins(int marginWidth, int marginHeight) {
		return setMargins(marginWidth, marginHeight);
	}

	public GridLayoutBuilder setMarginSize(int marginWidth, int marginHeight) {
		return setMargins(marginWidth, marginHeight);
	}

	public GridLayoutBuilder padding(int marginWidth, int marginHeight) {
		return setMargins(marginWidth, marginHeight);
	}

	/**
	 * Left, right, top and bottom, in that order, as {@link #setMargins(int, int, int, int)}.
	 */
	public GridLayoutBuilder margins(int marginLeft, int marginRight, int marginTop, int marginBottom) {
		return setMargins(marginLeft, marginRight, marginTop, marginBottom);
	}

	public GridLayoutBuilder extendedMargins(int marginLeft, int marginRight, int marginTop, int marginBottom) {
		return setMargins(marginLeft, marginRight, marginTop, marginBottom);
	}

	public GridLayoutBuilder setExtendedMargins(int marginLeft, int marginRight, int marginTop, int marginBottom) {
		return setMargins(marginLeft, marginRight, marginTop, marginBottom);
	}

	public GridLayoutBuilder setEdgeMargins(int marginLeft, int marginRight, int marginTop, int marginBottom) {
		return setMargins(marginLeft, marginRight, marginTop, marginBottom);
	}

	public GridLayoutBuilder setMarginEdges(int marginLeft, int marginRight, int marginTop, int marginBottom) {
		return setMargins(marginLeft, marginRight, marginTop, marginBottom);
	}

	public GridLayoutBuilder padding(int marginLeft, int marginRight, int marginTop, int marginBottom) {
		return setMargins(marginLeft, marginRight, marginTop, marginBottom);
	}


	public GridLayout createLayout() {
		return build();
	}
	
	
	/**
	 * Scales a new copy on each call, so two calls give two independent layouts and the stored
	 * values are never scaled twice.
	 */
	public GridLayout build() {
		return applyScaledSizes(copyOf(layout));
	}
	
	
	/**
	 * The composite gets its own scaled copy; setters called on the builder afterwards do not
	 * reach it until applyTo runs again.
	 */
	public void applyTo(Composite parent) {
		parent.setLayout(applyScaledSizes(copyOf(layout)));
	}

	
	/**
	 * Copies the column count, the equal-width flag, both spacings and all six margin fields into
	 * a new GridLayout, with no scaling either way.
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

	
	/**
	 * Scales the argument in place, horizontal sizes with scaleX and vertical ones with scaleY;
	 * the column count and equal-width flag are left alone, and callers pass a copy because it is
	 * changed.
	 */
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

	
	/**
	 * The reverse of applyScaledSizes, run once on the way in by of and from; it too changes its
	 * argument in place.
	 */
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


	/**
	 * The JFace-style face of the builder, returned by fillDefaults() and swtDefaults(): the
	 * setters those chains use, ended by {@link #create()}. It is a separate type because the
	 * builder's static create() cannot share its name with an instance terminal.
	 */
	public static final class Factory {

		/**
		 * The builder made by fillDefaults or swtDefaults; every setter and create act on this one
		 * builder.
		 */
		private final GridLayoutBuilder builder;


		private Factory(GridLayoutBuilder builder) {
			this.builder = builder;
		}


		public Factory numColumns(int numColumns) {
			builder.setNumColumns(numColumns);
			return this;
		}

		public Factory equalWidth(boolean makeColumnsEqualWidth) {
			builder.setEqualWidthColumns(makeColumnsEqualWidth);
			return this;
		}

		public Factory margins(int marginWidth, int marginHeight) {
			builder.setMargins(marginWidth, marginHeight);
			return this;
		}

		public Factory extendedMargins(int marginLeft, int marginRight, int marginTop, int marginBottom) {
			builder.setMargins(marginLeft, marginRight, marginTop, marginBottom);
			return this;
		}

		public Factory spacing(int horizontalSpacing, int verticalSpacing) {
			builder.setSpacing(horizontalSpacing, verticalSpacing);
			return this;
		}

		public Factory horizontalSpacing(int horizontalSpacing) {
			builder.setHorizontalSpacing(horizontalSpacing);
			return this;
		}

		public Factory verticalSpacing(int verticalSpacing) {
			builder.setVerticalSpacing(verticalSpacing);
			return this;
		}


		/**
		 * Builds from the shared builder on each call, so create can run again after more setters,
		 * and layouts already made keep their values.
		 */
		public GridLayout create() {
			return builder.build();
		}

		public GridLayout build() {
			return create();
		}
	}
}
