/*
 * Draws connector lines on the connector canvas between matching rows of the source and target
 * trees. It handles each source item whose node has a counterpart shown in the target tree and
 * whose key is not in the common rule. For each one it colours both items black and draws a line
 * between their vertical midpoints. Coordinates are converted from each tree through display space
 * into the canvas.
 */
package app.sync.ui;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.TreeItemUtils;
import dbdoc.utils.document.DocumentEventListener;
import t3.utils.gui.theming.ThemeState;

class SyncLinePainter implements PaintListener
{
  final SyncViewContainer owner;


  SyncLinePainter(SyncViewContainer owner)
  {
    this.owner = owner;
  }

  @Override
  public void paintControl(PaintEvent event)
  {
    int sourceHeight = owner.sourceView.getTreeView().getTree().getItemHeight();
    int targetHeight = owner.targetView.getTreeView().getTree().getItemHeight();
    // When the row heights differ, both tree parents are laid out again, including all
    // descendants, before any line is drawn.
    if (sourceHeight != targetHeight)
    {
      owner.sourceView.getTreeView().getParent().layout(true, true);
      owner.targetView.getTreeView().getParent().layout(true, true);
    }

    // source tree items and a map of target nodes to their tree items
    Iterable<TreeItem> items1 = TreeItemUtils.toList(owner.sourceView.getTreeView().getTree().getItems());
    // The map lets each source node's counterpart be found in the target tree; counterparts with
    // no target item are skipped.
    Map<DocumentEventListener, TreeItem> targetItemMap = TreeItemUtils.toMap(owner.targetView.getTreeView().getTree().getItems());

    for (final TreeItem item1 : items1)
    {

      DocumentEventListener node1 = (DocumentEventListener) item1.getData();
      DocumentEventListener node2 = node1.counterpart();
      if (node2 == null)
        continue;
      TreeItem item2 = targetItemMap.get(node2);

      if (item2 != null)
      {
        // Fields in the source view's common rule get no line and keep their colours.
        if (owner.sourceView.commonRule.contains(node1.key()))
          continue;

        item1.setForeground(owner.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        item2.setForeground(owner.getDisplay().getSystemColor(SWT.COLOR_BLACK));

        // control-relative positions
        Rectangle area1 = item1.getBounds();
        Rectangle area2 = item2.getBounds();

        // display-relative bounds of tree controls
        Rectangle treeBounds1 = owner.sourceView.getBounds();
        Rectangle treeBounds2 = owner.targetView.getBounds();
        // The source point starts 2 pixels left of the view, so after the view's width is added
        // below the line begins just inside its right edge.
        Point disp1 = owner.toDisplay(treeBounds1.x - 2, treeBounds1.y);
        Point disp2 = owner.toDisplay(treeBounds2.x, treeBounds2.y);

        // vertical midpoints of the tree items
        int pos1 = area1.y + (area1.height / 2);
        // Midpoint example: a row at y 40 with height 20 gives 50.
        int pos2 = area2.y + (area2.height / 2);

        // full widget control position of tree corners - gives display pos
        Point pt1 = owner.sourceView.getTreeView().getTree().toDisplay(0, pos1);
        Point pt2 = owner.targetView.getTreeView().getTree().toDisplay(0, pos2);

        // sync canvas control pos
        Point conn1 = owner.connectorCanvas.toControl(disp1.x + treeBounds1.width, pt1.y);
        // The target end uses the target view's left edge, so each line spans the gap between the
        // two views.
        Point conn2 = owner.connectorCanvas.toControl(disp2.x, pt2.y);

        event.gc.setAntialias(SWT.ON);

        // The dark theme draws a single 5 pixel line in the node's sync colour. Otherwise a 5
        // pixel grey line is drawn first with a 3 pixel sync colour line over it, leaving a 1
        // pixel grey edge on each side.
        if (ThemeState.current.isDark())
        {
          Color saveRgb = node1.style().getSyncColour();
          event.gc.setForeground(saveRgb);
          event.gc.setLineWidth(5);
          event.gc.drawLine(conn1.x, conn1.y, conn2.x, conn2.y);

        }
        else
        {
          event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
          event.gc.setLineWidth(5);
          event.gc.drawLine(conn1.x, conn1.y, conn2.x, conn2.y);


          Color saveRgb = node1.style().getSyncColour();
          event.gc.setForeground(saveRgb);
          event.gc.setLineWidth(3);
          event.gc.drawLine(conn1.x, conn1.y, conn2.x, conn2.y);
        }
      }
    }
  }

}
