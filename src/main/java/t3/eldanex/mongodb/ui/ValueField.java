/*
 * Holds the value editor of one condition row and rebuilds it whenever the operator changes. A
 * count of 0 gets no editor, 2 gets a RangeValueEditor, and any other count gets one
 * TextFieldEditor. Each text is bound to the ConditionViewState: every edit stores the text and
 * recommits, Enter goes to a submit listener, and drops fill the value. Editors parse with
 * ConditionViewState.parse for the row's type and format values through text.
 */
package t3.eldanex.mongodb.ui;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.TriState;
import dbdoc.utils.document.DocumentEventListener;
import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.handler.FieldHandler;
import t3.utils.docsview.editor.widget.TextFieldEditor;
import t3.utils.swt.SwtUtils;

/**
 * The value of a condition row, in the editor its operator takes: none, one value in the editor of
 * the type, or a range. Fields dropped on it give their values; Enter builds the query.
 */
class ValueField extends Composite
{
  /** Value editors reading their text as the given type. */
  static final EditorFactory EDITORS = (type, parent) -> new TextFieldEditor(parent, new FieldHandler() {
    @Override
    public ValidationResult parse(String input) {
      return ConditionViewState.parse(type, input);
    }

    @Override
    public String format(Object input) {
      return text(input);
    }
  }, null);

  final ItemPanel controller;
  final ConditionRow row;
  Control editor;

  ValueField(ConditionRow row) {
    super(row, SWT.NONE);

    this.row = row;
    this.controller = row.getItemPanel();
    setLayout(new FillLayout());
    setLayoutData(new RowData(SwtUtils.scale(150), SWT.DEFAULT));
    createEditor();
  }

  /** Builds the editor the operator of the condition takes. */
  void createEditor() {
    // The old editor is disposed first, taking its texts and their listeners with it, before the
    // new one is made.
    if (editor != null) editor.dispose();
    ConditionViewState state = row.state;
    switch (state.getOperator().getValueCount()) {
    case 0 -> editor = new NoValueEditor(this);
    case 2 -> {
      RangeValueEditor range = new RangeValueEditor(this, state.getType(), EDITORS);
      bind(range.lowerText.getText(), state.getValue(), state::setValue);
      bind(range.upperText().getText(), state.getUpperValue(), state::setUpperValue);
      editor = range;
    }
    default -> {
      TextFieldEditor single = (TextFieldEditor) EDITORS.getEditor(state.getType(), this);
      bind(single.getText(), state.getValue(), state::setValue);
      editor = single;
    }
    }
    layout(true, true);
  }

  private void bind(Text text, String value, java.util.function.Consumer<String> sink) {
    // The text is filled before the Modify listener is added, so building the editor does not
    // write back or commit.
    text.setText(value);
    text.addListener(SWT.Modify, e -> {
      sink.accept(text.getText());
      controller.commit();
    });
    SubmitSelectionListener submit = new SubmitSelectionListener(this);
    // DefaultSelection is Enter in a single-line text, and it is passed on as a SelectionEvent.
    text.addListener(SWT.DefaultSelection, e -> submit.widgetSelected(new SelectionEvent(e)));
    // The drop listener receives the text's colours as they are when the editor is built.
    QueryBuilderPanel.dropTarget(text).addDropListener(
        new FieldDropTargetListener(this, text, text.getBackground(), text.getForeground()));
  }

  /** Whether values can be dropped on the field: not when the operator takes none. */
  TriState getEditable() {
    return editor instanceof NoValueEditor ? TriState.OFF : TriState.ON;
  }

  /** Takes the dropped field's value; an empty condition takes its path too. */
  void setValue(DocumentEventListener field) {
    assign(field, true);
  }

  /** Takes the dropped field's value as the value, or for a range as its lower or upper bound. */
  void assign(DocumentEventListener field, boolean lower) {
    // A condition without a path takes the dropped field's path. Setting the path text also stores
    // it through FieldRow's Modify listener.
    if (row.state.getPath().isBlank()) {
      row.field.path.setText(field.getPath());
    }
    // Precondition: the editor must take a value, as getEditable reports. With a NoValueEditor
    // this cast fails.
    Text text = editor instanceof RangeValueEditor range ? (lower ? range.lowerText : range.upperText()).getText()
        : ((TextFieldEditor) editor).getText();
    text.setText(text(field.getValue()));
  }

  /** A value as the value editors show it. */
  static String text(Object value) {
    // Dates show as their UTC instant in ISO-8601 form, null shows as an empty string, and
    // anything else shows as String.valueOf.
    if (value instanceof Date date) return date.toInstant().toString();
    return value == null ? "" : String.valueOf(value);
  }
}
