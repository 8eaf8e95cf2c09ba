/*
 * An SWT Composite subclass that adds no behaviour; its package-private constructor lets only this
 * package create one.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite type of the whole content area of a notification dialog, kept distinct so the parts
 * of a notification can be told apart.
 */
public class DialogComposite extends Composite {

  DialogComposite(Composite parent, int style) {
    super(parent, style);
  }

}
