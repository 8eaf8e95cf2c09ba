/*
 * Edits an index definition in a resizable JFace dialog. The constructor copies the parent model's
 * index into workingIndex, and the name field, five tab panels and background checkbox all edit
 * that copy. Tab changes reach the dialog through dialogModel's change listener. onIndexChanged
 * and the name listener enable the OK button and relabel it through updateOkButton. performOk then
 * closes without saving, applies just the hidden flag, or validates and hands an IndexSaveRequest
 * to onSave, asking first before a drop-and-recreate. setIndexInfo on the parent is called only on
 * that last path.
 */
package t3.eldanex.gui.index;

import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.model.IndexEditor;
import t3.eldanex.gui.index.model.IndexModel;
import t3.eldanex.gui.index.model.IndexSaveRequest;
import t3.eldanex.gui.index2.CollationTabModel;
import t3.eldanex.gui.index2.GeoIndexOptions;
import t3.eldanex.gui.index2.IndexDialogModel;
import t3.eldanex.gui.index2.IndexFieldsPanel;
import t3.eldanex.gui.index2.IndexJsonDialog;
import t3.eldanex.gui.index2.IndexOptionsPanel;
import t3.eldanex.gui.index2.TextIndexPage;
import app.utils.Platform2;
import t3.utils.icons.TabIcons;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.TabPanel;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import app.utils.gui.dialogs.MessageBoxes;

public class CreateIndexDialog extends TrayDialog {

	/**
	 * Base size, larger on Linux, scaled by SwtUtils.convertWidth/convertHeight and used as both
	 * the initial and the minimum shell size.
	 */
	private static final int dialogWidth = Platform2.isLinux() ? 665 : 550;
	private static final int dialogHeight = Platform2.isLinux() ? 690 : 590;

	private final IndexModel parentModel;
	final IndexEditor workingIndex;
	private Text nameText;
	private final IndexDialogModel dialogModel;
	private Composite areaComposite;
	Button backgroundButton;
	Button okButton;
	private final Consumer<IndexSaveRequest> onSave;
	private final Consumer<IndexModel> onApply;
	/**
	 * True while createDialogArea builds the widgets, so setText calls made then don't touch
	 * okButton, which JFace creates afterwards in createButtonsForButtonBar.
	 */
	boolean initializing = false;

	/**
	 * Custom button id that buttonPressed routes to the JSON editor instead of the default
	 * handling.
	 */
	protected static final int JSON_BUTTON_ID = 100;
	IndexFieldsPanel fieldsTab = new IndexFieldsPanel();
	IndexOptionsPanel optionsTab = new IndexOptionsPanel();
	TextIndexPage textOptionsTab = new TextIndexPage();
	GeoIndexOptions geoOptionsTab = new GeoIndexOptions();
	CollationTabModel collationTab = new CollationTabModel();

	public CreateIndexDialog(Shell shell, IndexModel indexModel, IndexDialogModel dlgModel, Consumer<IndexSaveRequest> onSave2,
			Consumer<IndexModel> onApply2) {
		super(shell);
		this.dialogModel = dlgModel;
		this.onSave = onSave2;
		this.onApply = onApply2;
		this.parentModel = indexModel;
		// A copy, so edits stay out of parentModel until performOk calls setIndexInfo.
		this.workingIndex = parentModel.getIndexInfo().copyEditor();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		initializing = true;
		this.areaComposite = (Composite) super.createDialogArea(parent);
		getShell().setText(dialogModel.getTitle());
		areaComposite.setLayoutData(GridDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		areaComposite.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(0, 10).build());
		createIndexArea(areaComposite);
		initializing = false;
		return areaComposite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, JSON_BUTTON_ID, "JSON", false);
		parent.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		((GridLayout) parent.getLayout()).numColumns++;
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		// createButton adds a grid column for each button it makes, but this spacer label needs
		// one added by hand; it grabs spare width so JSON sits left and the other buttons right.
		new Label(parent, SWT.NONE).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).hint(50, -1).build());
		// OK comes before Cancel on Windows and after it elsewhere; both paths start with OK
		// disabled.
		if (Platform2.isWindows()) {
			okButton = createButton(parent, IDialogConstants.OK_ID, dialogModel.getConfirmLabel(), true);
			okButton.setEnabled(false);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			okButton = createButton(parent, IDialogConstants.OK_ID, dialogModel.getConfirmLabel(), true);
			okButton.setEnabled(false);
		}
		// Editable dialogs start with OK enabled; others wait until onIndexChanged or the name
		// listener sees a change.
		if (dialogModel.isEditable()) {
			okButton.setEnabled(true);
			updateOkButton();
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID -> performOk();
		case JSON_BUTTON_ID -> {
			var idxDlg = new IndexJsonDialog(areaComposite.getShell(), workingIndex, dialogModel.isViewOnly(),
					dialogModel.getServerVersion(), dialogModel.isServer44OrNewer());
			idxDlg.open();
			// Reloads every tab and widget from workingIndex so they show any edits made in the
			// JSON dialog.
			loadEditor(workingIndex);
		}
		default -> super.buttonPressed(buttonId);
		}
	}

	private void performOk() {
		if (dialogModel.isViewOnly()) {
			close();
			return;
		}
		fieldsTab.focusTable();
		// When the name and all but the hidden flag match, nothing is saved or validated; a changed
		// hidden flag is applied to the parent.
		if (!dialogModel.isCreateMode() && isSameIndex()) {
			if (workingIndex.isHidden() != parentModel.getIndexInfo().isHidden()) {
				onApply.accept(parentModel);
			}
			close();
			return;
		}
		// On failure a message may have been shown, and the dialog stays open with its edits.
		if (!validateTabs()) {
			return;
		}
		// An edit reaching here normally differs in definition from the parent, so it takes the
		// else branch and must confirm a drop and rebuild.
		if (dialogModel.isCreateMode() || isSameIndex()) {
			AiHelperTelemetry.INSTANCE.logCreateIndex();
		} else {
			// True means the user did not pick the drop option; nothing is saved and the dialog
			// stays open.
			if (confirmDropAndRecreate()) {
				return;
			}
			AiHelperTelemetry.INSTANCE.logDropAndRecreateIndex();
		}
		parentModel.setIndexInfo(workingIndex);
		// The last argument is true when editing an existing index rather than creating one.
		onSave.accept(new IndexSaveRequest(parentModel, dialogModel.getNamespace(), !dialogModel.isCreateMode()));
		close();
	}

	private boolean validateTabs() {
		// The && stops after a failed hasFields, so optionsTab.validate runs only when fields
		// exist.
		return hasFields() && optionsTab.validate();
	}

	private void loadEditor(IndexEditor we) {
		fieldsTab.refresh(we);
		optionsTab.populate(we);
		textOptionsTab.loadSettings(we);
		geoOptionsTab.populate(we);
		collationTab.loadSettings(we);
		// A null name shows as an empty field.
		nameText.setText(null != we.getName() ? we.getName() : "");
		backgroundButton.setSelection(we.isBackground());
	}

	private boolean confirmDropAndRecreate() {
		var userChoice = MessageBoxes.showOptions(getShell(),
				"Edit index",
				"MongoDB indexes cannot be modified directly.\n" + "\n"
						+ "To modify an existing index, the index needs to be first dropped and then rebuilt from scratch.\n"
						+ "\n"
						+ "Caution: If the index build then fails, the original index will still have been dropped.\n"
						+ "\n" + "Do you want to proceed?",
				5, new String[] { "Drop and recreate index", "Cancel" }, 0);
		// Choice 0 is the first option, drop and recreate; any other result is read as a refusal.
		return 0 != userChoice;
	}

	private void createIndexArea(Composite parent) {
		var topComp = new Composite(parent, SWT.NONE);
		topComp.setLayout(GridLayoutBuilder.create().build());
		topComp.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		var nameLabel = new Label(topComp, SWT.NONE);
		nameLabel.setLayoutData(GridDataBuilder.create().build());
		nameLabel.setText("Index name");
		nameLabel.setFont(FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		nameText = new Text(topComp, SWT.BORDER);
		nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		nameText.setEnabled(!dialogModel.isViewOnly());
		// Also fires on the setText calls made by createTabs and loadEditor; each run keeps
		// workingIndex's name in step with the field.
		nameText.addModifyListener(we -> {
			workingIndex.setName(nameText.getText());
			if (!initializing) {
				// Once enabled, OK stays enabled; otherwise it turns on only when workingIndex
				// differs from the parent's info, so typing a character and deleting it again
				// leaves OK on.
				okButton.setEnabled(okButton.getEnabled() ? true : hasChanges());
			}
			updateOkButton();
		});
		var tabsArea = new Composite(parent, SWT.NONE);
		tabsArea.setLayout(GridLayoutBuilder.create().build());
		tabsArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// The model gets workingIndex and the listener before createTabs, so each tab is built
		// against the copy and its changes reach onIndexChanged.
		dialogModel.setIndexInfo(workingIndex);
		dialogModel.addChangeListener(this::onIndexChanged);
		createTabs(tabsArea);
		var botComp = new Composite(parent, SWT.NONE);
		botComp.setLayoutData(GridDataBuilder.create().build());
		botComp.setLayout(GridLayoutBuilder.create().columns(2).build());
		backgroundButton = new Button(botComp, SWT.CHECK);
		backgroundButton.setText("Create in background");
		backgroundButton.setEnabled(!dialogModel.isViewOnly());
		backgroundButton.setSelection(workingIndex.isBackground());
		backgroundButton.addSelectionListener(new BackgroundOptionListener(this));
		SwtUtils.setHelpText(botComp,
				"Set this if you want to create the index in the background."
						+ "\n\nBy default, MongoDB builds indexes in the foreground, which prevents all read and write operations to the database while the index builds. Background index construction allows read and write operations to continue while building the index. Starting in MongoDB 4.2, index builds obtain an exclusive lock on only the collection being indexed. Refer MongoDB documentation for more information.\n\nBackground index builds take longer to complete and result in an index that is initially larger, or less compact, than an index built in the foreground. Over time, the compactness of indexes built in the background will approach foreground-built indexes.", //
				400);
	}

	private void createTabs(Composite parent) {
		var tabs = new TabPanel(parent, true);
		tabs.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
		// Fires the name listener, still under the initializing flag.
		if (null != workingIndex) {
			nameText.setText(null != workingIndex.getName() ? workingIndex.getName() : "");
		}
		tabs.addTab("Fields", fieldsTab.createControl(dialogModel, tabs));
		tabs.addTab("Options", optionsTab.createContent(dialogModel, tabs));
		tabs.addTab("Text options", textOptionsTab.createControl(dialogModel, tabs));
		tabs.addTab("Geo options", geoOptionsTab.createControl(dialogModel, tabs));
		tabs.addTab("Collation", collationTab.createContent(dialogModel, tabs));
		// Icon keys must match the tab titles passed to addTab above.
		TabIcons.applyIcons(tabs, Map.ofEntries( //
				Map.entry("Fields", "IC_DIALOG_FIELDS_TAB"), //
				Map.entry("Options", "IC_DIALOG_OPTIONS_TAB"), //
				Map.entry("Text options", "IC_DIALOG_TEXT_OPTIONS_TAB"), //
				Map.entry("Geo options", "IC_DIALOG_GEO_OPTIONS_TAB"), //
				Map.entry("Collation", "IC_DIALOG_COLLATION_TAB")));
	}

	private void onIndexChanged(IndexChangeEvent type) {
		// A disposed button means nothing to update.
		if (SwtUtils.isDisposed(okButton)) {
			return;
		}
		// An enabled OK never turns off here; only its label may change.
		if (okButton.getEnabled()) {
			updateOkButton();
		} else {
			// A plain change enables OK when the copy differs from the parent and the dialog isn't
			// view-only; the forceful kind enables it whenever not view-only; the other event
			// kinds leave it disabled.
			if (IndexChangeEvent.INDEX_INFO_CHANGED.equals(type)) {
				okButton.setEnabled(hasChanges() && !dialogModel.isViewOnly());
				updateOkButton();
			} else if (IndexChangeEvent.INDEX_INFO_CHANGED_FORCEFUL.equals(type)) {
				okButton.setEnabled(!dialogModel.isViewOnly());
				updateOkButton();
			}
		}
	}

	final void updateOkButton() {
		if (!SwtUtils.isDisposed(okButton)) {
			// Editing with the same name and a matching definition (isSameAs) shows Apply changes,
			// since performOk then only passes a changed hidden flag to onApply; create mode
			// always shows the model's confirm label.
			okButton.setText((isSameIndex() && !dialogModel.isCreateMode()) ? "Apply changes" : dialogModel.getConfirmLabel());
			// Relayout so the bar fits the new label's width.
			okButton.getParent().layout(true, true);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(SwtUtils.convertWidth(dialogWidth), SwtUtils.convertHeight(dialogHeight));
	}

	protected Point getDefaultSize() {
		return new Point(SwtUtils.convertWidth(dialogWidth), SwtUtils.convertHeight(dialogHeight));
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Rectangle parentBounds = getParentShell().getBounds();
		// Centres on the parent: a parent at x=100 that is 1000 wide, with a 550-wide dialog,
		// gives x = (1000-550)/2+100 = 325.
		int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
		int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;
		return new Point(x, y);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The shell can't be shrunk below its initial size.
		shell.setMinimumSize(getInitialSize());
	}

	public boolean hasFields() {
		// isNotEmpty is false for both a null and an empty field list.
		var hasFields = CollectionUtils.isNotEmpty(workingIndex.getFields().getFieldList());
		if (!hasFields) {
			MessageBoxes.showInfo(getShell(), "Invalid data", "No fields are added to create the index.");
		}
		return hasFields;
	}

	public boolean hasChanges() {
		// Full equality, so a changed hidden flag or name counts as a change.
		return !workingIndex.equals(parentModel.getIndexInfo());
	}

	public boolean isSameIndex() {
		// Objects.equals treats two null names as equal; the name is compared with
		// parentModel.getName(), not with its index info's name.
		return workingIndex.isSameAs(parentModel.getIndexInfo()) && java.util.Objects.equals(workingIndex.getName(), parentModel.getName());
	}
}
