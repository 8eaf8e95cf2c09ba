package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite class used by the notifications dialogs.
 */
public class SpacerComposite extends Composite
{
  /**
   * @param parent composite
   * @param style SWT style bits
   */
  SpacerComposite(Composite parent, int style)
  {
    // Adds nothing to Composite; only the type sets it apart.
    super(parent, style);
  }
}
