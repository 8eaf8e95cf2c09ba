/*
 * Read-only dialog that shows a wrapped preface label above a scrollable, wrapped, non-editable
 * box holding the prompt text, with a single Close button. createDialogArea sets the title and
 * builds the widgets inside the area from the base dialog, and createButtonsForButtonBar adds the
 * Close button under OK_ID as the default button.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.chatGPT.ChatColors;
import app.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Dialog to review the prompt data.
 */
public class PromptReviewDialog extends BaseDialog {

  private final String text;
  private final String promptText;

  private Button closeButton;

  /**
   * @param shell the parent shell
   * @param prefaceText the text shown above the prompt data
   * @param promptText the prompt data to review
   */
  public PromptReviewDialog(
      Shell shell,
      String prefaceText,
      String promptText
  ) {
    super(shell);

    text = prefaceText;
    this.promptText = promptText;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    getShell().setText("Review prompt data");
    Composite area = (Composite) super.createDialogArea(parent);
    // The 500 width hint sets the dialog's preferred width; the label's 350 hint and the group's
    // 400 by 200 hint size the contents inside it.
    area.setLayoutData(
        GridDataBuilder.fillDefaults()
            .grab(true, true)
            .hint(500, SWT.DEFAULT)
            .create()
    );

    // SWT.WRAP together with a width hint lets a long preface wrap onto several lines instead of
    // widening the dialog.
    Label topText = new Label(area, SWT.WRAP);
    topText.setLayoutData(
        GridDataBuilder.fillDefaults()
            .indent(4, 4)
            .hint(350, SWT.DEFAULT)
            .grab(true, false)
            .create()
    );
    topText.setText(text);

    Composite textArea = new Group(area, SWT.NONE);
    textArea.setLayout(
        GridLayoutBuilder.fillDefaults()
            .create()
    );
    textArea.setLayoutData(
        GridDataBuilder.fillDefaults()
            .hint(400, 200)
            .grab(true, true)
            .create()
    );

    Text promptTextBox = new Text(textArea, SWT.WRAP | SWT.V_SCROLL);
    promptTextBox.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

    promptTextBox.setEditable(false);
    promptTextBox.setBackground(ChatColors.TEXT_BACKGROUND);
    // Only the displayed copy is trimmed of leading and trailing whitespace; the promptText field
    // keeps the text as given, and a null promptText throws here.
    promptTextBox.setText(promptText.trim());

    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    layoutButtonBar((Composite) parent);
    closeButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
  }
}
