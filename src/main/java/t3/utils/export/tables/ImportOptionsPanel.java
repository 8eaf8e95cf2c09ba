/*
 * SWT panel that edits an ImportOptions object: SQL NULL handling, array creation, error handling
 * and embedded-document merging. The constructor lays out two columns of rows made of a label, a
 * control and a help entry. It builds every control from the given options and wires each control
 * to write its new value into the current options and then run onChange. setOptions swaps in
 * another options object and pushes its values into the controls, so later edits go into that
 * object. Callers learn of edits only through the Runnable passed to setOnChange.
 */
package t3.utils.export.tables;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.options.ErrorMode;
import t3.utils.export.options.ImportOptions;
import t3.utils.export.options.NullValueMode;
import t3.utils.document.ArrayCreationMode;
import t3.utils.gui.OptionSelector;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

final class ImportOptionsPanel extends Composite {
    /**
     * Not final because setOptions replaces it; every change listener reads it through getOptions
     * at event time rather than capturing it.
     */
    private ImportOptions options;
    private OptionSelector nullHandlingCombo;
    private OptionSelector errorHandlingCombo;
    /**
     * Package-private so EmbeddedDocumentSelectionListener can read its selection.
     */
    Button embeddedButton;
    private OptionSelector arrayCreationCombo;
    /**
     * Defaults to a no-op, so control events that fire before setOnChange is called do nothing
     * beyond updating the options.
     */
    Runnable onChange = () -> {};

    public ImportOptionsPanel(Composite parent, int style, ImportOptions options) {
        super(parent, style);
        this.options = options;

        // Create layout with two columns
        this.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(2).build());

        // Left column
        Composite leftColumn = new Composite(this, SWT.NONE);
        leftColumn.setLayoutData(GridDataBuilder.fill().build());
        // Three grid columns per side give each row a label, a selector and a help cell; the
        // checkbox row spans the first two.
        leftColumn.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(3).build());

        // Right column
        Composite rightColumn = new Composite(this, SWT.NONE);
        rightColumn.setLayoutData(GridDataBuilder.fill().build());
        rightColumn.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(3).build());

        // Build all components
        buildNullOptions(leftColumn);
        // Call order sets row order: null handling sits above array creation on the left, and
        // error handling above the checkbox on the right.
        buildArrayOptions(leftColumn);
        buildErrorOptions(rightColumn);
        buildEmbeddedOptions(rightColumn);
    }

    private void buildNullOptions(Composite parent) {
        new Label(parent, SWT.NONE).setText("SQL NULL values: ");
        // Starts on the options' current value and shows each enum constant by its user-friendly
        // description.
        nullHandlingCombo = OptionSelector.forEnum(parent, NullValueMode.class,
            options.getNullHandling(),
            (Function<NullValueMode, String>) NullValueMode::getUserFriendlyDescription);
        nullHandlingCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        // Updates the options first and notifies afterwards, so onChange observers already see the
        // new value.
        nullHandlingCombo.addChangeListener((Consumer<NullValueMode>) nullHandling -> {
            getOptions().setNullHandling(nullHandling);
            onChange.run();
        });
        SwtUtils.addHelp(parent, "How to handle SQL NULL values");
    }

    private void buildArrayOptions(Composite parent) {
        new Label(parent, SWT.NONE).setText("Array creation: ");
        arrayCreationCombo = OptionSelector.forEnum(parent, ArrayCreationMode.class,
            options.getArrayDetectionMode(),
            (Function<ArrayCreationMode, String>) ArrayCreationMode::getUserFriendlyDescription);
        arrayCreationCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        arrayCreationCombo.addChangeListener((Consumer<ArrayCreationMode>) mode -> {
            getOptions().setArrayDetectionMode(mode);
            onChange.run();
        });
        SwtUtils.addHelp(parent, ArrayCreationMode.getHelpText());
    }

    private void buildErrorOptions(Composite parent) {
        new Label(parent, SWT.NONE).setText("On error: ");
        errorHandlingCombo = OptionSelector.forEnum(parent, ErrorMode.class,
            options.getErrorHandling(),
            (Function<ErrorMode, String>) ErrorMode::getUserFriendlyDescription);
        errorHandlingCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        errorHandlingCombo.addChangeListener((Consumer<ErrorMode>) errorHandling -> {
            getOptions().setErrorHandling(errorHandling);
            onChange.run();
        });
        SwtUtils.addHelp(parent, "How to handle errors on data import");
    }

    private void buildEmbeddedOptions(Composite parent) {
        embeddedButton = new Button(parent, SWT.CHECK);
        embeddedButton.setLayoutData(GridDataBuilder.fill().span(2, 1).grab(true, false).build());
        embeddedButton.setText("Enable embedded document creation");
        // Initial state comes from the constructor's options; refreshControls resets it after
        // setOptions.
        embeddedButton.setSelection(options.isEmbeddedDocuments());
        embeddedButton.addSelectionListener(new EmbeddedDocumentSelectionListener(this));
        SwtUtils.addHelp(parent,
            "Merge fields with names in the dot notation into embedded documents:\n\n"
            + "e.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
    }

    /** Replaces the options and updates the controls from them */
    public void setOptions(ImportOptions options) {
        this.options = options;
        // All four controls exist by this point because the constructor builds them.
        refreshControls();
    }

    final ImportOptions getOptions() {
        return options;
    }

    /** Move values from options into the UI widgets */
    private void refreshControls() {
        // Copies each of the four option values into the control built for it above.
        nullHandlingCombo.setSelected(options.getNullHandling());
        errorHandlingCombo.setSelected(options.getErrorHandling());
        arrayCreationCombo.setSelected(options.getArrayDetectionMode());
        embeddedButton.setSelection(options.isEmbeddedDocuments());
    }

    public void setOnChange(Runnable action) {
        this.onChange = action;
    }
}
