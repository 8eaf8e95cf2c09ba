/*
 * Edits a field value as text through a FieldHandler that parses and formats it. The constructor
 * builds the controls through the overridable createControls, then binds the handler to the text
 * field. It also adds a focus listener that restores lastValue on focus loss when auto commit is
 * off. setValue records lastValue and writes the formatted text while the handler is flagged as
 * updating; validate parses the current text.
 */
package t3.utils.docsview.editor.widget;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.BookmarkEntry;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.handler.FieldHandler;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class TextFieldEditor extends FieldEditorBase {
	
	private final FieldHandler fieldHandler;
	
	protected Text textField;
	
	protected Object lastValue;
	
	protected boolean autoCommit = true;
	
	public TextFieldEditor(Composite parent,FieldHandler handler,BookmarkEntry options) {
		super(parent,options);
		fieldHandler = handler;
		// Must run before bindText, which needs the text field that createControls creates.
		createControls();
		fieldHandler.bindText(textField);
		textField.addFocusListener(new FocusLostCommitListener(this));
		addDisposeListener(e -> {
			if (!this.isDisposed()) {
				fieldHandler.deactivate();
			}
		});
	}
	
	protected void createControls() {
		setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(0, 0).build());
		
		textField = (Text) ToolBarFactory.TEXT.create(this);

		textField.setLayoutData(GridDataBuilder.create().
								align(GridData.FILL,GridData.FILL).
								grab(true, true).
								hint(-1, SwtUtils.scale(textField.getLineHeight())).
								build());		
		
		textField.setText("");
	}
	@Override
	public void setAutoCommit(boolean autocommit) {
		this.autoCommit = autocommit;
	}
	
	@Override
	public ValidationResult validate() {
		return fieldHandler.parse(textField.getText());
	}

	@Override
	public void runDeferred(Runnable r) {
		fieldHandler.runDeferred(r);
	}
	
	@Override
	public void setValue(Object o) {
		// Null is ignored, leaving lastValue and the text unchanged.
		if (null == o) return;
		// Stored before the disposal check, so it is kept even when the text field is gone.
		this.lastValue = o;
			
		if (SwtUtils.isDisposed(textField)) {
			return;
		}
		// The handler is flagged as updating only while the text and caret are set here.
		fieldHandler.setUpdating(true);
		textField.setText(fieldHandler.format(o));

		int pos = textField.getText().length();
		// The position passed is one past the text length, e.g. 3 for the text 42.
		textField.setSelection(pos + 1);
		fieldHandler.setUpdating(false);
	}

	@Override
	public Text getText() {
		return textField;
	}

	@Override
	public boolean setFocus() {
		if (SwtUtils.isDisposed(textField)) return false;
		return textField.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!SwtUtils.isDisposed(textField)) {
			textField.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

}
