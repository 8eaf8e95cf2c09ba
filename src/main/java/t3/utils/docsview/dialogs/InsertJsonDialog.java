/*
 * Dialog with a JSON code editor for inserting a new document or, when initial text is given,
 * editing one. Every button press goes through buttonPressed, and the add, validate and format
 * paths first run validateInput, which reports an error and moves the caret to it. Adding is
 * delegated to the onAdd predicate, whose answer decides whether the dialog closes or the editor
 * is reset to a fresh template. A word wrap change rebuilds the editor and its message label,
 * carrying the text and selection over. setInitialText must be called before the dialog opens,
 * because the title, buttons and editor content all read it as they are built.
 */
package t3.utils.docsview.dialogs;

import java.util.function.Predicate;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.DumpOption;
import app.utils.Platform2;
import t3.utils.editor.SyntaxType;
import t3.utils.editor.text.CodeEditor;
import t3.utils.editor.text.EditorSettingsListener;
import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.store.AppPreferences;
import t3.utils.serial.UuidGenerator;
import t3.utils.serial.bson.json.ViewerFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.validation.JsonValidationException;
import t3.utils.validation.JsonValidator;

/**
 * Passed as the settings listener to each CodeEditor it creates; it supplies the settings key and
 * reacts to word wrap changes.
 */
public class InsertJsonDialog extends BaseDialog
        implements EditorSettingsListener {

    /**
     * These button ids are routed by buttonPressed, so they must differ from the standard OK and
     * Cancel ids.
     */
    public static final int VALIDATE_ID = 1024;
    public static final int ADD_CONTINUE_ID = 1025;
    private static final int FORMAT_ID = 100;

    /**
     * Called with the editor text on each add; it must be set before an add button is pressed,
     * because both add paths call it directly.
     */
    private Predicate<String> onAdd;
    private Composite editorParent;
    /**
     * Replaced on every word wrap change, so code must read this field each time instead of
     * keeping a reference.
     */
    CodeEditor editor;
    private final JsonValidator validator;

    /**
     * The same caret offset is used after creation and after a reset by setResult.
     */
    private final int editorRows = 6;
    private Label messageLabel;
    private Button wordWrapButton;

    /**
     * This will be set before dialog opens to the input text provided
     * initially.
     */
    private String initialText;


    /**
     * Passed unchanged to every validateJson call.
     */
    private boolean strictMode;

    /**
     * Construct dialog.
     *
     *
     * @param shell
     * @param v Validator for the entered JSON.
     * @param strictMode Mode passed to the validator.
     */
    public InsertJsonDialog ( final Shell shell, final JsonValidator v, boolean strictMode) {

        super(shell);

        this.validator = v;
        this.strictMode = strictMode;
        // Uses the same AddDocDialog name as getSettingsKey.
        setStatePrefix("AddDocDialog_");
    }

    /**
     * {@inheritDoc}
     *
     * @param shell
     * @see app.utils.gui.dialogs.BaseDialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell ( final Shell shell ) {

        super.configureShell(shell);
        // A dialog opened on a document's text edits that document.
        shell.setText(initialText == null ? "Insert JSON Document" : "Edit JSON Document");
    }

    @Override
    protected Control createDialogArea ( final Composite parent ) {

        // set parent layout
        parent.setLayout( GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).create());

        // create edit composite
        final Composite comp = createEditorComposite(parent);
        // The size hint is 640 wide and twenty editor lines tall, scaled for the display.
        comp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).
                grab(true, true).hint(640, SwtUtils.scale(this.editor.getLineHeight() * 20)).create());

        // fill in data
        final String text = (initialText == null) ? createTemplateJson() : initialText;
        // Existing text is shown as given; otherwise a newly generated template is used.
        this.editor.getDocument().set(text);

        return comp;
    }

    /**
     * Create a template json string declaring the "_id"
     * field and a blank line for user input. The "_id" value
     * follows the user option for generating ids.
     *
     * @return Template json string.
     */
    protected String createTemplateJson() {

        StringBuilder texts = new StringBuilder();
        // The template follows the id-generation preference, and each call creates a new id, so
        // repeated calls give different ids. For STRING_UUID, for example, the result is an object
        // holding one indented "_id" line with a quoted UUID string.
        switch ( AppPreferences.getInstance().getIdGenerationType() ) {
        case OBJECT_ID:
            texts.append("{\n");
            texts.append("    \"_id\" : ");
            // ViewerFactory writes the ObjectId in its own notation, unlike STRING_OBJECT_ID,
            // which inserts the quoted hex string.
            new ViewerFactory().writeValue(new ObjectId(), texts,
                    DumpOption.NONE);
            texts.append('\n');
            texts.append('}');
            break;
        case STRING_OBJECT_ID:
            texts.append("{\n");
            texts.append("    \"_id\" : \"");
            texts.append(new ObjectId().toString());
            texts.append("\"\n");
            texts.append('}');
            break;
        case UUID:
            texts.append("{\n");
            texts.append("    \"_id\" : UUID(\"");
            texts.append(new UuidGenerator().generate());
            texts.append("\")\n");
            texts.append('}');
            break;
        case STRING_UUID:
            texts.append("{\n");
            texts.append("    \"_id\" : \"");
            texts.append(new UuidGenerator().generate());
            texts.append("\"\n");
            texts.append('}');
            break;
        default:
            // The fallback has no _id line, only an indented blank line for input.
            texts.append("{\n").append("    \n").append("}");
        }

        return texts.toString();
    }

    protected Composite createEditorComposite ( final Composite parent ) {

        // create composite
        this.editorParent = new Composite(parent, SWT.NONE);
        this.editorParent.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).
                margins(5, 5).spacing(5, 5).create());

        // create editor
        createEditor();

        // Deferred with asyncExec because createDialogArea fills the editor only after this method
        // returns; the selection and layout must run after that content is set.
        getShell().getDisplay().asyncExec(() -> {
            this.editor.select(this.editorRows, this.editorRows);
            this.editor.updateLayout();
        });

        return this.editorParent;
    }

    private void createMessageLabel(final Composite parent) {
        this.messageLabel = new Label(parent, SWT.NONE);
        this.messageLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL).grab(true, false).create());
        // Starts empty; setResult fills it after an add.
        this.messageLabel.setText("");
    }

    /**
     * {@inheritDoc}
     *
     * @param parent
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar ( final Composite parent ) {

        // Validate and Format are created first, so they come before the word wrap box and the
        // spacer.
        createButton(parent, VALIDATE_ID, "&Validate JSON", false);
        createButton(parent, FORMAT_ID, "Format JSON", false);

        // add a column for the word wrap checkbox
        ((GridLayout) parent.getLayout()).numColumns++;

        // This is a plain checkbox rather than a dialog button, so the column count was raised by
        // hand above; createButton does that itself for real buttons.
        this.wordWrapButton = new Button(parent, SWT.CHECK);
        this.wordWrapButton.setText("Enable word wrap");
        this.wordWrapButton.addSelectionListener(new WordWrapListener(this));
        // The checkbox starts from the editor's current wrap setting, and WordWrapListener handles
        // clicks on it.
        this.wordWrapButton.setSelection(this.editor.isWordWrap());

        addButtonBarSpacer(parent);

        // On Mac the default button goes last; elsewhere it goes first. Add & Continue is only
        // offered in insert mode, that is, when no initial text was given.
        if ( Platform2.isMac() ) {

            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
            // The double ampersand shows a literal & in the label, while the single & marks the
            // mnemonic.
            if ( initialText == null ) createButton(parent, ADD_CONTINUE_ID, "Add && &Continue", false);
            createButton(parent, IDialogConstants.OK_ID, initialText == null ? "&Add Document" : "&Save Document", true);
        } else {

            createButton(parent, IDialogConstants.OK_ID, initialText == null ? "&Add Document" : "&Save Document", true);
            if ( initialText == null ) createButton(parent, ADD_CONTINUE_ID, "Add && &Continue", false);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param buttonId
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed ( final int buttonId ) {

        // OK and Cancel are handled here instead of by the superclass, so OK closes only after
        // validation passes and the add succeeds.
        switch ( buttonId ) {
        case IDialogConstants.OK_ID:
            addAndClose();
            break;
        case IDialogConstants.CANCEL_ID:
            cancel();
            break;
        case ADD_CONTINUE_ID:
            addAndContinue();
            break;
        case VALIDATE_ID:
            validateAndReport();
            break;
        case FORMAT_ID:
            formatEditor();
            break;
        default:
            // An unknown id is logged and otherwise ignored.
            Logger.warn(String.format("unrecognized button id: %d", buttonId));
        }
    }

    /** What adds the text; it answers whether the text was added, and the dialog stays open when not. */
    public void setOnAdd ( final Predicate<String> onAdd ) {

        this.onAdd = onAdd;
    }

    /**
     * Set the initial text to display.
     *
     * @param text
     */
    public void setInitialText ( final String text ) {

        this.initialText = text;
    }

    /**
     * Get the current document text.
     *
     * @return Document text.
     */
    public String getText () {

        // Reads the current editor, which a word wrap change may have recreated.
        return this.editor.getDocument().get();
    }

    private void focusEditor () {

        this.editor.getViewer().getTextWidget().setFocus();
    }

    /**
     * validateInput returns true on failure, so the negation means the JSON passed; a refused add
     * keeps the dialog and its text.
     */
    private void addAndClose () {

        if ( !validateInput() && this.onAdd.test(getText()) ) {
            super.okPressed();
        }
    }

    private void cancel () {

        close();
    }

    private void validateAndReport () {

        // validateInput already shows a message on error, so only success is reported here.
        if ( !validateInput() ) {

            MessageBoxes.showInformation(
                    getShell(),
                    "JSON Validation",
                    "Document contains valid JSON.");

            focusEditor();
        }
    }

    private void addAndContinue () {

        if ( !validateInput() ) {

            // disable UI elements
            getButton(IDialogConstants.OK_ID).setEnabled(false);
            // Both add buttons stay disabled while onAdd runs, so the same text cannot be added
            // twice; setResult enables them again.
            getButton(ADD_CONTINUE_ID).setEnabled(false);

            // call provided code; the add is done when it returns
            final boolean added = this.onAdd.test(getText());
            // On success the editor gets a new template with a new id and a confirmation message.
            // On failure the text is kept and the message is cleared.
            setResult(added ? createTemplateJson() : null, added ? "Document added." : "");

            // reset focus to the editor
            focusEditor();
        }
    }

    private void formatEditor () {

        if ( !validateInput() ) {
            // Formatting runs only on valid JSON; broken text is reported instead.
            this.editor.formatText();
        }
    }

    @Override
    public String getSettingsKey () {
        return "AddDocDialog";
    }

    @Override
    public void onWordWrapChanged ( boolean enabled ) {
        // The editor is rebuilt first. The checkbox may not exist yet if the change arrives before
        // the button bar is created.
        refreshEditor();

        if ( this.wordWrapButton == null ) return;

        this.wordWrapButton.setSelection(enabled);
    }
    
    private void refreshEditor () {
        // The rebuild is skipped once the editor is disposed.
        if ( !SwtUtils.isDisposed(this.editor) ) {
            final String text = getText();
            // Text and selection are captured before disposal so the new editor can restore them.
            final int[] location = this.editor.getSelectionRange();
            this.editor.dispose();
            this.editor = null;
            // The label is disposed as well, because createEditor makes a new one below the new
            // editor; keeping the old label would leave it above that editor.
            if ( !SwtUtils.isDisposed(this.messageLabel) ) {
                this.messageLabel.dispose();
                this.messageLabel = null;
            }

            createEditor();
            this.editor.setText(text);
            this.editor.setSelectionRange(location);
            // Lays out the whole subtree so the new editor and label take the old ones' places.
            this.editorParent.layout(true, true);
        }
    }

    public void createEditor() {
        // Each editor is built with this dialog as its settings listener.
        this.editor = new CodeEditor(this.editorParent, SWT.BORDER,
                SyntaxType.JAVA_JSON, 1542, this
        );
        this.editor.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 10 * SwtUtils.scale(this.editor.getLineHeight()))
                .create());
        // The label is created right after the editor, so it sits below it in the one-column
        // layout.
        createMessageLabel(this.editorParent);
    }

    public void setResult(String text, String message) {
        final Button okButton = getButton(IDialogConstants.OK_ID);
        final Button continueButton = getButton(ADD_CONTINUE_ID);
        // Returns early when either button is missing, as in edit mode, where Add & Continue is
        // never created.
        if ( okButton == null || continueButton == null ) return;

        okButton.setEnabled(true);
        continueButton.setEnabled(true);

        this.messageLabel.setText(message);

        // A null text keeps the editor's content, which is what happens after a failed add.
        if (text == null ) return;
        this.editor.getDocument().set(text);
        this.editor.select(this.editorRows, this.editorRows);
    }

    private boolean validateInput () {

        try {

            // Only JsonValidationException is caught here; any other exception propagates.
            this.validator.validateJson(getText(), this.strictMode );

        } catch ( final JsonValidationException e ) {
            MessageBoxes.showInformation(getShell(),
                    "JSON Validation",
                    e.getMessage() + " at line " + e.getLine() + ", col "
                    + e.getColumn());

            // Moves the caret to the error offset so the user lands on the problem.
            this.editor.select(e.getOffset(), e.getOffset());
            // True means the JSON is invalid; every caller negates the result.
            return true;
        }

        return false;
    }
}
