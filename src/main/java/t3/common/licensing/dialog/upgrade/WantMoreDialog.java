/*
 * A JFace dialog whose text is built from the current edition and the feature list when the dialog
 * area is created. For each edition in enum order, it gathers the features whose minimum enabling
 * edition is that edition and that are not available now. It then adds one wrapped label for each
 * edition that has any. The shop button is the default: it opens the purchase page and closes with
 * OK.
 */
package t3.common.licensing.dialog.upgrade;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Edition;
import app.utils.ExternalLinks;
import app.utils.Feature;
import app.utils.FeatureFlags2;

/**
 * The "Want more?" dialog of the free edition's toolbar: lists the tools each paid edition adds
 * and offers to open the shop page. It only informs; it changes no licence state.
 */
public class WantMoreDialog extends Dialog {

	/**
	 * CLIENT_ID + 1 keeps this id apart from JFace's standard button ids, so buttonPressed can
	 * tell the shop button from Close.
	 */
	private static final int SHOP_ID = IDialogConstants.CLIENT_ID + 1;

	public WantMoreDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Want more?");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Label intro = new Label(area, SWT.WRAP);
		intro.setText("You are using " + FeatureFlags2.getProductName() + " "
				+ FeatureFlags2.getEdition().displayString()
				+ ". These tools come with the other editions:");
		intro.setLayoutData(widthHint());
		for (Edition edition : Edition.values()) {
			StringBuilder tools = new StringBuilder();
			for (Feature feature : Feature.values()) {
				// Features the user already has are left out, so an edition that adds nothing new
				// gets no line at all.
				if (feature.minimumEnablingEdition() == edition && !FeatureFlags2.isAvailable(feature)) {
					if (tools.length() > 0) {
						tools.append(", ");
					}
					tools.append(readable(feature));
				}
			}
			if (tools.length() > 0) {
				Label label = new Label(area, SWT.WRAP);
				label.setText(edition.displayString() + ": " + tools);
				label.setLayoutData(widthHint());
			}
		}
		return area;
	}

	private static String readable(Feature feature) {
		// Locale.ROOT keeps lowercasing the same in every locale. For example, a constant
		// SOME_TOOL becomes "some tool" and then "Some tool" after the first letter is raised.
		String name = feature.name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	private static GridData widthHint() {
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		// A fixed width hint makes the wrapped labels break at 480 pixels instead of stretching
		// the dialog to the full text length.
		data.widthHint = 480;
		return data;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, SHOP_ID, "See editions", true);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == SHOP_ID) {
			Program.launch(ExternalLinks.PURCHASE_URL);
			// okPressed closes the dialog with return code OK once the page has been launched.
			okPressed();
		} else {
			// Any other button, here only Close, ends the dialog through close() without setting
			// OK.
			close();
		}
	}
}
