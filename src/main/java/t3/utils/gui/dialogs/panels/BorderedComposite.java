/*
 * Two-column panel whose first cell holds the given icon in its own composite, leaving the next
 * cell for content added by callers. Two paint listeners draw a themed border, with optional
 * rounded corners, and on each paint reapply the themed content background to this panel and its
 * descendants.
 */
package t3.utils.gui.dialogs.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.theming.Theme;

public class BorderedComposite extends Composite {

  public BorderedComposite(Composite parent, Image icon) {
    // Rounded corners are the default.
    this(parent, icon, true);
  }

  public BorderedComposite(Composite parent, Image icon, boolean roundedCorners) {
    super(parent, SWT.NONE);

    setLayout(GridLayoutBuilder.create()
        .margins(25, 25, 40, 25)
        .spacing(15, 0)
        .numColumns(2)
        .build());
    setLayoutData(GridDataBuilder.create().grab(true, true).build());

    addPaintListener(event ->
        SwtUtils.drawBorder(
            event.gc,
            this,
            Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
            roundedCorners,
            true,
            true,
            true));

    // Because this runs on every paint, children added after construction also get the background.
    addPaintListener(event ->
        applyBackgroundRecursive(this));

    Composite iconContainer = new Composite(this, SWT.NONE);
    iconContainer.setLayout(GridLayoutBuilder.create().build());
    iconContainer.setLayoutData(GridDataBuilder.create().build());

    Label iconLabel = new Label(iconContainer, SWT.NONE);

    iconLabel.setImage(icon);
  }

  /**
   * Sets the theme background, white if the theme lacks it, on the composite, recurses into child
   * composites and colors Link and Label children; other controls such as buttons keep their own
   * background.
   */
  private void applyBackgroundRecursive(Composite parent) {
    Color backgroundColor = Theme.getColor(
        "registration-content-background",
        Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

    parent.setBackground(backgroundColor);

    Control[] children = parent.getChildren();

    for (Control child : children) {
      if (child instanceof Composite) {
        applyBackgroundRecursive((Composite) child);
      } else if (child instanceof Link || child instanceof Label) {
        child.setBackground(backgroundColor);
      }
    }
  }

}
