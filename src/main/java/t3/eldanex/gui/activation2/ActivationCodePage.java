/*
 * Collects an activation code and submits it through the wizard's ActivationSession. Next is
 * enabled only for non-empty text while no submission is running. onNext starts the asynchronous
 * activation and keeps the wizard on this page; its completion handler either shows the error
 * label, or sets the login page's flags, refreshes the licence and moves on by itself. Navigation
 * is tied to the login page, because Back returns to it and Next follows its result page.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.license.notice.LicenseCatalog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * Shows a dialog where the customer can type in an activation code provided by the web
 * application.
 */
public class ActivationCodePage extends WizardPageBase {

  private Composite mainPanel;
  Text activationCodeText;
  private CLabel errorLabel;

  /**
   * True from the start of onNext until the activation completes, which blocks a second submission
   * through canFlipToNextPage.
   */
  private boolean submitting = false;

  /**
   * Constructor
   * @param title the page title
   */
  public ActivationCodePage(String title) {
    super(title);
  }


  @Override
  void buildContent(Composite parent) {

    mainPanel = new WizardPanel(parent, SWT.NONE);
    mainPanel.setLayout(GridLayoutBuilder.create().margins(30, 30, 30, 0).spacing(0, 15).build());
    mainPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());

    Label titleLabel = (Label) SwtUtils.createLabel(mainPanel, false);
    titleLabel.setText("I am asked to type an activation code");
    titleLabel.setFont(getTitleFont());

    Label description = (Label) SwtUtils.createLabel(mainPanel, false);
    description.setText("To complete your activation, please type the activation code displayed" +
          " in your browser window in the box below, then click Next to continue.");

    Composite fileControls = new Composite(mainPanel, SWT.NONE);
    fileControls.setLayout(GridLayoutBuilder.create().numColumns(2).build());
    fileControls.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    activationCodeText = (Text) ToolBarFactory.TEXT.create(fileControls);
    activationCodeText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // Editing hides any earlier error and refreshes the buttons, so Next follows whether the text
    // is empty.
    activationCodeText.addModifyListener(modifyEvent -> {
      errorLabel.setVisible(false);
      this.getRegistrationWizard().getContainer().updateButtons();
    });

    ToolBar selectButtonToolbar = (ToolBar) ToolBarFactory.TOOLBAR.create(fileControls);

    ToolItem browseButton = new ToolItem(selectButtonToolbar, SWT.PUSH);
    browseButton.setImage(IconFactory.create(IconName.Paste));
    browseButton.setToolTipText("Paste");
    browseButton.addSelectionListener(new BrowseButtonListener(this));

    errorLabel = new CLabel(mainPanel, SWT.NONE);
    errorLabel.setImage(IconFactory.create(IconName.Warning));
    errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
    errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
    // Hidden until a submission fails; both the modify listener and onNext hide it again.
    errorLabel.setVisible(false);
  }

  @Override
  public void refresh() {
    mainPanel.layout(true,true);
    super.refresh();
  }

  @Override
  public boolean canFlipToNextPage() {
    // Whitespace-only text counts as non-empty here, although onNext trims it before sending.
    return !activationCodeText.getText().isEmpty() && !submitting;
  }

  @Nonnull @Override
  public WizardPageId getStep() {
    return WizardPageId.LoginPage;
  }

  @Override
  public boolean onNext() {

    // Set, and the buttons refreshed, before the request starts, so Next is disabled while it
    // runs.
    submitting = true;
    errorLabel.setVisible(false);
    this.getRegistrationWizard().getContainer().updateButtons();

    // Process the activation code
    this.getRegistrationWizard().getSession().activateWithCode(
            activationCodeText.getText().trim()
    ).whenComplete((v, e) -> {

      // The completion callback can run off the UI thread, so submitting is reset through the UI
      // queue whatever the outcome.
      SwtUtils.runAsyncOnUi(() -> {
        // Regardless of the success of the activation, the submitting field should be reverted.
        submitting = false;
        this.getRegistrationWizard().getContainer().updateButtons();
      });

      // On failure only the error label is shown and the exception is logged; the user stays on
      // this page.
      if (e != null) {
        SwtUtils.runOnUi(() -> errorLabel.setVisible(true));
        Logger.warn(e);
      }// Activation was successful
      else {
        SwtUtils.runOnUi(() -> {
          // Marks the login page as logged in and activated, the same flags that LoginPollTask
          // sets after a browser sign-in.
          this.getRegistrationWizard().loginPage.loginCompleted = true;
          this.getRegistrationWizard().loginPage.activationDone = true;

          // As after a browser sign-in (LoginPollTask): fetch the licence for the account.
          LicenseCatalog.getLicenseSource().refreshLicense();
          FeatureFlags2.onActivated();

          AppWindow.getInstance().show();

          // Advances by itself only when auto-advance is on and a next page exists; otherwise the
          // user presses Next.
          if (this.isAutoAdvance()) {
            IWizardPage page = this.getNextPage();

            if (page != null) {
              this.getContainer().showPage(page);
            }
          }
        });
      }
    });

    // Return false here since the handler above shows the next page
    // once the activation has completed.
    return false;
  }

  @Override
  public IWizardPage getPreviousPage() {
    // Back skips the default page order and always returns to the login page.
    return this.getRegistrationWizard().loginPage;
  }

  @Override
  public IWizardPage getNextPage() {
    // The result page follows the licence now in force, as after a browser sign-in.
    return this.getRegistrationWizard().loginPage.getNextPage();
  }

}
