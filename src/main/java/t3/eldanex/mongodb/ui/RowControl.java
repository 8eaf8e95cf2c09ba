/*
 * Shows and edits one FieldViewState path in a projection or sort panel. Each edit writes the
 * trimmed path into the state and tells the ValuePanel, and the remove button asks the panel to
 * remove this row. SortRow extends it with a direction.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.mongodb.querybuilder.ui.state.FieldViewState;

/**
 * A row of a projection or sort panel: the field path, typed or dropped, and a button removing the
 * row.
 */
class RowControl extends Composite
{
  final FieldViewState state;
  final Text path;

  RowControl(ValuePanel view, Composite parent, FieldViewState state) {
    super(parent, SWT.NONE);

    this.state = state;
    setLayout(new RowLayout(SWT.HORIZONTAL));
    setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    Button remove = new Button(this, SWT.PUSH);
    remove.setText("x");
    remove.setToolTipText("Remove the field");
    remove.addListener(SWT.Selection, e -> view.remove(this));
    path = new Text(this, SWT.BORDER);
    // The text is set before the Modify listener exists, so the initial text is not written back.
    path.setText(state.getPath());
    path.setMessage("field");
    path.addListener(SWT.Modify, e -> {
      state.setPath(path.getText().trim());
      view.changed();
    });
  }
}
