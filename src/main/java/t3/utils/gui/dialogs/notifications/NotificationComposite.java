/*
 * Plain Composite subclass that only this package can construct.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

public class NotificationComposite extends Composite {

  NotificationComposite(Composite parent, int style) {
    super(parent, style);
  }

}
