/*
 * Dialog for adding an element to a document. It extends ValueDialog with a field area, a value
 * area, its own title and its own buttons. When history is supported, it adds a checkbox whose
 * changes a listener writes back into the shared history options. openWith stores the starting
 * text before opening, so the text is in place when the contents are built.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.history.options.HistoryOptions;
import app.utils.ConnectionManager;
import dbdoc.utils.document.FieldType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Dialog for adding an element, built on ValueDialog with a history option block shown only when
 * the history options report support.
 */
public class AddElementDialog extends ValueDialog {

    protected FieldType fieldType;

    /**
     * Document history options.
     */
    HistoryOptions documentOptions;

    public AddElementDialog(final Shell parentShell,
            final ConnectionManager aConnectionManager,
            final FieldType fieldType,
            final HistoryOptions documentOptions) {

        super(parentShell, aConnectionManager);

        this.documentOptions = documentOptions;
        this.elementType = fieldType;
    }

    /**
     * initialText is set before open(), because open() is what creates and shows the dialog
     * contents; the return value is whatever open() returns.
     */
    public int openWith(final String text) {

        this.initialText = text;
        return super.open();
    }

    @Override
    protected void configureShell(final Shell s) {

        super.configureShell(s);
        s.setText("Add Element");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {

        final Composite area = (Composite) super.createDialogArea(parent);

        // The field area is created before the value area, so it comes first in the area's layout.
        createFieldArea(area);
        createValueArea(area);

        // add shell listener
        final Shell shell = getShell();
        // getShell can be null, so the shell listener is added only when a shell exists.
        if ( shell != null ) {

            shell.addShellListener( new DialogShellListener(this));
        }

        // document add options
        if ( documentOptions.isHistorySupported()) {

            // The options block is added to parent rather than to area, so it is a sibling placed
            // after the dialog area.
            final Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).
                    margins(10, 10).spacing(10, 10).create());

            Button addToHistoryButton = new Button(composite, SWT.CHECK);
            addToHistoryButton.setLayoutData(
                    GridDataBuilder.fillDefaults().align(SWT.FILL,
                            SWT.FILL).grab(true,
                    false).create());
            addToHistoryButton.setText(
                    "Add documents updated through this operation to Collection History.");
            // The checkbox is enabled only when history is available and enabled; its selection
            // mirrors the add flag alone.
            addToHistoryButton.setEnabled(documentOptions.isHistoryAvailable() &&
                    documentOptions.isHistoryEnabled());
            addToHistoryButton.setSelection(documentOptions.isAddToHistory());
            // The listener writes each toggle into documentOptions, so anything holding the same
            // options object sees the choice.
            addToHistoryButton.addSelectionListener(new HistoryCheckListener(this, addToHistoryButton));

            Text notationLabel = new Text(composite, SWT.WRAP);
            notationLabel.setLayoutData(
                    GridDataBuilder.fillDefaults().align(SWT.FILL,
                            SWT.FILL).grab(true,
                    false).create());
            notationLabel.setEditable(false);
            // A read-only, wrapping Text takes the parent's background so it reads like a label
            // while still wrapping long text.
            notationLabel.setBackground( parent.getBackground());
            notationLabel.setText(
                    "This may increase the time necessary to complete this operation.");
            // The note is active only when history is available, enabled and set to add.
            notationLabel.setEnabled(documentOptions.isHistoryAvailable() &&
                    documentOptions.isHistoryEnabled() &&
                    documentOptions.isAddToHistory());
        }

        // Returns only the superclass area; the history composite is not inside it.
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // OK gets a custom label and is the default button, while Cancel keeps the standard label.
        createButton(parent,
                IDialogConstants.OK_ID,
                "Add Element",
                true);

        createButton(parent,
                IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL,
                false);
    }
}
