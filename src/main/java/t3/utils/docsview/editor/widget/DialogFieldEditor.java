/*
 * Edits a field value through a read-only text box and a '...' button that opens a value dialog
 * for the field type. The value lives in a private field, not in the text: setValue stores it,
 * shows it through options.toDisplayString and notifies each registered modify listener. validate
 * returns that stored value with no error. The button's PickerSelectionListener reads the value
 * through validate, shows the dialog and writes the confirmed value back through setValue.
 */
package t3.utils.docsview.editor.widget;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.BookmarkEntry;
import t3.utils.docsview.editor.ValidationResult;
import dbdoc.utils.document.FieldType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class DialogFieldEditor extends FieldEditorBase {
	protected Text textField;
	
	protected Button pickerButton;
	
	protected final FieldType fieldType;
	
	private Object value = null;
	
	protected ArrayList changeListeners = new ArrayList();
	
	
	public DialogFieldEditor(Composite parent,FieldType fType,BookmarkEntry options) {
		super(parent,options);
		fieldType = fType;
		setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(0, 0).build());
		
		textField = (Text) ToolBarFactory.TEXT.create(this);

		textField.setLayoutData(GridDataBuilder.create().
								align(GridData.FILL,GridData.CENTER).
								grab(true, false).
								hint(-1, SwtUtils.scale(textField.getLineHeight())).
								build());		
		
		// Read-only, so the shown text is for display and is never parsed.
		textField.setEditable(false);
		textField.setText("");
		
		pickerButton = new Button(this,SWT.FLAT | SWT.CENTER);
		
		pickerButton.setLayoutData(GridDataBuilder.create().
					align(GridData.END,GridData.CENTER).
					grab(false, false).
					build());
		pickerButton.setText("...");
		
		// Fields of type NULL get a disabled picker.
		pickerButton.setEnabled(fType != FieldType.NULL);
		
		pickerButton.addSelectionListener(new PickerSelectionListener(this,fType));
	}

	@Override
	public ValidationResult validate() {
		return new ValidationResult(value,null);
	}

	@Override
	public void setValue(Object o) {
		// A null value is ignored, so the stored value stays and listeners are not notified.
		if (null == o) return;
		this.value = o;
		this.textField.setText(options.toDisplayString(value));
		
		Iterator i = changeListeners.iterator();
		while (i.hasNext()) {
			ModifyListener l = (ModifyListener)i.next(); 
			// Listeners receive a null event, so they must not read from it.
			l.modifyText(null);
		}
		
	}

	public void addModifyListener(ModifyListener l) {
		changeListeners.add(l);
	}
	
	@Override
	public Text getText() {
		return textField;
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the button because the text box cannot be edited.
		return pickerButton.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!SwtUtils.isDisposed(pickerButton)) {
			pickerButton.setEnabled(enabled);
		}
		if (!SwtUtils.isDisposed(textField)) {
			textField.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

}
