package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite class specifying the main panel of notifications dialogs.
 */
public class PanelComposite extends Composite
{
  /**
   * @param parent composite
   * @param style SWT style bits
   */
  PanelComposite(Composite parent, int style)
  {
    // Adds nothing to Composite; only the type sets it apart.
    super(parent, style);
  }
}
