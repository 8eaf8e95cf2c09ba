/*
 * Composite subclass whose constructor is reachable only from this package.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

public class WrapperComposite extends Composite {

  WrapperComposite(Composite parent, int style) {
    super(parent, style);
  }

}
