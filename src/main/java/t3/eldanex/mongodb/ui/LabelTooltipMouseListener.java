/*
 * On mouse up, opens a new tooltip shell showing the label's tooltip text, parented to the
 * SortRow's shell with the 200, 200 size arguments, and gives it focus; each release builds
 * another shell.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.GridLayouts;

class LabelTooltipMouseListener extends MouseAdapter
{
  final Label label;
  final SortRow owner;

  LabelTooltipMouseListener(SortRow owner, Label label) {
    this.owner = owner;
    this.label = label;
  }

  @Override
  public void mouseUp(MouseEvent e) {
    Shell toolTip = GridLayouts.tooltipShell(this.owner.getShell(), this.label.getToolTipText(), 200, 200, this.label);

    toolTip.setVisible(true);
    toolTip.setFocus();
  }
}
