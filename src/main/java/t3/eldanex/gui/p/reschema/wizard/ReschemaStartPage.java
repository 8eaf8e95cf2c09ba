/*
 * Builds the first page of the reschema wizards: a header and one radio button per mode, whose
 * texts name the source and, when the model has one, the target collection. Picking a button
 * stores its mode in the shared model, which the later pages read to decide their order. It then
 * asks the wizard container to refresh its buttons.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.wizard.TableView;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * First page of the change-source and merge wizards: the user picks the mode, which decides the
 * pages that follow.
 */
public class ReschemaStartPage extends TableView {

	private final ReschemaModel model;

	public ReschemaStartPage(ReschemaModel model) {
		super("startPage");
		this.setTitle("Change or merge source");
		this.setDescription("Choose what to do with the documents of " + model.getTitle());
		this.model = model;
	}

	@Override
	protected void createPage(Composite container) {
		container.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
		this.createHeader(container, this.getTitle(), this.getDescription());

		Composite body = new Composite(container, SWT.NONE);
		body.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).build());
		body.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		// A null target title means no target was given, so the texts fall back to the generic
		// wording.
		String target = this.model.getTargetTitle();
		this.createMode(body, ReschemaMode.CHANGE_SOURCE, target == null
			? "Change the source to another collection"
			: "Read the documents of " + target + " from " + this.model.getTitle() + " instead");
		this.createMode(body, ReschemaMode.MERGE, target == null
			? "Choose the fields taken from " + this.model.getTitle()
			: "Merge the documents of " + this.model.getTitle() + " into those of " + target);
	}

	private void createMode(Composite parent, ReschemaMode mode, String text) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		// The initial selection mirrors the model, so reopening the page shows the mode picked
		// before.
		button.setSelection(this.model.getMode() == mode);
		button.addListener(SWT.Selection, e -> {
			// SWT fires Selection both on the radio turned off and on the one turned on, so only
			// the newly selected button writes its mode. updateButtons then lets Next and Finish
			// follow the new page order.
			if (button.getSelection()) {
				this.model.setMode(mode);
				this.getWizard().getContainer().updateButtons();
			}
		});
	}
}
