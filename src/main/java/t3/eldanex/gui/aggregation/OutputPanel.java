/*
 * Swaps the single content pane of an output composite between three kinds as a run goes on: a
 * placeholder with a refresh button, a progress panel with a cancel action, and a results
 * documents view. Each swap disposes the old pane only after saveCachedState has copied a docs
 * view's page size and view type into fields, so the next results view opens with them.
 * resultState records which kind is showing, and each swap ends by asking the host controller to
 * update its actions. updateOutOfDate switches the header and pane between a normal and an
 * out-of-date look.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.query.spec.AggregationSpec;
import app.utils.connman.Connection2;
import app.utils.docsview.AbstractDocumentsView;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.keys.ShortcutTable;
import t3.utils.store.AppPreferences;
import t3.utils.store.display.DisplaySettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.tabs.DocWriter;

/**
 * Pipeline output results panel with a header bar and a content pane that
 * shows a placeholder, the running state or the results.
 */
public class OutputPanel extends Composite {

    /**
     * Starts as Empty. showPlaceholder sets it to Empty, showExecuting to ExecutionPlaceholder and
     * showResults to Results.
     */
    private ResultPanelState resultState = ResultPanelState.Empty;

    /**
     * Read and flipped by updateOutOfDate; showPlaceholder resets it to false.
     */
    protected boolean outOfDate;

    // Toggle button mode: SWT.UP, SWT.DOWN, SWT.LEFT, SWT.RIGHT or SWT.NONE for no toggle
    protected int toggleMode;

    // Refresh action for placeholder and results panels
    protected Runnable refreshAction;
    // Collapse action
    protected Runnable collapseAction;

    protected AggregationController host;
    protected StageEntry stage;

    /**
     * Page size and view type read from the last results view before it was disposed. Zero and
     * null mean nothing has been saved, and nothing in this class clears them once set.
     */
    protected int cachedRows;
    protected DisplaySettings cachedSettings ;
    // Top header bar (title, warning icon, message and toggle)
    protected Composite headerBar;
    protected Label titleLabel;
    protected Label warningIcon;
    protected Label messageLabel;
    protected Composite contentPane;

    protected Color defaultForeground;
    protected ToolItem toggleItem;
    protected ToolBar toolBar;
    protected LocalDateTime startTime;

    private DocWriter writer;

    public OutputPanel(Composite parent,
                       AggregationController host,
                       StageEntry stage,
                       int cc,
                       Runnable refresh,
                       Runnable collapse, DocWriter wc) {
        super((Composite) parent, SWT.NONE);

        this.host = host;
        this.stage = stage;
        this.refreshAction = refresh;
        this.collapseAction = collapse;

        // Set before build, which reads toggleMode to choose three or four header columns and to
        // decide whether to create the toggle.
        this.toggleMode = cc;
        writer = wc;
        build();
    }

    protected void applyLayout() {
        setLayout(GridLayoutBuilder.createTight().build());
    }

    protected void build() {

        applyLayout();

        headerBar = new Composite(this, SWT.NONE);
        // The header fills the width and sits at the top.
        headerBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
        GridLayout layout = GridLayoutBuilder.create().margins(5, 5, 5, 6)
                .spacing(0, 0)
                // [title][icon][message] and an optional [toggle]
                .columns(toggleMode == SWT.NONE ? 3 : 4)
                .build();
        headerBar.setLayout(layout);
        headerBar.addPaintListener(paintEvent -> {
                SwtUtils.paintBorders(paintEvent.gc, headerBar, false, true, false, false);
            }
        );

        // [title]
        titleLabel = new Label(headerBar, SWT.NONE);
        titleLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, GridData.CENTER).grab(true, false).build());
        // Captured before any theming so setEnabled can restore the unthemed colour.
        defaultForeground = titleLabel.getForeground();

        // [icon]
        warningIcon = new Label(headerBar, SWT.NONE);
        warningIcon.setLayoutData(GridDataBuilder.create().align(GridData.CENTER, GridData.CENTER).grab(false, false).build());
        warningIcon.setImage(IconFactory.getImage(IconName.Warning));
        warningIcon.setAlignment(SWT.CENTER);
        // Stays hidden until updateOutOfDate applies the out-of-date look.
        warningIcon.setVisible(false);

        // [message]
        messageLabel = new Label(headerBar, SWT.NONE);
        messageLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, GridData.CENTER).grab(false, false).build());
        messageLabel.setAlignment(SWT.CENTER);

        // [toggle]
        if (toggleMode != SWT.NONE) {
            ToolBarFactory tbf = ToolBarFactory.FLAT;
            toolBar = (ToolBar) tbf.create(headerBar);
            toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, GridData.CENTER).build());
            // [toggle]
            toggleItem = new ToolItem(toolBar, SWT.PUSH);
            toggleItem.setImage(toggleImage());
            toggleItem.addSelectionListener(new ToggleItemListener(this));
        }

        // Runs on a later UI event, which is why applyBackground checks isDisposed first.
        Display.getDefault().asyncExec(
                () -> applyBackground(defaultBackground())
        );

        // Starting with a placeholder makes contentPane non-null, which setEnabled and
        // updateOutOfDate rely on because they use it without a null check.
        showPlaceholder(host.getConnection());

        updateOutOfDate(true);
    }

    private Image toggleImage() {
        // SWT.NONE, or any value other than the four directions, maps to no image.
        Image image = switch (toggleMode) {
            case SWT.LEFT -> IconFactory.getImage(IconName.CollapseLeft);
            case SWT.RIGHT -> IconFactory.getImage(IconName.ExpandRight);
            case SWT.UP -> IconFactory.getImage(IconName.CollapseUp);
            case SWT.DOWN -> IconFactory.getImage(IconName.ExpandDown);
            default -> null;
        };
        return image;
    }

    public void setToggleMode(int mode) {
        toggleMode = mode;
        // toggleItem exists only when the panel was built with a mode other than SWT.NONE. The
        // column count is fixed at build, so a later mode change only swaps the icon.
        if (toggleItem != null) {
            toggleItem.setImage(toggleImage());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            titleLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
        } else {
            // Restore appropriate foreground color based on theme
            if (ThemeState.INSTANCE.isThemed()) {
                titleLabel.setForeground(Theme.getColor("text"));
            } else {
                titleLabel.setForeground(defaultForeground);
            }
        }
        // Also disable/enable the content pane
        contentPane.setEnabled(enabled);
    }

    public void showPlaceholder(Connection2 connection) {

        if (isDisposed()) return;
        resultState = ResultPanelState.Empty;
        outOfDate = false;

        // This must run before the dispose below, while a results view can still report its page
        // size and view type.
        saveCachedState();

        // Replace the content with a placeholder panel
        if (!SwtUtils.isNullOrDisposed(contentPane)) {
            contentPane.dispose();
        }

        // The placeholder's button runs the same refreshAction given to the constructor.
        RunToolbarPanel panel = new RunToolbarPanel(this, refreshAction);

        // A subclass's text can be unset while the panel is still being built.
        String placeholderText = getPlaceholderText();
        // A null from an overriding getPlaceholderText becomes an empty message.
        panel.setMessage(placeholderText == null ? "" : placeholderText);

        panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        contentPane = panel;
        layout(true, true);

        host.updateActions();
    }

    public void showExecuting(Connection2 connection, Runnable cancelAction) {

        // Like showPlaceholder, this saves state while the old pane still exists, so a docs
        // view's settings are captured before it is disposed.
        saveCachedState();

        if (!SwtUtils.isNullOrDisposed(contentPane)) {
            contentPane.dispose();
        }

        resultState = ResultPanelState.ExecutionPlaceholder;

        RunProgressPanel progress = new RunProgressPanel(this, cancelAction);
        contentPane = progress;
        contentPane.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        // showResults later reads this as the query timer's start, and takes the end time when the
        // results arrive.
        startTime = LocalDateTime.now();
        progress.updateTime(startTime);

        layout(true, true);

        host.updateActions();
    }

    private void saveCachedState() {
        // Only a docs view carries these values. When the pane is a placeholder or progress panel,
        // the earlier cached values are kept.
        if (contentPane instanceof AggregationDocsView) {
            AggregationDocsView view = (AggregationDocsView) contentPane;
            cachedRows = view.getPageSize();
            cachedSettings = view.getCurrentViewType();
        }
    }

    /**
     * Returns null while the placeholder or progress panel is showing.
     */
    AbstractDocumentsView asDocsView() {
        if (contentPane instanceof AbstractDocumentsView) {
            return (AbstractDocumentsView) contentPane;
        }
        return null;
    }

    /**
     * Update visual state.
     */
    protected void updateOutOfDate(boolean newOutOfDate) {

        // Continues only when the argument equals the current outOfDate. For example, with
        // outOfDate false, passing false shows the warning look unless the state is Empty and then
        // sets outOfDate to true, while passing true returns at once.
        if (newOutOfDate != outOfDate) return;

        if (newOutOfDate) {

            applyBackground(defaultBackground());

            warningIcon.setVisible(false);
            messageLabel.setText("");
            contentPane.setBackground(getBackgroundColor());
        }

        // Displays with an empty state should not become out of date because there is no output
        else if (resultState != ResultPanelState.Empty) {

            applyBackground(outOfDateBackground());

            warningIcon.setVisible(true);
            messageLabel.setText(outOfDateMessage());
            contentPane.setBackground(outOfDateBackground());
        }

        outOfDate = !newOutOfDate;

        // The parent is laid out again because the icon's visibility and the message text may have
        // changed size.
        headerBar.getParent().layout(true, true);
    }

    void applyBackground(Color color) {
        if (isDisposed()) return;
        headerBar.setBackground(color);
        titleLabel.setBackground(color);
        messageLabel.setBackground(color);
        warningIcon.setBackground(color);
        // toolBar is null when the panel has no toggle.
        if (toolBar != null)
        toolBar.setBackground(color);
    }

    public void showResults(Connection2 connection,
                            MongoCursor cursor,
                            Duration queryDuration,
                            AggregationSpec dvs,
                            AggregationSpec oldDvs) {

        if (isDisposed()) return;

        DisplaySettings displaySettings = AppPreferences.getInstance().getDisplaySettings();
        int pageSize;
        // A null connection falls back to the application's default page size.
        if (connection != null) {
            pageSize = connection.getSettings().getPageSize();
        } else {
            pageSize = AppPreferences.getInstance().getDefaultPageSize();
        }

        // The values are chosen in rising priority: preference defaults, then the cache, then a
        // results view still showing. For example, a connection page size of 50 with cachedRows 20
        // gives 20.
        if (cachedRows > 0) {
            pageSize = cachedRows;
        }

        if (cachedSettings != null) {
            displaySettings = cachedSettings;
        }

        // A results view still in place, which happens when results replace results with no run in
        // between, overrides the cache.
        if (contentPane instanceof AggregationDocsView) {
            AggregationDocsView lcv = (AggregationDocsView) contentPane;
            displaySettings = lcv.getCurrentViewType();
            pageSize = lcv.getPageSize();
        }

        if (!SwtUtils.isNullOrDisposed(contentPane)) {
            contentPane.dispose();
        }

        resultState = ResultPanelState.Results;

        AggregationDocsView view = new ResultsPanelImpl(
                this,
                this,
                dvs,
                oldDvs,
                cursor,
                host,
                refreshAction,
                displaySettings,
                pageSize
        );

        view.setQueryDuration(queryDuration);
        // startTime comes from showExecuting.
        view.getQueryTimer().setStartTime(startTime);
        view.getQueryTimer().setEndTime(LocalDateTime.now());

        view.setCollectionName( "Output" );
        view.setConnection(connection);
        view.setDatabaseName(host.getDatabaseName());
        // Export is offered only when there is a cursor to read from.
        view.setExportAllowed(cursor != null);
        view.setDocWriter(writer);

        contentPane = view;
        contentPane.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        layout(true, true);

        updateOutOfDate(!outOfDate);

        host.updateActions();
    }

    public ResultPanelState getState() {
        return resultState;
    }

    protected void refresh() {
        host.updateActions();
    }

    protected void onItemChanged(ShortcutTable shortcuts) {
    }

    protected void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Empty by default, so the base placeholder shows no message.
     */
    protected String getPlaceholderText() {
        return "";
    }

    /**
     * For example, a stage whose stageNum is 3 gives "Stage 3 output". With getStage as defined in
     * this class, the title is "Pipeline output".
     */
    protected String getStageTitle() {
        StageEntry stageEntry = getStage();
        if (stageEntry == null) {
            return "Pipeline output";
        } else {
            return "Stage " + stageEntry.stageNum + " output";
        }
    }

    /**
     * updateOutOfDate uses this for the content pane's normal background; by default it is the
     * theme background.
     */
    protected Color getBackgroundColor() {
        return defaultBackground();
    }

    protected static Color defaultBackground() {
        return Theme.background();
    }

    protected Color outOfDateBackground() {
        // Falls back to a fixed RGB colour when the theme defines no "out-of-date-background".
        return Theme.getColorOrDefault("out-of-date-background", ColorFactory.rgb(0xF2, 0xE5, 0xBD));
    }

    protected String outOfDateMessage() {
        return "Results may be out of date - please refresh to update.";
    }

    /**
     * This returns null rather than the stage field, and getStageTitle reads only this method.
     */
    protected StageEntry getStage() {
        return null;
    }
}
