/*
 * Adds a '...' button to the text editor so a value can be typed or picked from a value dialog.
 * The TextFieldEditor constructor calls the overridden createControls, which lays out the text and
 * button in two columns. Right after that call it binds the field handler and the focus listener
 * to textField. Clicks go to PickerButtonListener, which reads fieldType at click time.
 */
package t3.utils.docsview.editor.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.BookmarkEntry;
import t3.utils.docsview.editor.handler.FieldHandler;
import dbdoc.utils.document.FieldType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class PickerFieldEditor extends TextFieldEditor {
	
	protected Button pickerButton;
	
	protected final FieldType fieldType;
	

	public PickerFieldEditor(Composite parent,FieldHandler handler,FieldType fType,BookmarkEntry options) {
		super(parent,handler,options);
		fieldType = fType;
	}

	
	@Override
	protected void createControls() {
		// Two columns: the text field takes the spare width and the button keeps its natural size
		// at the end.
		setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(0, 0).build());
		
		// textField must be assigned here because the superclass constructor binds the handler and
		// focus listener to it right after this method returns.
		textField = (Text) ToolBarFactory.TEXT.create(this);

		textField.setLayoutData(GridDataBuilder.create().
								align(GridData.FILL,GridData.CENTER).
								grab(true, true).
								hint(-1, SwtUtils.scale(textField.getLineHeight())).
								build());		
		
		textField.setText("");
		
		pickerButton = new Button(this,SWT.FLAT | SWT.CENTER);
		
		pickerButton.setLayoutData(GridDataBuilder.create().
					align(GridData.END,GridData.CENTER).
					grab(false, false).
					build());
		pickerButton.setText("...");
		
		pickerButton.setEnabled(fieldType != FieldType.NULL);
	
		pickerButton.addSelectionListener(new PickerButtonListener(this));
	}

	/**
	 * Handles the button here; the superclass enables or disables the text field and the
	 * composite.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (!SwtUtils.isDisposed(pickerButton)) {
			pickerButton.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

}
