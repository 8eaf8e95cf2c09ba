/*
 * Builds a scrollable page of index options with check-box rows for unique, sparse, hidden and
 * TTL, plus a partial-filter panel. Each row shows a description label. `createContent` must run
 * first, because it assigns every widget field and the model that `populate`, `validate` and
 * `getExpireAfterSeconds` read. It then calls `populate` to copy the model's `IndexEditor` values
 * into the widgets. User edits go through the attached listeners and `notifyChanged` back to the
 * model. An `initializing` flag keeps `notifyChanged` silent while the page is being filled.
 * `validate` checks the TTL value and then defers to the partial-filter panel.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import t3.eldanex.gui.index2.messages.IndexMessages;
import t3.eldanex.gui.index.model.IndexEditor;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import org.bson.Document;
import dbdoc.utils.document.DocumentRoot;
import app.utils.export.ExportFormat;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.theming.Theme;
import app.utils.DocumentExporter;
import t3.utils.json.JsonExporter;
import app.utils.connman.StatsService;

public class IndexOptionsPanel {
	
	private static final String NO_OPTIONS_MESSAGE = "No options are set for this index.";
	
	Button uniqueButton;
	Button sparseButton;
	Button hiddenButton;
	
	Button ttlButton;
	Text expireAfterText;
	
	private Composite container;
	private Composite uniqueRow;
	private Composite sparseRow;
	private Composite hiddenRow;
	private Composite ttlRow;
	
	PartialFilterPanel partialFilterPanel;
	
	private IndexDialogModel editor;
	IndexEditor index;
	
	/**
	 * True only during `createContent`, so that widget changes made by `populate`, such as
	 * `setText` firing the modify listener, do not notify the model.
	 */
	private boolean initializing;
	
	public ScrolledComposite createContent(IndexDialogModel editor, Composite parent) {
		this.initializing = true;
		
		this.editor = editor;
		// `container` is the caller's composite, not the inner one built below; it is the one
		// re-laid out after rows change and is handed to the sparse listener.
		this.container = parent;
		
		this.index = editor.getIndexInfo();
		
		// The scroller allows vertical scrolling only; its content width is fixed later through
		// `setMinSize`.
		ScrolledComposite parentScroller = new ScrolledComposite(parent, SWT.V_SCROLL);
		{
			parentScroller.setLayoutData(
				GridDataBuilder //
					.fillDefaults().grab(true, false) //
					.build());
			
			// The composite that does the actual work
			parent = new Composite(parentScroller, SWT.NONE);
			
			parent.setLayout(
				GridLayoutBuilder //
					.create().margins(0, 10) //
					.spacing(5, 5) //
					.build());
			
			parent.setLayoutData(
				GridDataBuilder //
					.fillDefaults().grab(true, true) //
					.build());
			
			Label ttl = new Label(parent, SWT.NONE);
			{
				ttl.setLayoutData(GridDataBuilder.fillDefaults().build());
				ttl.setText("Index options");
				ttl.setFont(
					FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
			}
			
			// The information banner appears only in view-only mode when all five options are
			// unset, so the reader sees why every row is off.
			if(editor.isViewOnly() && !index.isHidden() && !index.isSparse() && !index.isUnique() && null == index.getExpireAfterSeconds() && null == index.getPartialFilterExpression()) {
				Composite status = new Composite(parent, SWT.BORDER);
				status.setLayoutData(
					GridDataBuilder //
						.fillDefaults().indent(4, 4).grab(true, false) //
						.build());
				status.setLayout(
					GridLayoutBuilder //
						.create().numColumns(2) //
						.build());
				// The theme colour is used if present, otherwise the given RGB fallback.
				status.setBackground(
					Theme.getColor("alternate-background", new RGB(214, 226, 248)));
				
				Label alertIcon = new Label(status, SWT.NONE);
				alertIcon.setImage(
					IconFactory.getImage(IconName.Info));
				
				Label alertText = new Label(status, SWT.NONE);
				{
					alertText.setLayoutData(
						GridDataBuilder //
							.fillDefaults().indent(4, 4).grab(true, false) //
							.build());
					
					// The label copies the banner background so it does not show as a differently
					// coloured box inside it.
					alertText.setBackground(status.getBackground());
					
					alertText.setText(NO_OPTIONS_MESSAGE);
				}
			} // end if(readOnly)
			
			// Unique row
			uniqueRow = new Composite(parent, SWT.NONE);
			{
				uniqueRow.setLayout(
					GridLayoutBuilder //
						.create() //
						.build());
				uniqueRow.setLayoutData(
					GridDataBuilder //
						.fillDefaults().grab(true, false) //
						.build());
				
				uniqueButton = new Button(uniqueRow, SWT.CHECK);
				uniqueButton.setText("Unique");
				uniqueButton.addSelectionListener(new UniqueSelectionListener(this));
				
				Label uniqueDesc = new Label(uniqueRow, SWT.WRAP);
				uniqueDesc.setLayoutData(
					GridDataBuilder //
						.swtDefaults().grab(true, false) //
						.build());
				uniqueDesc.setText("Prevents the insertion of documents where the index key(s) match(es) an already existing value in the collection. Often combined with the sparse option.");
				// Only the description is greyed here; the checkbox's enabled state is decided in
				// `setToggleRow`.
				uniqueDesc.setEnabled(!editor.isViewOnly());
			} // end unique row
			
			sparseRow = new Composite(parent, SWT.NONE);
			{
				sparseRow.setLayoutData(
					GridDataBuilder //
						.fillDefaults().grab(true, false) //
						.build());
				sparseRow.setLayout(
					GridLayoutBuilder //
						.create() //
						.build());
				
				sparseButton = new Button(sparseRow, SWT.CHECK);
				sparseButton.setText("Sparse");
				sparseButton.addSelectionListener(new SparseSelectionListener(this, container));
				
				Label sparseDescription = new Label(sparseRow, SWT.WRAP);
				sparseDescription.setLayoutData(
					GridDataBuilder //
						.swtDefaults().grab(true, false) //
						.build());
				
				sparseDescription.setText("Omit references to documents that don't include the indexed field. For fields that are only present in some documents. They may provide significant space savings.");
				
				sparseDescription.setEnabled(!editor.isViewOnly());
			} // end sparse row
			
			// **** "hidden" panel
			hiddenRow = new Composite(parent, SWT.NONE);
			{
				hiddenRow.setLayoutData(
					GridDataBuilder //
						.fillDefaults().grab(true, false) //
						.build());
				hiddenRow.setLayout(
					GridLayoutBuilder //
						.create() //
						.build());
				
				hiddenButton = new Button(hiddenRow, SWT.CHECK);
				hiddenButton.setText("Hidden");
				// The hidden checkbox starts enabled only for 4.4+ servers; `setToggleRow` keeps
				// this by AND-ing with the current state, so it stays disabled on older servers
				// even in edit mode.
				hiddenButton.setEnabled(editor.isServer44OrNewer());
				hiddenButton.addSelectionListener(
					new SelectionRefreshListener(this));
				
				Label hiddenDescription = new Label(hiddenRow, SWT.WRAP);
				hiddenDescription.setLayoutData(
					GridDataBuilder //
						.swtDefaults().grab(true, false) //
						.build());
				hiddenDescription.setText("This index becomes invisible to the query planner and can't be used to support a query. Available only in MongoDB 4.4 servers and newer.");
				hiddenDescription.setEnabled(!editor.isViewOnly());
			} // end hidden row
			
			// **** TTL panel
			ttlRow = new Composite(parent, SWT.NONE);
			{
				ttlRow.setLayoutData(
					GridDataBuilder //
						.fillDefaults().grab(true, false) //
						.build());
				ttlRow.setLayout(
					GridLayoutBuilder //
						.create().numColumns(3) //
						.build());
				
				ttlButton = new Button(ttlRow, SWT.CHECK);
				{
					ttlButton.addSelectionListener(new ToggleEnabledListener(this));

					ttlButton.setText("TTL");
					ttlButton.setLayoutData(
						GridDataBuilder //
							.fillDefaults().span(3, 1) //
							.build());
				}
				
				Label ttlDesc = new Label(ttlRow, SWT.WRAP);
				ttlDesc.setLayoutData(
					GridDataBuilder //
						.swtDefaults().span(3, 1).grab(true, false) //
						.build());
				ttlDesc.setText("A special type of index that MongoDB can use to automatically remove documents from a collection after a certain amount of time. The indexed field must be a date type.");
				ttlDesc.setEnabled(!editor.isViewOnly());
				
				final Label expireAfterLabel = new Label(ttlRow, SWT.NONE);
				expireAfterLabel.setText("Expire after");
				expireAfterLabel.setEnabled(!editor.isViewOnly());
				
				this.expireAfterText = (Text) ToolBarFactory.TEXT.create(ttlRow);
				{
					expireAfterText.setLayoutData(
						GridDataBuilder //
							.swtDefaults().hint(50, -1) //
							.build());
					
					// Every keystroke writes the parsed value into the model; text that is not a
					// whole number, or an unticked TTL box, stores null.
					expireAfterText.addModifyListener(
						evt -> {
							this.index.setExpireAfterSeconds(getExpireAfterSeconds());
							
							notifyChanged();
						});
					
					// The field starts disabled; `populate` enables it only when editing is
					// allowed and TTL is ticked.
					expireAfterText.setEnabled(false);
				}
				
				final Label secondsLabel = new Label(ttlRow, SWT.NONE);
				secondsLabel.setText("seconds");
				secondsLabel.setEnabled(!editor.isViewOnly());
			}
			
			// ******** Partial index panel
			partialFilterPanel = new PartialFilterPanel(parent, editor.isViewOnly(), index, this);
			
			parentScroller.setContent(parent);
			parentScroller.setExpandVertical(true);
			parentScroller.setExpandHorizontal(true);
			// The inner composite's height is computed for a width of 500, so on a narrower or
			// shorter area the page scrolls instead of squeezing the wrapped descriptions.
			parentScroller.setMinSize(parent.computeSize(500, SWT.DEFAULT));
		}
		
		// populate
		this.populate(index);
		
		// Notifications are allowed again only after `populate` has filled every widget.
		this.initializing = false;
		
		return parentScroller;
	} // end createContent()
	
	/**
	 * `populate` can run again after creation; in that case the `setText` calls below fire the
	 * modify listener, which now does reach the model.
	 */
	public void populate(IndexEditor index) {
		this.setToggleRow(uniqueRow, uniqueButton, index.isUnique());
		this.setToggleRow(sparseRow, sparseButton, index.isSparse());
		this.setToggleRow(hiddenRow, hiddenButton, index.isHidden());
		// TTL counts as on whenever the expiry value is non-null, so an expiry of 3600 ticks the
		// box and puts "3600" in the field.
		this.setToggleRow(ttlRow, ttlButton, null != index.getExpireAfterSeconds());
		this.setToggleRow(partialFilterPanel.getRow(), partialFilterPanel.getCheckbox(),
				null != index.getPartialFilterExpression());
		
		if (null != index.getExpireAfterSeconds() && !SwtUtils.isDisposed(ttlRow)) {
			this.expireAfterText.setText(String.valueOf(index.getExpireAfterSeconds()));
		}
		// The field can only be edited when the page is not view-only and the TTL box is ticked.
		expireAfterText.setEnabled(!editor.isViewOnly() && ttlButton.getSelection());
		
		if (null != index.getPartialFilterExpression() && !SwtUtils.isDisposed(partialFilterPanel.getRow())) {
			Document bson = index.getPartialFilterExpression();
			if (bson != null) {
				// Mark section as used
				this.setPartialFilterActive(true);
    
				// The stored BSON filter is converted to a document tree and exported as
				// multi-line JSON into the filter text box.
				DocumentRoot root = StatsService.toDocumentRoot(bson);
    
				DocumentExporter serializer = new JsonExporter();
				this.partialFilterPanel.getFilterText().setText(
					  serializer.withFormat(ExportFormat.JSON_SIMPLE_MULTILINE)
					 .export(root)
					 .text);
			}
		} // end partialFilterExpression

		// The partial-filter panel refreshes its own widget state after its checkbox and text have
		// been set.
		partialFilterPanel.updateState();
		container.layout();
	} // end populate()
	
	/**
	 * Sets the checkbox selection, disables it in view-only mode and re-lays out the row.
	 */
	private void setToggleRow(Composite row, Button checkbox, boolean toggled) {
		if (SwtUtils.isDisposed(row) || SwtUtils.isDisposed(checkbox)) {
			return;
		}

		// AND-ing with the current state means a checkbox already disabled stays disabled, and
		// view-only mode disables every checkbox.
		checkbox.setEnabled(checkbox.getEnabled() && !editor.isViewOnly());

		if (toggled) {
			checkbox.setSelection(true);
		} else {
			checkbox.setSelection(false);
		}

		// `layout(true, true)` flushes cached sizes for the row and its descendants before the
		// outer container is laid out.
		row.layout(true,true);

		container.layout();
	}
	
	/**
	 * Enumerate the current state of this multi-part control and turns it into a
	 * usable value.
	 *
	 * @return The expire after interval in seconds. null IF disabled or not a number.
	 */
	final Long getExpireAfterSeconds() {
		// Disposed widgets yield null, so calls made after the dialog closes do not fail.
		if (SwtUtils.isDisposed(ttlButton) || SwtUtils.isDisposed(expireAfterText)) {
			return null;
		}
    
		if (ttlButton.getSelection()) {
			try {
				// For example, "86400" gives 86400 and "-5" gives -5, while "" or "1.5" throws and
				// gives null.
				return Long.parseLong(expireAfterText.getText());
			} catch (NumberFormatException ex) {
				// validate() will pop up an error.
				return null;
			}
		}
		return null;
	} // end getExpireAfterSeconds()

	private void setPartialFilterActive(boolean active) {
		if (SwtUtils.isAnyDisposed(new Widget[]{
				partialFilterPanel.getCheckbox(),
				partialFilterPanel.getFilterText()})) {
			return;
		}
		this.partialFilterPanel.getCheckbox().setSelection(active);
		this.partialFilterPanel.getFilterText().setEnabled(active);
	}

	public boolean validate() {
		// When the TTL widgets are gone, the page reports valid without consulting the
		// partial-filter panel.
		if (SwtUtils.isDisposed(ttlButton) || SwtUtils.isDisposed(expireAfterText)) {
			return true;
		}

		if (ttlButton.getSelection()) {
			Long num = getExpireAfterSeconds();

			// Both non-numeric text (null) and negative numbers are rejected; zero passes.
			if (num == null || num < 0) {
				MessageBoxes.showError(
					expireAfterText.getShell(),
					 "Invalid Expire After",
					 IndexMessages.expireAfterErrorMessage());

				return false;
			}
		}

		// With TTL accepted or unticked, the result is whatever the partial-filter panel's own
		// check returns.
		return partialFilterPanel.validate();
	}

	/**
	 * @return the partialFilterPanel
	 */
	public PartialFilterPanel getPartialFilterPanel() {
		return partialFilterPanel;
	}
	
	/**
	 * @return the sparseButton
	 */
	public Button getSparseButton() {
		return sparseButton;
	}
	
	public IndexDialogModel getEditor() {
		return editor;
	}
	
	public void notifyChanged() {
		// Changes made while the page is being built are suppressed; every later call forwards a
		// change notice to the model.
		if (!this.initializing) {
			this.editor.notifyIndexInfoChanged();
		}
	}
}
