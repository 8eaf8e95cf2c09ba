/*
 * Builds GridData objects through chained setters that write into one private template, copying
 * the template into a fresh GridData at each terminal. The static starters differ only in the
 * alignment and grab they seed. The many alias names all forward to a handful of real setters. The
 * nested Factory wraps a builder so a JFace-style chain can end with an instance create(). Because
 * build copies, later changes to the builder never reach GridData already handed out.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder for {@link GridData}. A chain starts with {@link #create()} or one of the named
 * presets and ends with {@link #build()}. The JFace-style starters {@link #fillDefaults()} and
 * {@link #swtDefaults()} return a {@link Factory}, whose chain ends with {@code create()} as
 * JFace's GridDataFactory does. Every terminal returns a new GridData, so a builder can be reused.
 * Sizes are taken as given; no scaling is applied.
 */
public final class GridDataBuilder {

	/**
	 * The template every setter edits; it is never handed out, only copied by build().
	 */
	private final GridData data = new GridData();


	/**
	 * Private: instances come only from the static starters, which pick the seed alignment and
	 * grab. Span, hints, indents and minimum size start at GridData's own defaults.
	 */
	private GridDataBuilder(int horizontalAlignment, int verticalAlignment,
			boolean grabHorizontal, boolean grabVertical) {
		data.horizontalAlignment = horizontalAlignment;
		data.verticalAlignment = verticalAlignment;
		data.grabExcessHorizontalSpace = grabHorizontal;
		data.grabExcessVerticalSpace = grabVertical;
	}


	/**
	 * Fills its cell in both directions, no grab, span 1 by 1: callers add grab(...) to take the
	 * spare space.
	 */
	public static GridDataBuilder create() {
		// create() and fill() seed identical values, so choosing one over the other changes
		// nothing in the result.
		return new GridDataBuilder(SWT.FILL, SWT.FILL, false, false);
	}

	// Other names callers use for create().

	public static GridDataBuilder builder() {
		return create();
	}

	public static GridDataBuilder newBuilder() {
		return create();
	}

	public static GridDataBuilder defaultBuilder() {
		return create();
	}

	public static GridDataBuilder gridData() {
		return create();
	}

	public static GridDataBuilder defaults() {
		return create();
	}

	public static GridDataBuilder createDefault() {
		return create();
	}

	public static GridDataBuilder createEmpty() {
		return create();
	}

	public static GridDataBuilder plain() {
		return create();
	}

	public static GridDataBuilder createCompact() {
		return create();
	}

	public static GridDataBuilder createSized() {
		return create();
	}

	public static GridDataBuilder createLabel() {
		// createLabel and createForButton seed FILL/FILL like create(), with no layout specific to
		// labels or buttons.
		return create();
	}

	public static GridDataBuilder createForButton() {
		return create();
	}


	/**
	 * Centred in both directions, no grab.
	 */
	public static GridDataBuilder createCentered() {
		// CENTER keeps the control at its preferred size in the middle of the cell, rather than
		// stretching it.
		return new GridDataBuilder(SWT.CENTER, SWT.CENTER, false, false);
	}


	/**
	 * Fills the cell in both directions without grabbing extra space.
	 */
	public static GridDataBuilder fill() {
		return new GridDataBuilder(SWT.FILL, SWT.FILL, false, false);
	}

	// Other names callers use for fill().

	public static GridDataBuilder filled() {
		return fill();
	}

	public static GridDataBuilder createFill() {
		return fill();
	}

	public static GridDataBuilder createFilled() {
		return fill();
	}

	public static GridDataBuilder createFilling() {
		return fill();
	}

	public static GridDataBuilder fillBuilder() {
		return fill();
	}


	/**
	 * Fills and grabs in both directions, like {@link GridData#FILL_BOTH}.
	 */
	public static GridDataBuilder fillBoth() {
		// Grabbing on both axes gives the cell a share of the parent's spare width and height.
		return new GridDataBuilder(SWT.FILL, SWT.FILL, true, true);
	}

	public static GridDataBuilder grow() {
		return fillBoth();
	}


	/**
	 * Fills and grabs horizontally and is centred vertically, like
	 * {@link GridData#FILL_HORIZONTAL}.
	 */
	public static GridDataBuilder fillHorizontal() {
		// Vertical CENTER keeps the control at its preferred height while the width stretches and
		// grabs.
		return new GridDataBuilder(SWT.FILL, SWT.CENTER, true, false);
	}

	public static GridDataBuilder horizontal() {
		return fillHorizontal();
	}


	/**
	 * JFace's fill defaults: fills in both directions, no grab.
	 */
	public static Factory fillDefaults() {
		// fillDefaults and swtDefaults seed the same values here, so the two chains differ only in
		// name.
		return new Factory(fill());
	}


	/**
	 * JFace's SWT defaults, the same values as {@link #create()}.
	 */
	public static Factory swtDefaults() {
		return new Factory(create());
	}


	/**
	 * Takes SWT alignment constants such as BEGINNING, CENTER, END or FILL; they are stored as
	 * given, unchecked.
	 */
	public GridDataBuilder align(int horizontalAlignment, int verticalAlignment) {
		data.horizontalAlignment = horizontalAlignment;
		data.verticalAlignment = verticalAlignment;
		return this;
	}

	/**
	 * alignment, setAlignment and withAlignment are plain aliases of align.
	 */
	public GridDataBuilder alignment(int horizontalAlignment, int verticalAlignment) {
		return align(horizontalAlignment, verticalAlignment);
	}

	public GridDataBuilder setAlignment(int horizontalAlignment, int verticalAlignment) {
		return align(horizontalAlignment, verticalAlignment);
	}

	public GridDataBuilder withAlignment(int horizontalAlignment, int verticalAlignment) {
		return align(horizontalAlignment, verticalAlignment);
	}


	/**
	 * Overwrites both flags, so grab(true, false) also clears a vertical grab seeded by a starter
	 * such as fillBoth.
	 */
	public GridDataBuilder grab(boolean horizontal, boolean vertical) {
		data.grabExcessHorizontalSpace = horizontal;
		data.grabExcessVerticalSpace = vertical;
		return this;
	}

	/**
	 * setGrab and withGrab are plain aliases of grab.
	 */
	public GridDataBuilder setGrab(boolean horizontal, boolean vertical) {
		return grab(horizontal, vertical);
	}

	public GridDataBuilder withGrab(boolean horizontal, boolean vertical) {
		return grab(horizontal, vertical);
	}


	/**
	 * Each true direction is filled and grabs extra space; a false direction is left as it is.
	 */
	public GridDataBuilder fill(boolean horizontal, boolean vertical) {
		// Unlike grab, this only ever turns settings on: fill(true, false) after fillBoth leaves
		// the vertical fill and grab in place.
		if (horizontal) {
			data.horizontalAlignment = SWT.FILL;
			data.grabExcessHorizontalSpace = true;
		}
		if (vertical) {
			data.verticalAlignment = SWT.FILL;
			data.grabExcessVerticalSpace = true;
		}
		return this;
	}


	/**
	 * Stored unchecked; GridLayout reads them as how many columns and rows the cell covers.
	 */
	public GridDataBuilder span(int horizontalSpan, int verticalSpan) {
		data.horizontalSpan = horizontalSpan;
		data.verticalSpan = verticalSpan;
		return this;
	}

	public GridDataBuilder setSpan(int horizontalSpan, int verticalSpan) {
		return span(horizontalSpan, verticalSpan);
	}


	/**
	 * The preferred size; {@link SWT#DEFAULT} leaves a direction to the control.
	 */
	public GridDataBuilder hint(int widthHint, int heightHint) {
		// Sizes in pixels, taken as given: hint(200, SWT.DEFAULT) fixes the preferred width at 200
		// and leaves the height to the control.
		data.widthHint = widthHint;
		data.heightHint = heightHint;
		return this;
	}

	/**
	 * setHint, sizeHint, setSizeHint and size all forward to hint unchanged.
	 */
	public GridDataBuilder setHint(int widthHint, int heightHint) {
		return hint(widthHint, heightHint);
	}

	public GridDataBuilder sizeHint(int widthHint, int heightHint) {
		return hint(widthHint, heightHint);
	}

	public GridDataBuilder setSizeHint(int widthHint, int heightHint) {
		return hint(widthHint, heightHint);
	}

	public GridDataBuilder size(int widthHint, int heightHint) {
		return hint(widthHint, heightHint);
	}

	public GridDataBuilder width(int widthHint, int heightHint) {
		return minSize(widthHint, heightHint);
	}

	public GridDataBuilder widthHint(int widthHint, int heightHint) {
		return hint(widthHint, heightHint);
	}


	/**
	 * GridData has no margins of its own, so margin and padding set the indent.
	 */
	public GridDataBuilder indent(int horizontalIndent, int verticalIndent) {
		// The indents shift the control right and down inside its cell by the given number of
		// pixels.
		data.horizontalIndent = horizontalIndent;
		data.verticalIndent = verticalIndent;
		return this;
	}

	public GridDataBuilder margin(int horizontalIndent, int verticalIndent) {
		return indent(horizontalIndent, verticalIndent);
	}

	public GridDataBuilder padding(int horizontalIndent, int verticalIndent) {
		return indent(horizontalIndent, verticalIndent);
	}


	/**
	 * GridLayout applies a minimum only in a direction that grabs extra space, so pair this with
	 * grab or fill.
	 */
	public GridDataBuilder minSize(int minimumWidth, int minimumHeight) {
		data.minimumWidth = minimumWidth;
		data.minimumHeight = minimumHeight;
		return this;
	}

	public GridDataBuilder minSize(Point minimumSize) {
		// Reads x as the width and y as the height.
		return minSize(minimumSize.x, minimumSize.y);
	}


	/**
	 * An excluded control gets no cell and is neither sized nor placed by GridLayout; hiding it
	 * alone would still leave its space.
	 */
	public GridDataBuilder exclude(boolean exclude) {
		data.exclude = exclude;
		return this;
	}


	public GridData build() {
		// The six-argument constructor sets alignment, grab and span, and the remaining fields are
		// copied one by one below. A field added to the template must also be added here, or
		// build() drops it.
		GridData result = new GridData(data.horizontalAlignment, data.verticalAlignment,
				data.grabExcessHorizontalSpace, data.grabExcessVerticalSpace,
				data.horizontalSpan, data.verticalSpan);
		result.widthHint = data.widthHint;
		result.heightHint = data.heightHint;
		result.horizontalIndent = data.horizontalIndent;
		result.verticalIndent = data.verticalIndent;
		result.minimumWidth = data.minimumWidth;
		result.minimumHeight = data.minimumHeight;
		result.exclude = data.exclude;
		return result;
	}


	/**
	 * The JFace-style face of the builder: the same setters, ended by {@link #create()}. It is a
	 * separate type because the builder's own static {@code create()} cannot share its name with
	 * an instance terminal.
	 */
	public static final class Factory {

		/**
		 * The wrapped builder, changed in place by each Factory setter.
		 */
		private final GridDataBuilder builder;


		/**
		 * Private: a Factory comes only from fillDefaults or swtDefaults.
		 */
		private Factory(GridDataBuilder builder) {
			this.builder = builder;
		}


		/**
		 * Each setter forwards to the builder and returns this Factory, keeping the chain on this
		 * type so that it ends in create().
		 */
		public Factory align(int horizontalAlignment, int verticalAlignment) {
			builder.align(horizontalAlignment, verticalAlignment);
			return this;
		}

		public Factory grab(boolean horizontal, boolean vertical) {
			builder.grab(horizontal, vertical);
			return this;
		}

		public Factory span(int horizontalSpan, int verticalSpan) {
			builder.span(horizontalSpan, verticalSpan);
			return this;
		}

		public Factory hint(int widthHint, int heightHint) {
			builder.hint(widthHint, heightHint);
			return this;
		}

		public Factory indent(int horizontalIndent, int verticalIndent) {
			builder.indent(horizontalIndent, verticalIndent);
			return this;
		}

		public Factory minSize(int minimumWidth, int minimumHeight) {
			builder.minSize(minimumWidth, minimumHeight);
			return this;
		}

		public Factory minSize(Point minimumSize) {
			builder.minSize(minimumSize);
			return this;
		}

		public Factory exclude(boolean exclude) {
			builder.exclude(exclude);
			return this;
		}


		/**
		 * Each call copies the builder afresh, so calling create twice gives two independent
		 * GridData.
		 */
		public GridData create() {
			return builder.build();
		}

		public GridData build() {
			return create();
		}

		public GridData createData() {
			return create();
		}
	}
}
