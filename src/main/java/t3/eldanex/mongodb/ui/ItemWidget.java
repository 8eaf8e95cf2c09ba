/*
 * Paints the prompt line of a projection or sort panel and keeps its ValuePanel for the listeners.
 * It also registers a double-click handler and a drop handler on itself.
 */
package t3.eldanex.mongodb.ui;

/**
 * The last line of a projection or sort panel: fields dropped on it are added to the panel, and a
 * double-click adds an empty row to type a field into.
 */
class ItemWidget extends PaintedLabel
{
  final ValuePanel controller;

  ItemWidget(ValuePanel controller) {
    super(controller, "Drop fields here, or double-click to type one");

    this.controller = controller;
    addMouseListener(new ClearOnDoubleClickListener(this));
    QueryBuilderPanel.dropTarget(this).addDropListener(new ItemDropTargetListener(this));
  }
}
