/*
 * Message dialog that can show preset text in a code editor view above its details area.
 * createDialogArea builds a two-column grid: the image and the message label share the first row,
 * then an editor spanning both columns is added only when initialText is non-null, and the
 * read-only wrapping details text comes last. populateText runs the base population first and
 * fills the editor only when both the text and the editor exist.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.code.ComposITE;
import app.utils.gui.dialogs.MessageBox;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class TextPreviewDialog extends MessageBox {
  private ComposITE textView;
  private String initialText;

  public TextPreviewDialog(Shell parent, String title, String iText, String initialText) {
    super(parent, title, iText, defaultKind());
    this.initialText = initialText;
  }

  @Override
  protected void populateText() {
    super.populateText();

    // textView is created only when initialText is non-null, so both checks keep setText from
    // being called on an editor that does not exist.
    if (initialText != null && textView != null) {
      textView.setText(initialText);
    }
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NULL);

    // Width hint of 600 sets the preferred dialog width; the height is left to the layout (a
    // zero hint would make the area zero high).
    composite.setLayoutData(
        GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(600, SWT.DEFAULT).create());
    composite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).create());

    // image
    Label imageLabel = new Label(composite, SWT.NULL);
    // image, messageLabel and detailsText are not declared in this class; they are inherited from
    // MessageBox and are assigned here so that the base class can fill them.
    imageLabel.setImage(image);
    imageLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER)
        .indent(10, 0).create());

    messageLabel = new Label(composite, SWT.NULL);
    messageLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).create());

    if (initialText != null) {
      textView = new ComposITE(composite, 2054, t3.utils.editor.EditorMode.MEGASHELL,1);
      // The editor spans both grid columns and grabs spare space, with a height hint of 150 pixels
      // and the default width.
      textView.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).hint(SWT.DEFAULT, 150).create());
    }

    detailsText = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER
        | SWT.V_SCROLL);

    // The details text spans both columns and grabs extra space in both directions, while its
    // minimum size comes from detailsMinSize().
    detailsText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).minSize(detailsMinSize()).span(2, 1).create());
    detailsText.setMargins(5, 5, 5, 5);

    return composite;
  }
}
