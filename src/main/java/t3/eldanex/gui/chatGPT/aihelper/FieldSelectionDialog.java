/*
 * A SourceFieldsDialog whose OK stays open while nothing is selected. Otherwise it hands fieldSet
 * to the owning AiHelpComposite, registers each source field by key in promptDataByKey and
 * refreshes the owner's UI.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.chatGPT.model.PromptData;
import app.utils.gui.dialogs.MessageBoxes;

class FieldSelectionDialog extends SourceFieldsDialog {
	final PromptData fieldSet;
	final AiHelpComposite owner;

	FieldSelectionDialog(AiHelpComposite aiHelpComposite, Shell shell, PromptData p, Consumer<PromptData> c, PromptData fieldSet2) {
		super(shell, p, c);
		this.owner = aiHelpComposite;
		this.fieldSet = fieldSet2;
	}

	@Override
	protected void okPressed() {
		// An empty source-field list also counts as nothing selected, since allMatch on an empty
		// stream is true.
		if (fieldSet.getSourceFields().stream().allMatch(sf -> sf.getSelectedFields(true).isEmpty())) {
			MessageBoxes.showInfo(getShell(), "No fields selected", "No fields are selected. Please select fields to include in the prompt.");
			return;
		}
		// The base dialog's OK handling runs before the owner takes fieldSet.
		super.okPressed();
		owner.promptData = fieldSet;
		// Rebuild map
		owner.promptData.applySelection(owner.promptData.getSelection());
		owner.promptData.getSourceFields().forEach(sf -> owner.promptDataByKey.put(sf.getKey(), sf));
		owner.refreshUi();
	}
}
