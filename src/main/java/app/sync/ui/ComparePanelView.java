/*
 * Compare view that keeps the field rules, display mode and projection for a diff, and pushes each
 * rule or mode change down to its left, right and bottom sub panels. Each setter stores its own
 * value first, then forwards the argument to every sub panel that is not null, so panels not yet
 * created are skipped. The projection setter parses the text to work out whether the id field is
 * projected out.
 */
package app.sync.ui;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.compare.FieldList;
import app.compare.FieldSelectionMode;
import app.utils.BookmarkEntry;
import t3.utils.data.grammar.parser.DocumentParser;
import dbdoc.utils.document.DocumentEventListener;
import t3.utils.text.ParseFailure;

public class ComparePanelView extends SortOrder
{
  protected LeftSubPanel leftView = null;
  protected RightSubPanel rightView = null;
  protected ReferenceSubPanel bottomView = null;

  protected FieldList sourceRule = null;
  protected FieldList targetRule = null;
  protected FieldList commonRule = null;
  protected FieldSelectionMode displayMode = FieldSelectionMode.ALL_FIELDS;
  protected String projectionText = "{}";
  protected boolean idProjected = false;

  public ComparePanelView(Composite parent, ViewConfig viewConfig, ModelOwner parentView, BookmarkEntry context)
  {
    super(parent, viewConfig, parentView, context);
  }

  @Override
  protected DocumentPanel createPanel(Composite parent, boolean find, boolean virtual, boolean statusBar)
  {
    // Builds the diff composite from the inherited context and the left and right connections, and
    // keeps it in viewPanel as well as returning it.
    viewPanel = new DiffViewComposite(this, parent, context, leftConnection, rightConnection, find, virtual, statusBar);
    return viewPanel;
  }

  public void setSourceRule(FieldList rule)
  {
    // The stored rule is a new FieldList built from the argument, while the sub panels receive the
    // argument itself.
    this.sourceRule = new FieldList(rule);

    if (leftView != null)
    {
      leftView.setSourceRule(rule);
    }
    if (rightView != null)
    {
      rightView.setSourceRule(rule);
    }
    if (bottomView != null)
    {
      bottomView.setSourceRule(rule);
    }
  }

  public void setTargetRule(FieldList rule)
  {
    this.targetRule = new FieldList(rule);

    if (leftView != null)
    {
      leftView.setTargetRule(rule);
    }
    if (rightView != null)
    {
      rightView.setTargetRule(rule);
    }
    if (bottomView != null)
    {
      bottomView.setTargetRule(rule);
    }
  }

  public void setCommonRule(FieldList rule)
  {
    this.commonRule = new FieldList(rule);

    if (leftView != null)
    {
      leftView.setCommonRule(rule);
    }
    if (rightView != null)
    {
      rightView.setCommonRule(rule);
    }
    if (bottomView != null)
    {
      bottomView.setCommonRule(rule);
    }
  }

  public void setDisplayMode(FieldSelectionMode displayMode)
  {
    this.displayMode = displayMode;

    if (leftView != null)
    {
      leftView.setDisplayMode(displayMode);
    }
    if (rightView != null)
    {
      rightView.setDisplayMode(displayMode);
    }
    if (bottomView != null)
    {
      bottomView.setDisplayMode(displayMode);
    }
  }

  public void setProjection(String projection)
  {
    this.projectionText = projection;
    // Reset before parsing, so text that fails to parse or has no _id field leaves the flag false.
    idProjected = false;
    final DocumentParser parser = new DocumentParser();
    try
    {
      DocumentEventListener item = parser.parse(projection, false).getField("_id");
      if (null != item)
      {
        // equals is type-sensitive, so both an Integer 0 and a Double 0.0 are checked; a parsed
        // value of 0.0 sets the flag, while 1 leaves it false.
        Object value = item.getValue();
        // an _id projected with 0 excludes the id field
        idProjected = (value.equals(0) || value.equals(0d));
      }
    }
    catch (final ParseFailure e)
    {
      // A parse failure is only logged; projectionText still holds the new text.
      Logger.warn(e, "Failed to set projection from text: " + projection);
    }
  }

  public boolean isIdProjected()
  {
    return this.idProjected;
  }
}
