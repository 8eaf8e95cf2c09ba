/*
 * Activates the field handler when its control gains focus, only while that control is still
 * alive, and deactivates the handler on focus loss.
 */
package t3.utils.docsview.editor.handler;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.swt.SwtUtils;

class FocusActivationListener extends FocusAdapter {
	final FieldHandler editor;
	
	FocusActivationListener(FieldHandler handler) {
		editor = handler;
	}	
	
    @Override
	public void focusGained(FocusEvent event) {
		SwtUtils.runIfAlive(editor.control, () -> editor.activate());
	}
	
	@Override
	public void focusLost(FocusEvent event) {
		editor.deactivate();
	}
    

}
