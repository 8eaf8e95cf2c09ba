/*
 * Read-only results tab for a database view, built on BaseTab. It is created either fresh through
 * create or from saved state through the package constructor, which rebuilds the view info from
 * the JSON written by toState, restores the query state and then reconnects. Both paths register
 * the tab with the window's tab listeners and remove it on dispose, so rename and removal events
 * reach only live tabs. Editing options are switched off both in the options object and in the
 * context menu.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.ActivityLog;
import app.utils.LogCategory;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.TabEvents;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import app.utils.connman.ViewInfo;
import app.utils.connman.Connection2;
import dbdoc.utils.document.FieldType;
import dbdoc.utils.document.DocumentEventListener;
import app.utils.docsview.DocViewOptions;
import app.utils.docsview.DocViewItem;
import t3.utils.gui.GridLayouts;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.eldanex.gui.tabs.TabHandler;

/**
 * A tab displaying a view.
 * 
 */
public final class ViewTab extends BaseTab implements TabHandler, TabEvents {

	/**
	 * Callers get an instance on which initialize has already run after construction.
	 */
	public static ViewTab create(Composite parent, 
			                     AppWindow appWindow,
			                     Connection2 connection,
			                     DocWriter ti,
			                     String databaseName,
			                     ViewInfo viewInfo) {
		ViewTab panel = new ViewTab(parent, 
				                    appWindow, 
				                    connection, 
				                    ti, 
				                    databaseName,
				                    viewInfo);
		panel.initialize();

		return panel;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	
	private ViewTab(Composite parent, 
			        AppWindow appWindow,
			        Connection2 connection, 
			        DocWriter ti, 
			        String databaseName, 
			        ViewInfo viewInfo) {
		super(parent, appWindow, connection, ti, databaseName, viewInfo.name);
		this.viewInfo = viewInfo;

		// This registration is undone by TabDisposeListener when the tab is disposed.
		AppWindow.getInstance().getTabListeners().add(this);
		
		addDisposeListener(new TabDisposeListener());
		
		updateTabLabel();
		
		completeSetup();		
	}

	
	// Constructor for restoring a serialized instance
	ViewTab(ViewState state, ArgumentMap context) {
		// The context arguments must have the cast types. The connection starts as null and is
		// restored below. The name comes from a static helper because nothing else can run before
		// super.
		super((Composite)context.getArgument("parent"), 
			  (AppWindow)context.getArgument("appWindow"), 
			  null, 
			  (DocWriter)context.getArgument("tabItem"),
			  (String)state.get("query.database"),
			  readViewName(state));
		
		viewInfo = readViewInfo(state);
		
		AppWindow.getInstance().getTabListeners().add(this);
		
		addDisposeListener(new TabDisposeListener());
		
		updateTabLabel();
		
		runInitialQuery = false;
		
		// Query, fields, sort and paging are applied before the connection exists. Query and
		// fields are applied again in the ready callback, after the view mode and results view are
		// refreshed.
		restoreQuery(state);
		restoreFields(state);
		restoreSort(state);
		restorePaging(state);
		
		// The restored connection goes to the info bar first; work that needs the results view
		// waits in runWhenReady.
		restoreConnection(state, c -> {
			this.infoBar.setConnection(c);
			
			runWhenReady(() -> {
				restoreViewMode(state);
				refreshControls();
				refreshResultsView();
				restoreQuery(state);
				restoreResults(state);
				restoreFields(state);
				updateToolbarState();
				updatePagingState();
			});

			getParent().redraw();
		});
		
		restoreLayout(state);		
	}

	/**
	 * Prefers the "view.info" JSON written by toState and falls back to a ViewInfo object under
	 * "viewInfo" when that key is blank. A parse error is logged and yields null. The method is
	 * static because the super call uses it.
	 */
	private static ViewInfo readViewInfo(ViewState state) {
			
		ViewInfo vi = null;
		
		String viStr = (String)state.get("view.info");
		if (viStr == null || viStr.trim().isEmpty()) {
			
			Object obj = state.get("viewInfo");
			vi = (obj instanceof ViewInfo) ? (ViewInfo)obj : null;
		} else {
			try {				
				vi = ViewInfo.fromDocument(Document.parse(viStr));
			} catch (Exception err) {
				Logger.error(err);
			}
		}
		
		return vi;
	}
	
	/**
	 * Yields "" when no view info can be read, so the base class always gets a non-null name.
	 */
	private static String readViewName(ViewState state) {
		
		ViewInfo vi = readViewInfo(state);
		
		return vi != null ? vi.name : "";
	}

	/**
	 * Does nothing when the tab item is disposed or no view info was restored. Otherwise it sets
	 * the tab text and records the database, view and source collection.
	 */
	@Override
	protected void updateTabLabel() {
		
		DocWriter ti = getTabItem();
		if (SwtUtils.isDisposed(ti)) {
			return;
		} else if (viewInfo == null) {
			return;
		}
		
		ti.setText(viewInfo.name);
		ActivityLog.record(ti, 
        			 LogCategory.VIEW, 
        			 StyledLabels2.styledForNullable(getConnection(), databaseName), 
        			 StyledLabels2.styledPairNullable(getConnection(), 
        			 		           databaseName,
        			 		           viewInfo.name),
        			 StyledLabels2.styledPairNullable(getConnection(), 
        			 		           databaseName,
        					           viewInfo.viewOn));
	}

	public ViewInfo getViewInfo() {
		return viewInfo;
	}

	/**
	 * Overrides to hide operations not supported by views
	 */
	@Override
	public DocViewOptions getSupportedOptions() {

		// The base options are narrowed afterwards, so every flag in hideOptions ends up false
		// whatever the base enabled.
		DocViewOptions options = super.getSupportedOptions();
		
		hideOptions(options);
		
		return options;
	}
	
	@Override
	protected void fillContextMenu(Menu table, DocViewOptions supportedOptions) {
		
		// The flags are cleared before the base class builds the menu, so the menu follows the
		// narrowed set.
		hideOptions(supportedOptions);
		
		super.fillContextMenu(table, supportedOptions);
	}

	private void hideOptions(DocViewOptions options) {
		
		options.setAddDocumentEnabled(false);				
		options.setCloneDocumentEnabled(false);
		
		options.setEditDocumentEnabled(false);
		options.setEditValueEnabled(false);
		options.setEditTypeEnabled(false);
		
		options.setAddFieldEnabled(false);
		options.setRenameFieldEnabled(false);
		options.setRemoveFieldEnabled(false);
		
		options.setRemoveDocumentEnabled(false);
		options.setRemoveAllEnabled(false);
		
		options.setPasteEnabled(false);		
		options.setImportEnabled(false);
		
		options.setSetNullEnabled(false);
		options.setPushEnabled(false);
		
		options.setInlineEditEnabled(false);
	}	
	
	// Overridden to show view info
	@Override
	protected void createInfoBar(Composite parent, Optional optionalFilter) {
		
        // Built with TabKind.VIEW and an empty filter; the cast after it requires the info bar's
        // layout to be a GridLayout.
        infoBar = DatabaseInfoBar.create(parent, 
        		                getConnection(), 
        		                getDatabase(), 
        		                getCollection(), 
        		                TabKind.VIEW,
        		                Optional.empty());
        
        ((GridLayout)infoBar.getLayout()).marginTop = 0;		
	}

	@Override
	protected void createButtonPanel() {

		buttonPanel.setLayout(GridLayouts.columns(2));
		
		GridData btnPanelData = GridDataBuilder.createFilled()
				                               .hint(8, 16)
				                               .align(SWT.FILL, SWT.CENTER)
				                               .grab(false, false)
				                               .build();
		
		SwtUtils.setLayoutData(buttonPanel, btnPanelData);

		ToolBar tb = (ToolBar)ToolBarFactory.DEFAULT.create(buttonPanel);
		
		tb.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		
		// The view-document item comes first; the paging controls are appended to the same toolbar
		// and kept in pagingControls.
		ToolItem viewITem = new ToolItem(tb, SWT.PUSH);
		viewITem.setImage(IconFactory.get(IconName.DocumentView));
		
		ShortcutUtils.setToolTip(viewITem, 
				                 "View Document", 
		                         ActionId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
		
		viewITem.addSelectionListener(new ViewDocumentListener(this));
		
		pagingControls = addPagingControls(tb);
	}
	
    /**
     * Adds an "Edit view" button.
     */
    @Override
    protected void createResultsToolBar(Composite parent) {
    	
    	super.createResultsToolBar(parent);
    	
    	// Index 0 places Edit view ahead of the items the base class created.
    	ToolItem editViewButton = new ToolItem(getResultsToolBar(), SWT.PUSH, 0);
    	
    	editViewButton.setImage(IconFactory.get(IconName.ViewEdit));
    	editViewButton.setText("Edit view");
    	editViewButton.setToolTipText("Edit view");
    	editViewButton.addSelectionListener(new EditViewListener(this));
    	
    	SwtUtils.addSeparator(getResultsToolBar(), 4);
    }	

	@Override
	public void activate() {

		refreshActions();
		
		getController().attach(getShell());
	}	
	
	@Override
	public Color getColor() {
		
		// Without a connection there is no colour. Otherwise the lookup uses the fixed group
		// "$Views" between the database and view names.
		if (getConnection() == null) {
			return null;
		}
		
		return getConnection().getColors().colorFor(getDatabase(), 
				"$Views", 
				getCollection());
	}
	
	// empty implementations

	@Override
	public void onCellSelected(DocumentEventListener listener,
			      List tableColumns, 
			      int docsCount, 
			      String fieldPath, 
			      FieldType fieldType,
			      Object fieldValue, 
			      DocViewItem docViewItem) {
	}

	@Override
	public void onTitleChanged(DocumentEventListener listener, String title) {		
	}

	@Override
	public void onRefresh() {		
	}

	@Override
	public void onFirstPage() {		
	}

	@Override
	public void onPreviousPage() {		
	}

	@Override
	public void onNextPage() {		
	}

	@Override
	public void onLastPage() {		
	}

	@Override
	public void onCount() {		
	}

	@Override
	public void onExplain() {		
	}

	@Override
	public void onAddDocument() {		
	}

	@Override
	public void onEditDocument() {		
	}

	@Override
	public void onDeleteDocument() {		
	}

	@Override
	public void onExport() {		
	}

	@Override
	public void onImport() {		
	}

	@Override
	public void setAutoRefresh(boolean autoRefresh) {		
	}

	@Override
	public void setWaitOnPreviousOperation(boolean waitOnPreviousOperation) {		
	}

	@Override
	public boolean isReadOnly() {		
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	
	final ViewInfo viewInfo;
	
	private static final String VIEW_TAB_KEY = "ViewTab";
		
	/**
	 * Undoes the listener registration that both constructors make.
	 */
	private final class TabDisposeListener implements DisposeListener {

		@Override
		public void widgetDisposed(DisposeEvent event) {

			AppWindow.getInstance().getTabListeners().remove(ViewTab.this);
		}
	}
	
	public static final String VIEW_ON_PREFIX = "View on: ";
	public static final String VIEW_PREFIX = "View: ";

	// updates the tab when its view is renamed
	@Override
	public void onRenamed(Connection2 connection, 
			      DatabaseRef sourceEntity, 
			      NamedEntity targetEntity,
			      String newViewName) {
		
		// Events are ignored once the tab item is disposed or when any argument is null.
		DocWriter ti = getTabItem();
		if (SwtUtils.isDisposed(ti)) {
			return;
		} else if (connection == null ||
				   sourceEntity == null ||
				   targetEntity == null) {
			return;
		}
		
		// Applies only when the connection id, database and view name all match. The steps then
		// run in order: tab text, activity log, updateTarget, stored view name, and finally a
		// query rerun under the new name.
		if (getConnection() != null &&
			getConnection().getId().equals(connection.getId()) &&
			getDatabase().equals(sourceEntity.getName()) &&
			getCollection().equals(targetEntity.getName())) {

			// update tab name first
			ti.setText(newViewName);
			
			ActivityLog.record(ti, 
					 LogCategory.VIEW, 
					StyledLabels.styledName(sourceEntity.getName(),
							   sourceEntity.getDisplayName()),
			        StyledLabels.styledName(newViewName,
							   targetEntity.getDisplayName()),
			        StyledLabels2.styledPairNullable(getConnection(), 
			        				   sourceEntity.getName(),
			        				   getViewInfo().viewOn));
			
			updateTarget(sourceEntity.getName(), newViewName);
			viewInfo.name = newViewName;
			rerunQuery();
		}
	}

	// handles removal of the view or of its database
	@Override
	public void onRemoved(Connection2 connection, String databaseNames, String collectionName) {
		
		// Matches on connection key and database. A null collectionName means the whole database
		// was removed, and updateTarget then receives null. Otherwise only this view's name marks
		// the tab removed; removing another view in the same database leaves it untouched.
		if (connection != null &&
			getConnectionKey() != null &&
			getConnectionKey().equals(connection.getKey()) &&
			getDatabase() != null &&
			getDatabase().equals(databaseNames)) {
			
			if (collectionName == null) {
				// the whole database was removed
				markRemoved();
				updateTarget(databaseName, collectionName);
			} else if (getCollection() != null &&
					   getCollection().equals(collectionName)) {
				// this view was removed
				markRemoved();
				updateTarget(databaseName, this.collectionName);
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Custom state serialization
	//////////////////////////////////////////////////////////////////////////////	

	public ViewState toState() {
		
		// Stores "query.database" and "view.info" (JSON) for the restoring constructor, which
		// requires viewInfo to be non-null. extraState is merged last when set.
		ViewState state = new ViewState();
		
		storeTabState(state);
		storeQuery(state);
		storeFields(state);
		
		storeSort(state);
		storePaging(state);
		storeViewMode(state);
		storeResults(state);
		
		storeCommonState(state);
		storeLayout(state);
		
		state.put("query.database", getDatabase());
		state.put("view.info", viewInfo.toDocument().toJson());
		
		if (extraState != null) {
			state.merge(extraState);
		}
		
		return state;
	}
	
	@Override
	public ComponentState getComponentState() {
		// Saving always serializes the tab as it currently is, through toState.
		return toState();
	}
}
