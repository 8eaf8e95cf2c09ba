package t3.eldanex.gui.chatGPT.aihelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import t3.compare.settings.ComparePanel;
import t3.eldanex.gui.chatGPT.model.FieldFilterTable;
import t3.eldanex.gui.chatGPT.model.FieldMapping;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.ToolBarFactory;

/**
 * Compare panel whose field state is synchronized with a field filter table.
 */
public class FieldComparePanel extends ComparePanel {

  private final FieldFilterTable settings;

  /**
   * Creates a new compare panel with a reference to settings.
   *
   * @param parent the parent composite
   * @param reference the settings object
   */
  public FieldComparePanel(final Composite parent, FieldFilterTable reference) {
    super(parent, reference.getCompareInput());
    this.settings = reference;
    // The filter is applied only when the superclass was given a compare input; the field state is
    // always synced after that.
    if (compareInput != null) {
      applyFilter(reference.getFieldNames(false));
    }
    updateFieldState();
  }

  /**
   * Creates the panes in the given composite.
   *
   * @param composite the composite
   */
  @Override
  public void createPanes(Composite composite) {
    super.createPanes(composite);
  }

  /**
   * No-op method as we don't want footer buttons.
   *
   * @param composite the composite
   */
  @Override
  public void createFooterButtons(Composite composite) {
    // No-op as we don't want footer buttons
  }

  /**
   * Marks the items whose field names are in the collection as not hidden.
   *
   * @param filter the collection of field names to show
   */
  public void applyFilter(Collection filter) {
    if (null == filter) {
      return;
    }

    // This only shows matching items; items that are not listed keep their current hidden flag.
    fieldItems.stream()
        .filter(
            item -> {
              return filter.contains(item.getFieldName());
            })
        .forEach(
            item -> {
              item.setHidden(false);
            });
    refresh();
  }

  @Override
  public void createToolbar(Composite composite) {
    Composite buttonComposite = createButtonComposite(composite);
    ToolBar dbs = (ToolBar) ToolBarFactory.INSTANCE.create(buttonComposite);
    dbs.setLayoutData(GridDataBuilder.fillDefaults().create());
    populateToolBar(dbs);
  }

  /**
   * Overridden so that both toolbar buttons are always enabled.
   */
  @Override
  public void updateButtonStates() {
    primaryButton.setEnabled(true);
    secondaryButton.setEnabled(true);
  }

  /**
   * Override to correct the field state.
   */
  @Override
  public void updateFieldState() {
    // Copies the panel's current selection back into the table's mappings; a mapping whose field
    // is not selected is cleared.
    super.updateFieldState();
    Set keys = new HashSet(getSelectedFieldNames());
    for (FieldMapping item : settings.getFieldMappings()) {
      item.setSelected(keys.contains(item.getFieldName()));
    }
  }
}
