/*
 * Bundles an OpenItemTabs owner with a DocWriter, a ViewTabFolder and a Task, all final and set
 * once by the constructor.
 */
package app.eldanex.gui;

import app.task.Task;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.swt.tabs.DocWriter;

class ToolbarHolder {

  final DocWriter source;
  final ViewTabFolder traverser;
  final Task task;
  final OpenItemTabs owner;

  public ToolbarHolder(OpenItemTabs owner, DocWriter proxyControl, ViewTabFolder traverserControl, Task schemaProvider) {
    this.owner = owner;
    this.source = proxyControl;
    this.traverser = traverserControl;
    this.task = schemaProvider;
  }
}
