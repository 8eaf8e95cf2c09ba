package t3.utils.docsview.editor.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.BookmarkEntry;
import t3.utils.docsview.editor.ValidationResult;

/**
 * <p>Base class extending {@link Composite} used to implement an editor for a single field value, giving
 * different kinds of input control a single type. Subclasses typically wrap an input field (see {@linkplain TextFieldEditor})
 * or open a value dialog with an associated {@link t3.common.history.HistoryPicker} from a picker button
 * (see {@link DialogFieldEditor} and {@link PickerFieldEditor}).
 * 
 *
 */

public abstract class FieldEditorBase extends Composite {
	protected BookmarkEntry options;
	
	public FieldEditorBase(Composite parent,BookmarkEntry options) {
		super(parent,SWT.NONE);
		this.options = options;
	}
	
	public abstract ValidationResult validate();
	
	public abstract void setValue(Object o);
	
	public abstract Text getText();
	
	/**
	 * <p>Sets whether the editor should commit the new value as it is being edited. <b>This method need only be
	 * implemented by subclasses that wrap an input widget for which auto commit is meaningful.</b>
	 * @param autocommit {@code true} if the editor should commit as input is received.
	 */
	public void setAutoCommit(boolean autocommit) {
		
	}
	
	/**
	 * No-op by default; only editors backed by a FieldHandler defer work.
	 */
	public void runDeferred(Runnable r) {
		
	}
	
	/**
	 * Skipped after disposal because setFocus on a disposed widget throws.
	 */
	public void restoreFocus() {
		if (!isDisposed()) {
			setFocus();
		}
	}
}
