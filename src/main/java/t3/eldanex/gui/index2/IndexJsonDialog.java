/*
 * A dialog with two JSON syntax editors, one for index fields and one for index options, filled
 * from the index editor returned by model.getIndexes(). Validate parses the field text and runs
 * the field checks, then the option validators in turn, and stops at and reports the first
 * failure. Apply repeats those checks plus the hidden-index check. saveToModel then parses both
 * editors into that index editor, and its fields and options are copied onto the model before the
 * dialog closes. Read-only mode makes the editors non-editable and disables Validate and OK;
 * Cancel closes without writing anything.
 */
package t3.eldanex.gui.index2;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.index.model.IndexEditor;
import t3.eldanex.gui.index.validation.CollationValidator;
import t3.eldanex.gui.index.validation.GeoOptionsValidator;
import t3.eldanex.gui.index.validation.IndexValidator;
import t3.eldanex.gui.index.validation.StorageEngineValidator;
import t3.eldanex.gui.index.validation.TextOptionsValidator;
import app.utils.DocumentExporter;
import app.utils.Platform2;
import t3.utils.connman.version.ServerVersion;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.ObjectField;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.exceptions.JsonSyntaxException;
import app.utils.export.ExportFormat;
import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.json.JsonExporter;
import t3.utils.json.read.parser.JsonParser;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.syntax.SyntaxMode;
import t3.utils.syntax.editor.SyntaxEditor;

public class IndexJsonDialog extends BaseDialog {

    /**
     * The parent shell; every validation message box is shown on it.
     */
    private final Shell shell;

    private SyntaxEditor fieldsEditor;

    private SyntaxEditor optionsEditor;

    private final IndexEditor model;

    /**
     * Taken from model.getIndexes() once at construction. The editors are loaded from it and saved
     * back into it.
     */
    private final IndexEditor indexes;

    private final boolean readOnly;

    private final boolean supportsHiddenIndexes;

    /**
     * Custom button id that buttonPressed handles itself, besides the standard OK and Cancel ids.
     */
    protected final static int VALIDATE_BUTTON_ID = 101;
    /**
     * True while createDialogArea builds the widgets, so saveToModel does nothing during
     * construction.
     */
    private boolean creatingDialog = false;

    private final ServerVersion serverInfo;

    public IndexJsonDialog(Shell parentShell, IndexEditor model, boolean readOnly, ServerVersion serverInfo,
                           boolean supportsHiddenIndexes) {
        super(parentShell);
        this.shell = parentShell;
        this.model = model;
        this.indexes = model.getIndexes();
        this.readOnly = readOnly;
        this.serverInfo = serverInfo;
        this.supportsHiddenIndexes = supportsHiddenIndexes;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        this.creatingDialog = true;
        Composite area = (Composite) super.createDialogArea(parent);
        getShell().setText("Index JSON");
        createEditorGroup(area);
        this.creatingDialog = false;
        return area;
    }

    /**
     * The button bar layout must be a GridLayout. createButton adds a column for each button it
     * makes, but a plain Label does not, so the column count is raised here by hand. The grabbing
     * spacer pushes the later buttons away from Validate.
     */
    private void addSpacerColumn(Composite comp) {
        comp.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        ((GridLayout) comp.getLayout()).numColumns = ((GridLayout) comp.getLayout()).numColumns + 1;
        ((GridLayout) comp.getLayout()).makeColumnsEqualWidth = false;
        Label spacer = new Label(comp, SWT.NONE);
        spacer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).size(50, -1).build());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, VALIDATE_BUTTON_ID, "Validate JSON", false).setEnabled(!readOnly);
        addSpacerColumn(parent);
        // Windows puts OK before Cancel; other platforms put Cancel first.
        if (Platform2.isWindows()) {
            this.createButton(parent, IDialogConstants.OK_ID, readOnly ? "OK" : "Apply JSON", true).setEnabled(!readOnly);
            this.createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        } else {
            this.createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
            this.createButton(parent, IDialogConstants.OK_ID, readOnly ? "OK" : "Apply JSON", true).setEnabled(!readOnly);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case IDialogConstants.OK_ID:
                if (readOnly) {
                    close();
                    return;
                }
                // Short-circuit order: the field and option checks run first, and the hidden-index
                // check only runs if they pass. The OK press therefore reports at most one error.
                if (validateFields(true) && validateHiddenIndexes(true)) {
                    // Save the editor contents and copy them to the model
                    saveToModel();
                    // saveToModel has just replaced the fields and options of indexes, so these
                    // copies carry the edited JSON onto the model.
                    this.model.setFields(indexes.getFields());
                    this.model.setOptions(indexes.getOptions());
                    close();
                }

                break;
            case IDialogConstants.CANCEL_ID:
                close();
                break;
            case VALIDATE_BUTTON_ID:
                // This path does not check hidden-index support; only Apply does.
                if (validateFields(true)) {
                    MessageBoxes.showInfo(getShell(), "JSON Validation", "JSON OK!");
                }
                break;
            default:
                super.buttonPressed(buttonId);
        }
    }

    private void createEditorGroup(Composite parent) {
        Group composite = new Group(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().build());
        composite.setLayoutData(GridDataBuilder.createFilling().align(SWT.FILL, SWT.FILL).size(450, 350).grab(true, true).build());

        // Fields Group
        Label fieldsLabel = new Label(composite, SWT.NONE);
        fieldsLabel.setText("Fields");
        fieldsLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        // Mac editors get no border style; other platforms use SWT.BORDER.
        int style = Platform2.isMac() ? SWT.NONE : SWT.BORDER;
        this.fieldsEditor = new SyntaxEditor(composite, style, SyntaxMode.JAVA_JSON, 1030);
        this.fieldsEditor.setLayoutData(GridDataBuilder.createFilling().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        this.fieldsEditor.setEditable(!readOnly);

        // Options group
        Label optionsLabel = new Label(composite, SWT.NONE);
        optionsLabel.setText("Index Options");
        optionsLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        this.optionsEditor = new SyntaxEditor(composite, style, SyntaxMode.JAVA_JSON, 1030);
        this.optionsEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        this.optionsEditor.setEditable(!readOnly);

        // Runs while creatingDialog is still true, so loading text into the editors cannot start a
        // save.
        refreshEditorsFromModel();
    }

    public void saveToModel() {
        if (creatingDialog) {
            return;
        }
        // Parses without alerts. Text that is missing or invalid becomes an empty DocumentRoot, so
        // the fields and options are always replaced, never left as they were.
        DocumentRoot docRoot = this.parseEditorJson(this.fieldsEditor, false);
        if (docRoot == null) {
            docRoot = new DocumentRoot();
        }

        this.indexes.setFields(docRoot);
        DocumentRoot optionsDocRoot = parseEditorJson(this.optionsEditor, false);
        if (optionsDocRoot == null) {
            optionsDocRoot = new DocumentRoot();
        }
        this.indexes.setOptions(optionsDocRoot);
    }

    public void refreshEditorsFromModel() {
        DocumentExporter exporter = new JsonExporter();
        String fieldsText = null;
        // A null fields or options document leaves that editor's existing text as it is, and the
        // same holds for a disposed editor.
        if (indexes.getFields() != null) {
            fieldsText = exporter.withFormat(ExportFormat.JSON_SIMPLE_MULTILINE).export(indexes.getFields()).text;
        }
        String optionsText = null;
        if (indexes.getOptions() != null) {
            optionsText = exporter.withFormat(ExportFormat.JSON_SIMPLE_MULTILINE).export(indexes.getOptions()).text;
        }

        if (!SwtUtils.isNullOrDisposed(this.fieldsEditor) && fieldsText != null) {
            this.fieldsEditor.setText(fieldsText);
        }
        if (!SwtUtils.isNullOrDisposed(this.optionsEditor) && optionsText != null) {
            this.optionsEditor.setText(optionsText);
        }
    }


    /**
     * Returns false if the field text does not parse or fails the server-version field check.
     * Otherwise it returns the result of the option checks, so a true result means both editors
     * passed.
     */
    public boolean validateFields(boolean showError) {
        DocumentRoot docRoot = parseEditorJson(fieldsEditor, showError);
        if (docRoot == null) {
            return false;
        }
        Optional<String> error = IndexValidator.checkFields(docRoot, serverInfo);
        if (error.isPresent()) {
            if (showError) {
                String errorMessage = error.get();
                MessageBoxes.showError(shell, "Error in Fields", errorMessage);
            }
            return false;
        }
        return validateIndexOptions(showError);
    }

    /**
     * options 中的 hidden 选项要求服务器支持隐藏索引
     */
    private boolean validateHiddenIndexes(boolean showError) {
        // Rejects the options whenever a hidden key is present, whatever its value, if the server
        // lacks support. With support, or with no hidden key, it returns true.
        DocumentRoot docRoot = parseEditorJson(optionsEditor, showError);
        if (docRoot == null) {
            return false;
        }

        if (null != docRoot.get("hidden") && !supportsHiddenIndexes) {
            if (showError) {
                MessageBoxes.showError(shell, "Invalid index configuration",
                        "Hidden indexes require a MongoDB server of version 4.4 or higher, but the connected server effective version is " +
                                serverInfo.getVersionString());
            }
            return false;
        }

        return true;
    }

    /**
     * Each check reparses the option text. The order is general options, text options, geo
     * options, collation, then storage engine, and only the first failure is reported.
     */
    public boolean validateIndexOptions(boolean showError) {
        DocumentRoot docRoot = parseEditorJson(optionsEditor, showError);
        if (docRoot == null) {
            return false;
        }

        Optional<String> error = IndexValidator.checkOptions(docRoot);
        if (error.isPresent()) {
            if (showError) {
                String errorMessage = error.get();
                MessageBoxes.showError(shell, "Error in Options", errorMessage);
            }
            return false;
        }

        error = TextOptionsValidator.check(docRoot);
        if (error.isPresent()) {
            if (showError) {
                String errorMessage = error.get();
                MessageBoxes.showError(shell, "Error in Text Options", errorMessage);
            }
            return false;
        }

        error = GeoOptionsValidator.check(docRoot);
        if (error.isPresent()) {
            if (showError) {
                String errorMessage = error.get();
                MessageBoxes.showError(shell, "Error in Geo Options", errorMessage);
            }
            return false;
        }

        DocumentEventListener collation = docRoot.get("collation");
        // Collation is only validated when it is an object; any other value type is not checked
        // here.
        if (collation instanceof ObjectField) {
            error = CollationValidator.check((ObjectField) collation);
            if (error.isPresent()) {
                if (showError) {
                    String errorMessage = error.get();
                    MessageBoxes.showError(shell, "Error in Collation", errorMessage);
                }
                return false;
            }
        }

        error = StorageEngineValidator.check(docRoot);
        if (error.isPresent()) {
            if (showError) {
                String errorMessage = error.get();
                MessageBoxes.showError(shell, "Error in Storage Engine", errorMessage);
            }
            return false;
        }

        return true;
    }

    /**
     * Parses the contents of the given editor as JSON. Returns null if the
     * editor is not available or its text is not valid JSON.
     */
    private DocumentRoot parseEditorJson(SyntaxEditor editor, boolean alert) {
        if (SwtUtils.isNullOrDisposed(editor)) {
            return null;
        }
        JsonParser parser2 = new JsonParser();

        DocumentRoot docRoot;
        try {
            docRoot = parser2.parse(editor.getText(), true);
            return docRoot;
        } catch (JsonSyntaxException jse) {
            if (alert) {
                // Identifies the editor by reference, so any editor other than the fields editor
                // is reported as Options.
                String thing = editor == this.fieldsEditor ? "Fields" : "Options";

                String message = String.format("%s definition contains invalid JSON:%n%n%s at line %s, col %s", thing,
                        jse.getMessage(),
                        jse.getLine(), jse.getColumn());
                MessageBoxes.showInfo(shell, "JSON Validation", message);
                // Puts the caret at the parser's error offset and focuses the editor so the fault
                // is visible.
                editor.setSelection(jse.getOffset(), jse.getOffset());
                editor.setFocus();
            }
        }
        return null;
    }

}
