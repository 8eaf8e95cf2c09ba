/*
 * Component state of type "ProjectionContainer" with a value count of 1, whose editor is a
 * TreeItem2 built from this state and an ArgumentMap; createState delegates to createEditor, so
 * overriding createEditor also changes what createState returns.
 */
package t3.eldanex.mongodb.ui;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class ProjectionContainer extends ComponentState
{
  public ProjectionContainer() {
  }

  public ProjectionContainer(Map connectParams) {
    super(connectParams);
  }

  @Override
  public int getValueCount() {
    return 1;
  }

  @Override
  public String getType() {
    return "ProjectionContainer";
  }
  
  public TreeItem2 createEditor(ArgumentMap config) {
    return new TreeItem2(this, config);
  }
  
  @Override
  public StatefulComponent createState(ArgumentMap config) {
    return this.createEditor(config);
  }
  
}
