/*
 * Builds the "Source:" row of the AI helper and tracks which sources it uses. For a CollectionTab
 * or ViewTab host, the row shows a DatabaseInfoBar for that collection; for any other host it
 * shows a help icon and an ActionHolder picker. Picks arrive from CollectionSelectionDialog or
 * from the picker's consumer and replace selectedSources. notifyChanged then runs switchTab,
 * redraws the picker label and fires onChange. setConnectionId must be called before any pick is
 * accepted.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import app.eldanex.gui.ActionHolder;
import app.eldanex.gui.ActionKind;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.TabKind;
import app.eldanex.gui.ViewTab;
import app.utils.connman.Connection2;
import app.utils.export.LabelSource;
import t3.utils.export.source.ExportContext;
import t3.utils.export.source.ExportSourceFactory;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.Database;
import t3.utils.tree.DatabaseRef;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class SourceSelectComposite extends Composite {

	Connection2 connection;
	protected ActionHolder sourcePicker;
	protected DatabaseInfoBar collectionView = null;

	/**
	 * Holds whatever the dialog returns, or the ExportContext objects built from picked
	 * CollectionRefs; each accepted pick reassigns it rather than editing it.
	 */
	List selectedSources = new ArrayList<>();
	/**
	 * Stays null until setConnectionId is called; while it is null, both pick paths return without
	 * changing the selection.
	 */
	private UUID connectionId = null;
	/**
	 * Fixed at construction, it decides whether collectionView or sourcePicker gets built; the
	 * other one stays null.
	 */
	private final boolean isCollectionMode;
	private final Runnable onChange;

	public SourceSelectComposite(Composite parent, Object db, Connection2 connection, Runnable onChange, Runnable switchTab) {
		super(parent, SWT.NONE);

		this.connection = connection;
		this.onChange = onChange;
		Composite sourceSelectRow = new Composite(this, SWT.NONE);
		sourceSelectRow.setLayout(GridLayoutBuilder.create().columns(3).createLayout());
		sourceSelectRow.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).createData());

		Label sourceLabel = new Label(sourceSelectRow, SWT.NONE);
		sourceLabel.setText("Source:");

		// Any other db object gets the source picker, including null, because instanceof is false
		// for null.
		isCollectionMode = (db instanceof CollectionTab || db instanceof ViewTab);
		this.buildUi(sourceSelectRow, isCollectionMode, switchTab);
	}

	public void setConnectionId(UUID connectionId) {
		this.connectionId = connectionId;
	}

	public void setConnection(Connection2 connection) {
		this.connection = connection;
	}

	public void buildUi(Composite sourceSelectRow, boolean isCollectionMode, Runnable switchTab) {
		if (isCollectionMode) {
			// The bar starts with an empty label and text; refresh fills them in later.
			collectionView = DatabaseInfoBar.create(sourceSelectRow, connection, "", "", TabKind.COLLECTION, Optional.empty());
			collectionView.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).createData());
		} else {
			ToolBar sourceSelectBar = (ToolBar) ToolBarFactory.HELP_ICON.createToolBar(sourceSelectRow);
			sourceSelectBar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).createData());
			SwtUtils.setHoverText(sourceSelectBar, "Select one or more collections that the AI Helper will use as data sources to generate the query. " + "Selected collections must belong to the same server and database.", 200);
			sourcePicker = createSourcePicker(sourceSelectRow, this.selectedSources, switchTab);
			sourcePicker.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).createData());

		}
	}

	/**
	 * Besides building the picker, this sets selectedSources to initialSources, so calling it
	 * again resets the selection to the list passed in.
	 */
	public ActionHolder createSourcePicker(Composite sourceSelectRow, List initialSources, Runnable switchTab) {
		this.selectedSources = initialSources;
		return new ActionHolder(sourceSelectRow, ActionKind.SELECT_SOURCE, StyledString::new,
				() -> openSourceDialog(switchTab), // Action
				(Consumer<List>) selections -> {
					onSourcesSelected(selections, switchTab);
				});
	}

	/**
	 * In collection mode cs, newFrom and newAlias go into the info bar. In picker mode they are
	 * ignored and the label is rebuilt from the current selection.
	 */
	public void refresh(Connection2 cs, String newFrom, String newAlias) {
		if (isCollectionMode) {
			collectionView.applyConnection(cs);
			collectionView.setCollectionLabel(newFrom);
			collectionView.setCollectionText(newAlias);
		} else {
			sourcePicker.setLabelSource(createSourceSelection());
		}
	}

	public List getSelectedSources() {
		return selectedSources;
	}

	/**
	 * Unlike refresh, this also lays out the parent row again. It does nothing in collection mode,
	 * where sourcePicker is null, or once the picker is disposed.
	 */
	public void refreshSourcePicker() {
		if (sourcePicker != null && !sourcePicker.isDisposed()) {
			sourcePicker.setLabelSource(createSourceSelection());
			sourcePicker.updateLabel();
			sourcePicker.getParent().layout(true, true);
		}
	}

	private void openSourceDialog(Runnable switchTab) {
		if (connectionId == null) {
			return;
		}

		// The dialog receives the current selection as its starting point.
		CollectionSelectionDialog dialog = new CollectionSelectionDialog(getShell(), connectionId, selectedSources);

		// Only FINISH_ID (the Select button) adopts the dialog's items; any other code leaves
		// selectedSources unchanged.
		if (dialog.open() == IDialogConstants.FINISH_ID) {
			selectedSources = dialog.getSelectedItems();
			notifyChanged(switchTab);
		}
	}

	private void onSourcesSelected(List selections, Runnable switchTab) {
		if (connectionId == null) {
			return;
		}

		// Items that are not CollectionRef are dropped. If none remain, sourcesMatchConnection
		// rejects the empty list and the old selection stays.
		List<CollectionRef> newSources = selections.stream().filter(CollectionRef.class::isInstance).map(CollectionRef.class::cast).toList();

		if (!sourcesMatchConnection(connectionId, newSources)) {
			return;
		}

		selectedSources = newSources.stream().map(ExportSourceFactory::fromCollection).map(el -> (ExportContext) el).collect(Collectors.toList());

		notifyChanged(switchTab);
	}

	/**
	 * The tab switches first and the picker label is updated next, so onChange runs after both.
	 */
	private void notifyChanged(Runnable switchTab) {
		switchTab.run();
		refreshSourcePicker();
		onChange.run();
	}

	/**
	 * Accepts a pick only when the list is non-empty, every ref shares the first ref's Database
	 * and DatabaseRef, and that database's connection id equals connectionId. For example, two
	 * refs from one database on connection A pass when connectionId is A. Adding a ref from
	 * another database rejects the whole pick.
	 */
	private static boolean sourcesMatchConnection(UUID connectionId, List<CollectionRef> sources) {
		if (sources.isEmpty()) {
			return false;
		}
		final Database referenceDb = sources.get(0).getDatabase();
		final DatabaseRef referenceColl = sources.get(0).getDatabaseRef();
		// A first ref without database information rejects the whole list.
		if (referenceDb == null || referenceColl == null) {
			return false;
		}
		boolean sameDb = sources.stream().allMatch(s -> s.getDatabase().equals(referenceDb) && s.getDatabaseRef().equals(referenceColl));
		return sameDb && connectionId.equals(referenceDb.getConnection().getId());
	}

	/**
	 * Each call builds a new AiHelperSourcesInfo over this composite.
	 */
	public LabelSource createSourceSelection() {
		AiHelperSourcesInfo sInfo = new AiHelperSourcesInfo(this);
		return sInfo;
	}

}
