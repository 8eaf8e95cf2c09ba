/*
 * Ties together the scrolling of the source and target trees, and collects the visible comparison
 * entries into a diff result. On Linux only the first tree's vertical bar and mouse wheel are
 * hooked, copying its position to the second tree and redrawing connectors. Elsewhere each tree's
 * scroll bars and wheel realign the other tree. buildDiffResult filters the container's comparison
 * list by the visible kinds and sorts the entries into differing pairs and one-sided lists.
 */
package app.sync.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;

import t3.compare.sync.diff.DiffEntry;
import app.utils.DiffResult;
import app.utils.Platform2;
import dbdoc.utils.document.DiffKind;
import t3.utils.merge.MergeSide;
import t3.utils.merge.ValuePair;

public class ScrollSyncUtil
{
  static Listener createWheelListener(SyncViewContainer parent)
  {
    return new ScrollWheelListener(parent);
  }

  static void syncScrollBars(SyncViewContainer parent, SortOrder panel1, SortOrder panel2)
  {
    Tree tree1 = panel1.getTreeView().getTree();
    Tree tree2 = panel2.getTreeView().getTree();
    // In this branch listeners are attached to tree1 only; no listener is attached to tree2.
    if (Platform2.isLinux())
    {
      ScrollBar scrollBar1 = tree1.getVerticalBar();
      final ScrollBar scrollBar2 = tree2.getVerticalBar();
      VerticalScrollSync scrollSync = new VerticalScrollSync(scrollBar2, scrollBar1, parent);
      MouseWheelListener listener2 = e ->
      {
        if (e.getSource().equals(scrollBar2))
        {
          // come from tree2, update scroll bar1 position
          scrollBar1.setSelection(scrollBar2.getSelection());
        }
        else
        {
          // come from tree1, update scroll bar2 position
          scrollBar2.setSelection(scrollBar1.getSelection());
        }
        // Connectors are redrawn after the bars are matched, so the lines follow the new row
        // positions.
        parent.refreshConnectors();
      };

      scrollBar1.addSelectionListener(scrollSync);
      tree1.addMouseWheelListener(listener2);
    }
    else
    {
      final ScrollBar scrollBar1 = tree1.getVerticalBar();
      final ScrollBar hScrollBar1 = tree1.getHorizontalBar();
      ScrollSyncListener scrollListener = new ScrollSyncListener(parent, tree1, tree2);
      scrollBar1.addSelectionListener(scrollListener);
      hScrollBar1.addSelectionListener(scrollListener);

      // Each tree aligns the other on wheel events, in addition to the scroll bar listeners.
      tree1.addMouseWheelListener((event) ->

      parent.alignTreeScroll(tree1, tree2));

      final ScrollBar scrollBar2 = tree2.getVerticalBar();
      final ScrollBar hScrollBar2 = tree2.getHorizontalBar();
      ReverseScrollSync listener2 = new ReverseScrollSync(parent, tree2, tree1);
      hScrollBar2.addSelectionListener(listener2);
      scrollBar2.addSelectionListener(listener2);

      tree2.addMouseWheelListener((event) ->

      parent.alignTreeScroll(tree2, tree1));

    }
  }

  /**
   * Entries whose kind is not in visiblePanels are skipped, and differing entries become source
   * and target value pairs. Kinds other than differing, source only and target only are dropped.
   * The selected side decides which list gets each one-sided value.
   */
  static DiffResult buildDiffResult(SyncViewContainer parent, MergeSide selSide, Set visiblePanels)
  {
    List<ValuePair> diffValuesList = new ArrayList<ValuePair>();
    List leftOnlyList = new ArrayList();
    List rightOnlyList = new ArrayList();

    List<DiffEntry> syncArray = parent.comparisonList;
    for (DiffEntry entry : syncArray)
    {
      DiffKind kind = entry.getKind();
      if (!visiblePanels.contains(kind))
      {
        continue;
      }

      switch (kind)
      {
      case DIFFERING:
        diffValuesList.add(new ValuePair(entry.getSourceValue(), entry.getTargetValue()));
        break;

      case SOURCE_ONLY:
        addSourceSideItem(entry, selSide, leftOnlyList, rightOnlyList);
        break;

      case TARGET_ONLY:
        addTargetSideItem(entry, selSide, leftOnlyList, rightOnlyList);
        break;

      default:
        break;
      }
    }

    return new DiffResult(diffValuesList, leftOnlyList, rightOnlyList);
  }

  /**
   * With SOURCE selected, a source-only value goes to the left list; otherwise it goes to the
   * right, so selecting TARGET puts it on the right.
   */
  private static void addSourceSideItem(DiffEntry entry, MergeSide selSide, List leftOnlyList,
      List rightOnlyList)
  {
    if (selSide == MergeSide.SOURCE)
    {
      leftOnlyList.add(entry.getSourceValue());
    }
    else
    {
      rightOnlyList.add(entry.getSourceValue());
    }
  }

  /**
   * The mirror of addSourceSideItem: with SOURCE selected, a target-only value goes to the right
   * list; otherwise it goes to the left.
   */
  private static void addTargetSideItem(DiffEntry entry, MergeSide selSide, List leftOnlyList,
      List rightOnlyList)
  {
    if (selSide == MergeSide.SOURCE)
    {
      rightOnlyList.add(entry.getTargetValue());
    }
    else
    {
      leftOnlyList.add(entry.getTargetValue());
    }
  }
}
