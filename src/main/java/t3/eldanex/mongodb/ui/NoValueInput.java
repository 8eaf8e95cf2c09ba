/*
 * Component state of type "NoValueInput" that reports a value count of 1 and builds a
 * NoValueEditor for itself. createState delegates to createEditor, so both return an editor bound
 * to this state and the given ArgumentMap.
 */
package t3.eldanex.mongodb.ui;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class NoValueInput extends ComponentState
{
  public NoValueInput() {
  }

  public NoValueInput(Map connectParams) {
    super(connectParams);
  }

  @Override
  public int getValueCount() {
    return 1;
  }

  @Override
  public String getType() {
    return "NoValueInput";
  }
  
  public NoValueEditor createEditor(ArgumentMap config) {
    return new NoValueEditor(this, config);
  }
  
  @Override
  public StatefulComponent createState(ArgumentMap config) {
    return this.createEditor(config);
  }  
}
