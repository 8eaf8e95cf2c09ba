/*
 * Extends the standard message dialog with a custom area below the message that holds a clickable
 * link. The URL is both the link target and its visible text, and clicks go to LinkClickListener.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class LinkMessageDialog extends MessageDialog {
  final String url;
  final AppWindow owner;

  LinkMessageDialog(
      AppWindow appWindow,
      Shell shell,
      String dialogTitle,
      Image dialogTitleImage,
      String dialogMessage,
      int dialogImageType,
      String[] dialogButtonLabels,
      int defaultIndex,
      String url) {
    super(shell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
    owner = appWindow;
    this.url = url;
  }

  @Override
  protected Control createCustomArea(Composite parent) {
    Composite c = new Composite(parent, SWT.NONE);
    c.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
    c.setLayout(GridLayoutBuilder.swtDefaults().create());
    Link l = new Link(c, SWT.NONE);
    // The same url fills the href and the anchor text, so the visible text always equals the
    // target.
    l.setText("<a href=\"" + url + "\">" + url + "</a>");
    l.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
    l.addSelectionListener(new LinkClickListener(this));
    return c;
  }
}
