/*
 * Keeps an ordered list of projection field paths, shows them one per line in an SWT List widget,
 * and turns them into a projection map. addField fills the Java list and the widget together, so
 * the two stay identical. That list is also what gets saved as view settings and read back by the
 * restoring constructor.
 */
package t3.eldanex.mongodb.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Projection area of the visual query builder: lists the fields dropped into it, in order, and
 * gives them as a projection document. Its saved state is a ProjectionContainer holding the field
 * paths under "fields".
 */
public class TreeItem2 extends Composite implements StatefulComponent
{
  static final String FIELDS = "fields";

  /**
   * The widget class is fully qualified because java.util.List is imported for the paths.
   */
  private final org.eclipse.swt.widgets.List fieldList;
  private final List<String> fields = new ArrayList<>();

  public TreeItem2(Composite parent) {
    super(parent, SWT.NONE);
    
    setLayout(new GridLayout(1, false));
    this.fieldList = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
    this.fieldList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }

  /**
   * Restores the projection from its saved state; the parent comes under "parent".
   */
  public TreeItem2(ProjectionContainer state, ArgumentMap config) {
    this((Composite)config.get("parent"));
    
    // A missing or non-list value restores an empty projection. Each element goes through
    // addField, so duplicates collapse to one.
    if (state.get(FIELDS) instanceof List<?> saved) {
      for (Object path : saved) {
        addField(String.valueOf(path));
      }
    }
  }

  /**
   * Adds a field path to the projection; a path already in it is not added twice.
   */
  public void addField(String path) {
    if (path == null || this.fields.contains(path)) return;
    
    this.fields.add(path);
    this.fieldList.add(path);
  }

  /**
   * The projection document: each listed field mapped to 1.
   */
  public Map<String, Object> getProjection() {
    Map<String, Object> projection = new LinkedHashMap<>();
    
    for (String path : this.fields) {
      // Example: name then age gives name: 1, age: 1 in that order, because LinkedHashMap keeps
      // insertion order.
      projection.put(path, 1);
    }
    return projection;
  }

  @Override
  public ComponentState getViewSettings() {
    ProjectionContainer state = new ProjectionContainer();
    
    // The list is copied, so fields added later do not change state that was already saved.
    state.put(FIELDS, new ArrayList<>(this.fields));
    return state;
  }
}
