/*
 * Keeps the names of a tab's data source and shows them as a row: host, then database and
 * collection each behind a separator and icon, then an optional index. A subclass builds the parts
 * and calls buildParts once; afterwards the update methods change the stored names and, where they
 * reach the widgets, the text of each part's first child and the visibility of its icon and
 * separator. Styled names depend on the connection, so a new one goes through onConnectionChanged,
 * which redraws the parts and the tooltip.
 */
package app.eldanex.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.ChatTextView;
import t3.utils.swt.GridDataBuilder;

/**
 * Base of the bar above a tab that names where its data comes from: the host, then the database
 * and the collection (or view, or bucket), each after a separator and an icon, and optionally an
 * index. Subclasses build the part composites; this class lays them out in a row (one grid column
 * each), holds the names and hides the icon and separator of an empty part.
 */
public abstract class InfoBarBase extends Composite {

	/** What the bar shows data from when that is not a collection, e.g. a file. */
	public interface Source {
		Type getType();

		/** The kind of source. */
		interface Type {
			String getDisplayName();
		}
	}

	/** Number of controls in the row, so the number of grid columns the layout needs. */
	protected final int partCount;
	protected Label databaseSeparator;
	protected Label collectionSeparator;

	private Connection2 connection;
	private String user;
	private String databaseName;
	private String collectionName;
	private String indexName;
	/**
	 * NONE until buildParts sets it; buildParts also maps a null kind to NONE.
	 */
	private TabKind tabKind = TabKind.NONE;
	private Boolean timeSeries;
	private Source source;
	private String sourceName;
	private boolean fileSource;

	private Composite hostComposite;
	private Label databaseIcon;
	private Composite databaseComposite;
	private Label collectionIcon;
	private Composite collectionComposite;
	private Composite indexComposite;

	protected InfoBarBase(Composite parent, int style, Connection2 connection, String databaseName,
			String collectionName, Optional<String> indexName) {
		super(parent, style);
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		// A null Optional is treated like an empty one, so both give a bar without an index.
		this.indexName = indexName == null ? null : indexName.orElse(null);
		// host, separator, icon, database, separator, icon, collection, and the index if any
		this.partCount = this.indexName != null ? 8 : 7;
	}

	protected abstract Composite createHostPart();

	protected abstract Composite createDatabasePart();

	protected abstract Composite createCollectionPart(TabKind tabKind);

	/** The index part, or null when the bar has none. */
	protected abstract Composite createIndexPart();

	/** Rebuilds the text the bar shows as its tooltip. */
	public abstract void updateTooltipText();

	/**
	 * Builds the row. An empty database or collection starts with its icon and separator hidden.
	 */
	protected void buildParts(TabKind tabKind) {
		// Stored before the parts are built because createCollectionPart and later updateParts
		// style the collection by it.
		this.tabKind = tabKind == null ? TabKind.NONE : tabKind;
		hostComposite = createHostPart();
		// The separators and icons are added to this composite in creation order, so the order of
		// these calls sets the order of the row.
		databaseSeparator = createSeparator();
		databaseIcon = createIcon(IconName.Database);
		databaseComposite = createDatabasePart();
		collectionSeparator = createSeparator();
		collectionIcon = createIcon(IconName.Collection);
		collectionComposite = createCollectionPart(this.tabKind);
		indexComposite = createIndexPart();
		// Only the icons and separators are hidden; the name parts stay in the row with whatever
		// the subclass put in them.
		boolean noDatabase = databaseName == null || databaseName.isEmpty();
		setHidden(databaseIcon, noDatabase);
		setHidden(databaseSeparator, noDatabase);
		boolean noCollection = collectionName == null || collectionName.isEmpty();
		setHidden(collectionIcon, noCollection);
		setHidden(collectionSeparator, noCollection);
	}

	private Label createSeparator() {
		Label label = new Label(this, SWT.NONE);
		label.setText(">");
		label.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());
		return label;
	}

	private Label createIcon(IconName icon) {
		Label label = new Label(this, SWT.NONE);
		label.setImage(IconFactory.get(icon));
		label.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());
		return label;
	}

	/** Shows or hides a control of the row; a hidden control takes no room. */
	protected void setHidden(Control control, boolean hidden) {
		// Null or disposed controls are ignored, so callers may pass parts that were never built.
		if (control == null || control.isDisposed()) {
			return;
		}
		control.setVisible(!hidden);
		Object data = control.getLayoutData();
		if (data == null) {
			// A control without layout data gets a fresh GridData so exclude can be set; layout
			// data of another type is left alone and only visibility changes.
			data = new GridData();
			control.setLayoutData(data);
		}
		if (data instanceof GridData gridData) {
			// exclude stops the grid from reserving a cell, so a hidden separator leaves no gap;
			// setVisible alone would leave an empty column.
			gridData.exclude = hidden;
		}
		// Lays out the whole bar on every call, so buildParts lays it out four times.
		layout(true, true);
	}

	/** Shows the current names again, styled for the current connection. */
	protected void updateParts() {
		refreshHostPart();
		refreshDatabasePart();
		Control field = firstChild(collectionComposite);
		if (field instanceof ChatTextView view) {
			// An empty collection name clears the text, whereas refreshDatabasePart leaves the old
			// database text when the name is empty.
			view.setStyledText(collectionName == null || collectionName.isEmpty() ? null
					: StyledLabels2.styledByType(connection, databaseName, collectionName, tabKind));
		}
		Control index = firstChild(indexComposite);
		if (index instanceof Label label) {
			label.setText(indexName == null ? "" : indexName);
		}
		layout(true, true);
	}

	/** Lays out the host part again after its text changed. */
	protected void refreshHostPart() {
		if (hostComposite != null && !hostComposite.isDisposed()) {
			hostComposite.layout(true, true);
		}
		layout(true, true);
	}

	/** Shows the database name again, styled for the current connection. */
	protected void refreshDatabasePart() {
		Control field = firstChild(databaseComposite);
		// An empty or null name leaves the current text as it is.
		if (field instanceof ChatTextView view && databaseName != null && !databaseName.isEmpty()) {
			view.setStyledText(StyledLabels2.styledForNullable(connection, databaseName));
		}
		layout(true, true);
	}

	/**
	 * Each part's name widget is taken to be its first child; a null, disposed or empty part gives
	 * null, which the callers' instanceof checks skip.
	 */
	private static Control firstChild(Composite composite) {
		if (composite == null || composite.isDisposed() || composite.getChildren().length == 0) {
			return null;
		}
		return composite.getChildren()[0];
	}

	/** Tells the state mechanism that what the bar shows changed. */
	protected void notifyStateChanged() {
		// Has an effect only when the concrete bar also implements StatefulComponent; otherwise
		// nothing happens.
		if (this instanceof t3.utils.state.StatefulComponent component) {
			component.notifyChanged();
		}
	}

	/** Called when the bar's connection changed (reconnected or edited). */
	public void onConnectionChanged(Connection2 connection) {
		// Stored first because the styled names and the tooltip are built from the connection.
		setConnection(connection);
		updateParts();
		updateTooltipText();
	}

	public Connection2 getConnection() {
		return connection;
	}

	public void setConnection(Connection2 connection) {
		// Only stores it; the shown names keep their old styling until updateParts or
		// onConnectionChanged runs.
		this.connection = connection;
	}

	/** The name of the bar's connection, or null without one. */
	public String getConnectionName() {
		return connection == null ? null : connection.getName();
	}

	public String getUser() {
		return user;
	}

	protected void updateUser(String user) {
		this.user = user;
		// Rebuilds the tooltip at once; the row itself is not touched.
		updateTooltipText();
	}

	public String getDatabaseName() {
		return databaseName;
	}

	protected void updateDatabaseName(String databaseName) {
		// Only stores the name; nothing is redrawn and the icon and separator keep their
		// visibility, unlike updateDatabaseLabel.
		this.databaseName = databaseName;
	}

	/** Sets the database name and shows it. */
	protected void updateDatabaseLabel(String databaseName) {
		this.databaseName = databaseName;
		boolean empty = databaseName == null || databaseName.isEmpty();
		Control field = firstChild(databaseComposite);
		if (field instanceof ChatTextView view) {
			view.setStyledText(empty ? null : StyledLabels2.styledForNullable(connection, databaseName));
		}
		// Hidden together, so an empty name leaves neither a stray icon nor a separator.
		setHidden(databaseIcon, empty);
		setHidden(databaseSeparator, empty);
	}

	public String getCollectionName() {
		return collectionName;
	}

	protected void updateCollectionName(String collectionName) {
		// Only stores the name; updateParts redraws it, but the collection icon and separator stay
		// as buildParts set them.
		this.collectionName = collectionName;
	}

	public String getIndexName() {
		return indexName;
	}

	/** Sets the index name and shows it in the index part, if the bar has one. */
	protected void updateIndexName(String indexName) {
		this.indexName = indexName;
		// On a bar built without an index part this only stores the name.
		Control index = firstChild(indexComposite);
		if (index instanceof Label label) {
			label.setText(indexName == null ? "" : indexName);
			layout(true, true);
		}
	}

	public TabKind getTabKind() {
		return tabKind;
	}

	/** Whether the collection is a time-series collection; null when not known. */
	public Boolean isTimeSeries() {
		return timeSeries;
	}

	public void setTimeSeries(Boolean timeSeries) {
		// Just stored; nothing shown is updated.
		this.timeSeries = timeSeries;
	}

	public Source getSource() {
		return source;
	}

	/** The name of the source (e.g. the file), or null when the bar shows a collection. */
	public String getSourceName() {
		return sourceName;
	}

	public boolean isFileSource() {
		return fileSource;
	}

	/** Sets the non-collection source the bar names; a file source is shown as "File". */
	public void setSource(Source source, String sourceName, boolean fileSource) {
		this.source = source;
		this.sourceName = sourceName;
		this.fileSource = fileSource;
		// The tooltip is rebuilt at once so it names the new source; the row's parts are left as
		// they are.
		updateTooltipText();
	}

	protected Composite getHostComposite() {
		return hostComposite;
	}

	protected Composite getDatabaseComposite() {
		return databaseComposite;
	}

	protected Composite getCollectionComposite() {
		return collectionComposite;
	}

	protected Label getDatabaseIcon() {
		return databaseIcon;
	}

	protected Label getCollectionIcon() {
		return collectionIcon;
	}
}
