/*
 * Places two editors from the same EditorFactory, for the same type, on either side of an "and"
 * label. ValueField binds the first editor's text to the condition's value and the second's to its
 * upper value.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import dbdoc.utils.document.FieldType;
import t3.utils.docsview.editor.widget.FieldEditorBase;

/**
 * The value of a range condition: the lower and the upper bound, each in the editor of the type.
 */
class RangeValueEditor extends Composite
{
  final FieldEditorBase lowerText;
  private final FieldEditorBase upperText;

  RangeValueEditor(Composite parent, FieldType type, EditorFactory editors) {
    super(parent, SWT.NONE);

    // There are three columns: lower editor, label, upper editor. Both editors grab spare width,
    // so they share it equally while the label keeps its size.
    GridLayout layout = new GridLayout(3, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    lowerText = editors.getEditor(type, this);
    lowerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    new Label(this, SWT.NONE).setText("and");
    upperText = editors.getEditor(type, this);
    upperText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
  }

  FieldEditorBase upperText() {
    return upperText;
  }
}
