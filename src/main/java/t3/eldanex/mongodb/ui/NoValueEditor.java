/*
 * Gives condition rows an empty value editor that can also be saved and restored as a
 * StatefulComponent. Its view settings are a fresh NoValueInput, and it is rebuilt from one
 * together with an ArgumentMap.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Value editor for conditions that take no value (e.g. a field that must exist): an empty area in
 * the condition row; its saved state is a NoValueInput.
 */
public class NoValueEditor extends Composite implements StatefulComponent
{
  public NoValueEditor(Composite parent) {
    super(parent, SWT.NONE);
    
    GridLayout layout = new GridLayout(1, false);
    // Zero margins mean the empty editor adds no space of its own to the row.
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
  }

  /**
   * Restores the editor from its saved state; the parent comes under "parent".
   */
  public NoValueEditor(NoValueInput state, ArgumentMap config) {
    this((Composite)config.get("parent"));
  }

  /**
   * The editor holds no value, so there is never one to give.
   */
  public Object getValue() {
    return null;
  }

  @Override
  public ComponentState getViewSettings() {
    return new NoValueInput();
  }
}
