package app.eldanex.gui;

import app.task.Task;
import t3.utils.swt.widgets.ConnectionSelection;
import t3.utils.swt.widgets.DocWriter;

/**
 * Holds the controls of one open item tab; all references are fixed when it is constructed.
 */
class ToolbarHolder {

  final DocWriter source;
  final ConnectionSelection traverser;
  final Task schemaRef;
  final OpenItemTabs owner;

  public ToolbarHolder(OpenItemTabs owner, DocWriter proxyControl, ConnectionSelection traverserControl, Task schemaProvider) {
    this.owner = owner;
    this.source = proxyControl;
    this.traverser = traverserControl;
    this.schemaRef = schemaProvider;
  }
}
