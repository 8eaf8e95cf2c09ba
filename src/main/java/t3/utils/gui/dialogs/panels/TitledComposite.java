/*
 * Panel holding a single label in the dialog title font that spans the available width without
 * growing vertically; setText replaces the title afterwards.
 */
package t3.utils.gui.dialogs.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;

public class TitledComposite extends Composite {

  private final Label titleLabel;

  public TitledComposite(Composite parent, String title) {
    super(parent, SWT.NONE);

    setLayout(GridLayoutBuilder.create()
        .margins(0, 0, 0, 15)
        .build());

    setLayoutData(GridDataBuilder.create()
        .grab(true, false)
        .build());

    this.titleLabel = new Label(this, SWT.NONE);

    // FontFactory supplies the font for the current display, keyed by the dialog title font name.
    titleLabel.setFont(FontFactory.getFont(
        FontNames.IN_APP_REGISTRATION_DIALOG_TITLE_FONT,
        SwtUtils.getDisplay()));

    titleLabel.setText(title);
  }

  public void setText(String title) {
    titleLabel.setText(title);
  }
}
