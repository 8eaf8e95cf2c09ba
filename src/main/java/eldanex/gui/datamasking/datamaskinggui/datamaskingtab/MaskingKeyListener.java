/*
 * Return or keypad Enter on a single selected rule first shows that rule in the editor, then moves
 * the focus there, so the control receiving the focus already holds the rule. Groups and multiple
 * selections are ignored.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Enter on a rule of the tree moves the focus to the editor of its technique. */
class MaskingKeyListener extends KeyAdapter {

	private final MaskingTreeView view;

	MaskingKeyListener(MaskingTreeView view) {
		this.view = view;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		MaskingElement element = view.getSingleSelectedElement();
		if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && element != null && element.isRule()) {
			view.getEditor().edit(element);
			view.getEditor().focus();
		}
	}
}
