/*
 * Paints a panel title and makes it a drop target whose listener receives both the title and its
 * ValuePanel.
 */
package t3.eldanex.mongodb.ui;

/**
 * The title of a projection or sort panel; fields dropped on it are added to the panel.
 */
class BookmarkSentinel extends PaintedLabel
{
  BookmarkSentinel(ValuePanel view, String title) {
    super(view, title);

    QueryBuilderPanel.dropTarget(this).addDropListener(new ValueDropTargetListener(this, view));
  }
}
