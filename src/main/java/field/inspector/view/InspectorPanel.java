/*
 * Builds the inspector side panel: an item bar on top and a tab folder with charts, statistics and
 * comments for the chosen schema item. setTable stores the table and shows its root item;
 * showSelection, gated by a feature access check, and showItem then rebuild the chart pane and
 * statistics grid for a FieldValue or DataField, while the comment box edits that item's comment.
 * The selected item is shared state read by the comment editor, the statistics copy button and the
 * clipboard export. Tab switches, clicks, comment focus and comment edits are reported to the
 * PanelListener given at construction.
 */
package field.inspector.view;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.schemaexplorer.charts.ChartBuilder;
import t3.schemaexplorer.model.DataField;
import t3.schemaexplorer.model.DataTable;
import t3.schemaexplorer.model.FieldValue;
import t3.schemaexplorer.model.InspectableItem;
import app.utils.DateFormatter;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import dbdoc.utils.document.FieldType;
import t3.utils.gui.fx.widgets.ChartPane;
import t3.utils.gui.fx.widgets.TooltipPopup;
import t3.utils.gui.fx.widgets.interop.swt.FxImageConverter;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.ExtendedTabFolder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class InspectorPanel {
    /**
     * Chart size in display-scaled pixels; the same width is used for the chart renderer and the
     * chart pane.
     */
    private static final double chartHeight = SwtUtils.scaleY(400);
    public static final String NOT_SET_TEXT = "Not set";
    final static double chartWidth = SwtUtils.scaleX(300);
    final ChartBuilder chartRenderer = new ChartBuilder(chartWidth, chartHeight, false);
    final ExtendedTabFolder tabs;
    final Composite commentsPage;
    /**
     * Two-column grid that each new StatsRowBuilder empties and refills; assigned by
     * createStatisticsTab during construction.
     */
    Composite statsContainer;
    Text commentText;
    /**
     * Receiver of edit and activation events; FocusActivator also reads it directly.
     */
    PanelListener listener;
    /**
     * Model behind the item bar at the top; showValue and showField mark the shown item as current
     * in it.
     */
    final ItemPathModel itemList = new ItemPathModel(this);
    private ChartPane contentPanel;
    private final Composite rootComposite;
    /**
     * Table whose statistics accompany FieldValue rows; null until setTable is called.
     */
    private DataTable currentTable;
    /**
     * Item currently shown; the comment box writes into it and copyToClipboard exports it. It
     * stays null until the first item is shown.
     */
    private InspectableItem selected;
    /**
     * Shared by every panel and created lazily by StatsRowBuilder on first use.
     */
    static Font boldFont, plainFont;

    public InspectorPanel(Composite parent, int style, PanelListener listener) {
        this.listener = listener;
        rootComposite = new Composite(parent, style);
        rootComposite.setLayout(GridLayoutBuilder.withDefaultSpacing()
            .setNumColumns(1)
            .build());

        // The item bar is created before the tab folder so it sits above it in the one-column
        // grid.
        setupItemList(listener);

        tabs = new ExtendedTabFolder(rootComposite, true);
        tabs.setLayoutData(GridDataBuilder.fill()
            .grab(true, true)
            .build());

        tabs.addTab("Charts", createChartsTab(tabs));
        // Creating the statistics tab also assigns statsContainer, which every later show call
        // needs.
        tabs.addTab("Statistics", createStatisticsTab(tabs));
        // commentsPage is kept so the tab listener can recognise the comments tab and showComments
        // can select it.
        commentsPage = createCommentsTab(tabs);
        tabs.addTab("Comments", commentsPage);

        tabs.addSelectionListener(new TabSelectionListener(this, listener));
        tabs.addMouseListener(new ClickActivator(this, listener));
    }

    /**
     * A single text box filling the tab; its edits go straight into the selected item.
     */
    private Composite createCommentsTab(Composite tabs) {
        Composite commentsPage = new Composite(tabs, SWT.NONE);
        commentsPage.setLayout(GridLayoutBuilder.withDefaultSpacing()
            .setNumColumns(1)
            .setMargins(10, 10)
            .build());

        commentText = (Text) ToolBarFactory.widgetFactory06.createWidget(commentsPage);
        commentText.setLayoutData(GridDataBuilder.fill()
            .grab(true, true)
            .build());

        // Every change copies the text into the selected item and reports the edit; before any
        // item is selected, changes are ignored.
        commentText.addModifyListener(e -> {
            if (selected == null) return;
            selected.setComment(commentText.getText());
            listener.onEdit(selected);
        });
        commentText.addFocusListener(new FocusActivator(this));
        return commentsPage;
    }

    private Composite createChartsTab(Composite tabs) {
        Composite composite = new Composite(tabs, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withDefaultSpacing()
            .setNumColumns(1)
            .setMargins(10, 10)
            .build());
        // The chart pane is kept in contentPanel and refilled by every showItem call.
        contentPanel = SwtUtils.createChartPane(composite, true, true, chartWidth);
        return composite;
    }

    private void setupItemList(PanelListener listener) {
        new ItemListPanel(rootComposite, SWT.NONE, itemList)
            .setLayoutData(GridDataBuilder.fill()
                .grab(true, false)
                .build());

        itemList.addSelectionListener(new ItemChoiceListener(this, listener));
    }

    /**
     * Stores the table for later FieldValue views and shows its root item through the
     * feature-gated path, so the table is kept even when access is denied.
     */
    public void setTable(DataTable currentTable) {
        this.currentTable = currentTable;
        showSelection(currentTable.rootItem);
    }

    public void showComments(InspectableItem value) {
        // Returns without changing anything when access to the schema explorer feature is denied.
        if (!FeatureFlags2.checkAccess(rootComposite.getShell(), Feature.SCHEMA_EXPLORER)) return;
        selected = value;
        commentText.setText(value.getComment());
        tabs.selectControl(commentsPage);
        // Focus is set on a later pass of the event loop, after the tab switch has been processed,
        // and is skipped if the widget was disposed in between.
        Display.getDefault()
            .asyncExec(() -> {
                if (!commentText.isDisposed()) {
                    commentText.setFocus();
                }
            });
        rootComposite.layout(true, true);
    }

    public void showSelection(InspectableItem value) {
        if (!FeatureFlags2.checkAccess(rootComposite.getShell(), Feature.SCHEMA_EXPLORER)) return;
        showItem(value);
    }

    /**
     * What showSelection does once the feature check has passed.
     */
    public void showItem(InspectableItem value) {
        // selected is assigned before setText because SWT fires the modify listener on setText,
        // and that event must target the new item rather than the previous one.
        selected = value;
        commentText.setText(value.getComment());
        // Charts from the previous item are removed before the new header and charts are appended.
        contentPanel.clear();
        // Items that are neither FieldValue nor DataField only get their comment shown; the chart
        // pane stays empty.
        if (value instanceof FieldValue) {
            showValue((FieldValue) value, currentTable);
        } else if (value instanceof DataField) {
            showField((DataField) value);
        }
        // Lays out all descendants again so the newly added content gets its size.
        rootComposite.layout(true, true);
    }

    /**
     * Adds the header, the value's chart and, for a single-type value, that type's charts; then
     * updates the item bar and rebuilds the statistics grid with rows that use the table.
     */
    private void showValue(FieldValue value, DataTable table) {
        showFieldHeader(value, value);

        // The chart gets a title header with no icon; an empty chart result adds nothing, and a
        // missing title gives an empty header text.
        chartRenderer.buildChart(value)
            .map(r -> {
                return withHeader(Optional.empty(), ChartBuilder.chartTitle(value)
                    .orElse(""), r);
            })
            .ifPresent(this::appendRegion);
        // Only a value with exactly one type passes that type on for extra charts; with several
        // types no per-type charts are added.
        if (value.getTypes()
            .size() == 1) {
            registerFieldListener(value.getTypes()
                .stream()
                .findFirst()
                .get(), (Consumer<Region>) r -> {
                    appendRegion(r);
                });
        }

        itemList.setCurrent(value);

        new StatsRowBuilder(this).addFieldRows(value, table);
    }

    private void showField(DataField field) {
        FieldValue as = field.getFieldValue();
        // A field without a FieldValue shows only its comment; the chart pane and statistics grid
        // are not refilled.
        if (as == null) return;
        showFieldHeader(field, as);

        chartRenderer.buildChart(field)
            .ifPresent(this::appendRegion);

        registerFieldListener(field, (Consumer<Region>) r -> appendRegion(r));

        itemList.setCurrent(field);

        // Detailed fields get the detailed statistics rows, all others only the type rows.
        if (field.isDetailed()) {
            new StatsRowBuilder(this).addDetailedRows(field, as);
        } else {
            new StatsRowBuilder(this).addTypeRows(field, as);
        }
    }

	/**
	 * Runs a StatsChartVisitor over the field with r; every caller here passes a consumer that
	 * appends regions to the chart pane.
	 */
	public void registerFieldListener(DataField field, Consumer r) {
		field.accept(new StatsChartVisitor(this, r, field));
	}

    private void showFieldHeader(InspectableItem item, FieldValue value) {
        // The name is cut to 40 characters; for a DataField its type is appended with MULTIPLE
        // shown as Numeric, e.g. "Inspecting field 'age' of type 'Numeric'".
        String message = "Inspecting field '" + truncate(value.getName()) + "'";
        if (item instanceof DataField) {
            FieldType type = ((DataField) item).getType();
            message += " of type '" + (type == FieldType.MULTIPLE ? "Numeric" : type.toString()) + "'";
        }
        contentPanel.addHeader(padded(new Insets(SwtUtils.scaleY(20)), headerRow(Optional.empty(), message, "-fx-font-size:1.7em;")));
    }

    /**
     * Each region is preceded by a centred horizontal separator with a scaled preferred width of
     * 1000.
     */
    private void appendRegion(Region r) {
        Separator hSep = new Separator();
        hSep.setHalignment(HPos.CENTER);
        hSep.setPrefWidth(SwtUtils.scaleX(1000));
        contentPanel.addContent(hSep);
        contentPanel.addContent(r);
    }


    /**
     * When the field has more than 5000 samples, an icon with a hover tooltip is placed beside the
     * header; otherwise the header has no icon.
     */
    private static Region withPrecisionNote(String key, DataField second, Region r) {
        Optional<ImageView> img = Optional.empty();

        if (second.getSampleCount() > 5000) {
            ImageData data = IconFactory.get(IconName.SchemaExplorerChartImprecise).getImageData();

            ImageView iv = new ImageView(FxImageConverter.toFxImage(data, null));
            iv.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
				Bounds b = iv.getLayoutBounds();
				// The tooltip is placed right of the icon, at its right edge plus 20 scaled pixels
				// and level with its top, in screen coordinates.
				Point2D local = iv.localToScreen(new Point2D(b.getMaxX() + SwtUtils.scaleX(20), b.getMinY()));
				TooltipPopup.getInstance()
					.show(iv,
                    "This chart was built from only 5000 individual values and thus may not be entirely accurate.",
                    local.getX(),
                    local.getY());

            });

            img = Optional.of(iv);
        }

        return withHeader(img, key, r);
    }

    private static Region column(Node... children) {
        VBox pane = new VBox();
        Arrays.stream(children)
            .forEach(pane.getChildren()::add);
        return pane;
    }


    private static Region padded(Insets i, Node child) {
        VBox pane = new VBox();
        pane.getChildren()
            .add(child);
        pane.setPadding(i);
        return pane;
    }

    /**
     * Puts a title row above the content, with 10 scaled pixels under the title and 20 scaled
     * pixels of padding around the whole block.
     */
    private static Region withHeader(Optional<ImageView> img, String key, Node panel) {
        VBox pane = new VBox();

        GridPane header = headerRow(img, key, "-fx-font-size:1.5em;");
        header.setPadding(new Insets(0, 0, SwtUtils.scaleY(10), 0));
        pane.getChildren()
            .add(header);
        pane.getChildren()
            .add(panel);
        pane.setPadding(new Insets(SwtUtils.scaleX(20)));
        return pane;
    }

    /**
     * Two-column grid with the icon in column 0 and the title in column 1.
     */
    private static GridPane headerRow(Optional<ImageView> img, String key, String titleStyle) {
        GridPane pane = new GridPane();
        int smallImage = SwtUtils.scaleX(32);

        javafx.scene.text.Text title = new javafx.scene.text.Text();
        title.setText(key);
        title.setStyle(titleStyle);
        title.setFill(SwtUtils.toFxColor(Theme.getColor("text", Display.getCurrent()
            .getSystemColor(SWT.COLOR_BLACK))));

        if (img.isPresent()) {
            ImageView imv = img.get();
            // The icon is fitted to 32 scaled pixels.
            imv.maxWidth(smallImage);
            imv.maxHeight(smallImage);
            imv.setFitWidth(smallImage);
            imv.setFitHeight(smallImage);
            pane.add(img.get(), 0, 0);
            pane.add(title, 1, 0);
        } else {
            // An empty HBox holds column 0 so the title stays in column 1 whether or not there is
            // an icon.
            pane.add(new HBox(), 0, 0);
            pane.add(title, 1, 0);
        }

        // The first column is at least 1.2 times the icon size, e.g. 38.4 for an unscaled 32, and
        // the title column takes 90 percent of the width.
        double imageLength = smallImage * 1.2;

        ColumnConstraints col1 = new ColumnConstraints();
        col1.setMinWidth(imageLength);
        col1.setHalignment(HPos.CENTER);
        pane.getColumnConstraints()
            .add(col1);

        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(90);
        col2.setHalignment(HPos.CENTER);
        pane.getColumnConstraints()
            .add(col2);

        pane.setPadding(new Insets(0, 0, 0, 0));
        return pane;
    }

    /**
     * Builds a copy toolbar above a scrollable white two-column grid. The grid is stored in
     * statsContainer, and StatsRowBuilder sets the scroller's minimum size as rows are added.
     */
    private Composite createStatisticsTab(Composite tabs) {
        Composite composite = new Composite(tabs, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withDefaultSpacing()
            .setNumColumns(1)
            .setMargins(10, 10)
            .build());
        composite.setBackground(Display.getCurrent()
            .getSystemColor(SWT.COLOR_WHITE));

        ToolBar statsContentHeader = (ToolBar) ToolBarFactory.widgetFactory11.createWidget(composite);
        statsContentHeader.setLayoutData(GridDataBuilder.fill()
            .grab(true, false)
            .build());
        statsContentHeader.setBackground(Display.getCurrent()
            .getSystemColor(SWT.COLOR_WHITE));

        ToolItem copyItem = new ToolItem(statsContentHeader, SWT.PUSH);
        copyItem.setImage(IconFactory.get(IconName.Copy));
        copyItem.setToolTipText("Copy the statistics below into clipboard");

        // The copy button exports the selected item's statistics to the clipboard.
        copyItem.addSelectionListener(new CopyStatsListener(this));

        ScrolledComposite sc = new ScrolledComposite(composite, SWT.V_SCROLL | SWT.H_SCROLL);
        // Expanding both ways lets the grid fill the viewport, while the minimum size set per row
        // decides when scrollbars appear.
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        sc.setLayoutData(GridDataBuilder.fill()
            .grab(true, true)
            .build());

        statsContainer = new Composite(sc, SWT.NONE);
        statsContainer.setLayout(GridLayoutBuilder.withDefaultSpacing()
            .setNumColumns(2)
            .setMargins(SwtUtils.scaleX(10), SwtUtils.scaleY(10))
            .build());
        statsContainer.setBackground(Display.getCurrent()
            .getSystemColor(SWT.COLOR_WHITE));
        sc.setContent(statsContainer);

        return composite;
    }

    /**
     * Calls the same row methods as the statistics tab, but on a ClipboardTextSink, and puts the
     * text on the system clipboard; nothing happens when no item is selected.
     */
    final void copyToClipboard() {

        if (selected == null) return;

        ClipboardTextSink sink = new ClipboardTextSink(this);

        if (selected instanceof FieldValue) {
            sink.addFieldRows((FieldValue) selected, currentTable);
        } else if (selected instanceof DataField) {
            DataField f = (DataField) selected;

            // Makes the same choice between detailed and type rows as showField.
            if (f.isDetailed()) {
                sink.addDetailedRows(f, f.getFieldValue());
            } else {
                sink.addTypeRows(f, f.getFieldValue());
            }
        }

        Clipboard.getSystemClipboard()
            .setContent(ImmutableMap.<DataFormat, Object> builder()
                .put(DataFormat.PLAIN_TEXT, sink.text.toString())
                .build());
    }

    /**
     * Caps display names at 40 characters using the shared truncation helper.
     */
    public static String truncate(String key) {
        return DateFormatter.truncate(key, 40);
    }
}
