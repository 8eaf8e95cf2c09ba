package t3.eldanex.gui.chatGPT.aihelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import app.utils.gui.dialogs.BaseDialog;
import t3.eldanex.gui.chatGPT.model.FieldFilterTable;
import t3.eldanex.gui.chatGPT.model.PromptData;

/**
 * Dialog for selecting source fields used in AI helper prompts.
 */
public class SourceFieldsDialog extends BaseDialog {

	/**
	 * Joins the connection, database and collection names in each section header, and is measured
	 * twice when fitting the header width.
	 */
	private static final String SEPARATOR = " > ";

	private List sections = new ArrayList();
	final Consumer onApply;
	final PromptData source;
	private ScrolledComposite scroller;
	private Composite contentPane;
	private final Map<Composite, ToolItem> toolItemsBySection = new HashMap<>();

	protected SourceFieldsDialog(Shell parentShell, PromptData source, Consumer onApply) {
		super(parentShell);
		this.source = source;
		this.onApply = onApply;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("AI Helper Edit Source Fields");

		var area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(
			GridDataBuilder.fillDefaults().grab(true, true).hint(436, 417).create());

		final var label = new Label(area, SWT.WRAP);
		label.setLayoutData(
			GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).create());
		label.setText(
			"Select the specific fields to incorporate into your prompt. "
				+ "The AI helper will generate queries based on the fields you choose.");

		buildLayout(area);

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createExtraButtons(parent);

		if (Platform2.isWindows()) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		} else {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		}
	}

	// Builds the main layout of the dialog, including the source data header and a scrollable composite to hold the source sections.
	private void buildLayout(Composite parent) {
		// 1. Create the content composite.
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutBuilder.fillDefaults().create());
		content.setLayoutData(
			GridDataBuilder.fillDefaults().grab(true, true).create());
		// 2. Create the 'Source data' composite and its labels.
		Composite source = new Composite(content, SWT.NONE);
		source.setLayoutData(
			GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		source.setLayout(
			GridLayoutBuilder.fillDefaults().numColumns(2).create());
		Label header = new Label(source, SWT.NONE);
		header.setText("Source data");
		header.setLayoutData(
			GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).create());
		header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		Link link = new Link(source, SWT.NONE);
		link.setLayoutData(
			GridDataBuilder.fillDefaults().grab(true, false).align(SWT.END, SWT.FILL).create());
		link.setText("<a>Review prompt data</a>");
		link.addSelectionListener(new SelectionActionAdapter(this));

		// 3. Create a scrollable composite to hold the source sections. This will allow the dialog to scroll if there are many sources.
		scroller = new ScrolledComposite(content, SWT.V_SCROLL);
		scroller.setLayoutData(
			GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true).create());
		contentPane = new Composite(scroller, SWT.NONE);
		contentPane.setLayout(
			GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		contentPane.setLayoutData(
			GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
		populateSections(contentPane);
		updateScrollArea();

		content.layout(true, true);
	}

	private void populateSections(Composite parent) {
		// Counter held in a one-element array so it can be bumped inside the loop; only the first
		// section (count 0) starts expanded.
		final var header = new int[] { 0 };
		for (int index = 0; index < source.getSources().size(); index++) {
			final var expand = header[0] == 0;
			Composite section = new Composite(parent, SWT.NONE);
			section.setLayout(
				GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(0, 0).create());
			section.setLayoutData(
				GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

			Composite sectionHeader = new Composite(section, SWT.BORDER);
			sectionHeader.setLayout(
				GridLayoutBuilder.fillDefaults().spacing(5, 5).numColumns(2).create());
			sectionHeader.setLayoutData(
				GridDataBuilder.fillDefaults().grab(true, false).create());
			Label label = new Label(sectionHeader, SWT.NONE);
			label.setLayoutData(
				GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());
			label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			final int currentIndex = index;
			// The header text is recomputed on every resize because truncation depends on the
			// header's current pixel width.
			sectionHeader.addListener(SWT.Resize, (e) -> updateSourceLabel(currentIndex, label));
			ToolBar toolbar = (ToolBar) ToolBarFactory.INSTANCE.createToolBar(sectionHeader);
			ToolItem item = new ToolItem(toolbar, SWT.PUSH);
			item.setImage(IconFactory.getImage(expand ? IconName.ExpandDown : IconName.ExpandRight));

			Composite composite = new Composite(section, SWT.BORDER);
			composite.setLayout(
				GridLayoutBuilder.fillDefaults().spacing(5, 5).create());
			composite.setLayoutData(
				GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
			composite.setVisible(expand);
			// A hidden section is also excluded from the grid layout so it takes no space, not
			// just drawn invisibly.
			if (!expand) {
				((GridData) composite.getLayoutData()).exclude = true;
			}

			// keep track of toggle items for mutual exclusivity and icon updates
			toolItemsBySection.put(composite, item);

			// Each source is cast to FieldFilterTable; a source of any other type fails here with
			// a ClassCastException.
			final var builder = new SourceFieldsSection(composite, (FieldFilterTable) source.getSources().get(index));
			sections.add(builder);

			item.addSelectionListener(new SelectionHandler(this, composite));
			// Only the first pass through the loop sees zero, so at most one section is expanded
			// at start.
			header[0] += 1;
		}
	}

	private void updateSourceLabel(int sourceIndex, Label headerLabel) {
		var table = (FieldFilterTable) source.getSources().get(sourceIndex);
		final var key = table.getCollectionKey();
		// The label is 1-based, so the source at index 0 shows as "Source 1: ".
		String prefix = String.format("Source %d: ", sourceIndex + 1);
		// Null name parts become empty strings so the join and width measuring never see null.
		final var labels = fitLabelText(headerLabel, new String[] { nullToEmpty(key.getConnectionName()), nullToEmpty(key.getDatabaseName()), nullToEmpty(key.getCollectionName()) }, prefix);
		headerLabel.setText(prefix + String.join(SEPARATOR, labels));
		// The tooltip always holds the full, untruncated path, even when the visible text was
		// shortened.
		headerLabel.setToolTipText(prefix + String.join(SEPARATOR, new String[] { nullToEmpty(key.getConnectionName()), nullToEmpty(key.getDatabaseName()), nullToEmpty(key.getCollectionName()) }));
		headerLabel.getParent().layout(true, true);
	}

	/**
	 * Accordion behaviour: every section except keep is hidden, excluded from layout and given the
	 * collapsed icon.
	 */
	final void showOnlySection(Composite keep) {
		toolItemsBySection.forEach((comp, item) -> {
			var selected = comp == keep;
			comp.setVisible(selected);

			((GridData) comp.getLayoutData()).exclude = !selected;
			item.setImage(IconFactory.getImage(selected ? IconName.ExpandDown : IconName.ExpandRight));
		});
	}

	final void refreshSection(Composite comp) {
		updateScrollArea();
		comp.getParent().layout(true, true);
	}

	// Helper to (re)compute the minimum size of the scrolled composite after content changes.
	private void updateScrollArea() {
		// The min size comes from contentPane's preferred size, so it must be recomputed after any
		// section is shown or hidden or the scroll range goes stale.
		this.scroller.setContent(this.contentPane);
		this.scroller.setExpandHorizontal(true);
		this.scroller.setExpandVertical(true);
		this.scroller.setMinSize(this.contentPane.computeSize(-1, -1));
		this.scroller.layout(true, true);
		scrollToExpanded();
	}

	// Scrolls the scrolled composite so that the currently expanded toggle is visible.
	// If no toggle is expanded, resets the scroll origin to (0, 0).
	private void scrollToExpanded() {
		// HashMap order is not insertion order, but showOnlySection leaves at most one section
		// visible, so the first match is that one.
		toolItemsBySection.keySet().stream()
			.filter(Control::isVisible)
			.findFirst()
			.ifPresentOrElse(this::scrollTo, () -> scroller.setOrigin(0, 0));
	}

	// Scrolls the scrolled composite so that the given target control becomes visible.
	// It computes the origin in terms of the scrolled composite coordinates.
	private void scrollTo(Control target) {
		// Get absolute screen coordinates of the target.
		Point tp = target.toDisplay(0, 0);
		// Get absolute screen coordinates of the scrolled composite.
		Point sp = scroller.toDisplay(0, 0);
		// Compute target's position relative to the scroller, and subtract a 40px offset.
		int x = tp.x - sp.x;
		// Clamped at 0 so a target near the top never gives a negative origin; the 40px leaves
		// some context above it.
		int y = Math.max(0, tp.y - sp.y - 40);
		scroller.setOrigin(x, y);
	}

	private String[] fitLabelText(Label label, String[] labels, String prefix) {
		GC gc = new GC(label);
		gc.setFont(label.getFont());

		// Calculate total available width:
		// - Start with the parent's width (in pixels).
		int availableWidth = label.getParent().getSize().x;
		// - Subtract margins and paddings.
		availableWidth -= 20 + 20;
		// - Account for the width of the prefix (e.g. "Source 1: ").
		availableWidth -= gc.stringExtent(prefix).x;
		// - Remove space occupied by the separators.
		availableWidth -= 2 * gc.stringExtent(SEPARATOR).x;

		// Measure each component string.
		int[] widths = measureWidths(gc, labels);

		// Distribute available width proportionally and truncate each if needed.
		final String[] updated = truncateAll(gc, labels, widths, availableWidth);
		// The GC holds a native resource and must be disposed; on an exception before this line it
		// is not.
		gc.dispose();
		return updated;
	}

	private String nullToEmpty(String s) {
		return s != null ? s : "";
	}

	private int[] measureWidths(GC gc, String[] components) {
		int[] widths = new int[components.length];
		for (int i = 0; i < components.length; i++) {
			widths[i] = gc.stringExtent(components[i]).x;
		}
		return widths;
	}

	private String[] truncateAll(GC gc, String[] components, int[] widths, int availableWidth) {
		String[] result = new String[components.length];
		// Compute proportional widths.
		int totalWidth = 0;
		List<Integer> needTruncation = new ArrayList<>();
		// First pass: keep items that fit intact.
		for (int i = 0; i < components.length; i++) {
			// Greedy in order: a part is kept whole only if it fits in what earlier parts left, so
			// later parts are truncated first.
			if (widths[i] <= availableWidth - totalWidth) {
				result[i] = components[i];
				totalWidth += widths[i];
			} else {
				needTruncation.add(i);
			}
		}
		// For strings that are too long, compute proportional allocated width.
		final int remaining = needTruncation.stream().mapToInt(i -> widths[i]).sum();
		// This can be zero or negative on a narrow header, which drives the truncated parts down
		// to a bare ellipsis.
		final int toFill = availableWidth - totalWidth;
		needTruncation.forEach((Integer i) -> {
			int allocated = (int) (toFill * ((double) widths[i] / remaining));
			result[i] = truncateText(gc, components[i], allocated);
		});

		return result;
	}


	private String truncateText(GC gc, String text, int maxWidth) {
		if (gc.stringExtent(text).x <= maxWidth)
			return text;

		String ellipsis = "...";
		int ellipsisWidth = gc.stringExtent(ellipsis).x;

		// Shortens one character at a time from the end; at len 0 the candidate is empty, so only
		// the ellipsis remains.
		for (int len = text.length(); len >= 0; len--) {
			String candidate = text.substring(0, len);
			if (gc.stringExtent(candidate).x + ellipsisWidth <= maxWidth) {
				return candidate + ellipsis;
			}
		}
		// Reached when even the ellipsis alone is wider than maxWidth; the result may then
		// overflow slightly.
		return ellipsis;
	}

}
