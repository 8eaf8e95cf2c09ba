/*
 * Model listener for one provider of an AiHelperPanel. applyModels records whether the provider's
 * key is valid in the panel's shared map for each provider. Only when that provider is selected
 * does it fill the model list and refresh the row's enablement.
 */
package t3.utils.connman.ai;

import java.util.List;

/**
 * Fills the settings page's model list for one provider once its key has been checked: the
 * provider's live model list when the key is valid, else its default models. The model row is
 * enabled only for a valid key, and only while that provider is the one selected.
 */
class ModelBinding implements ModelListener {

	final AiHelperPanel panel;
	final AiProvider provider;

	ModelBinding(AiHelperPanel panel, AiProvider provider) {
		this.panel = panel;
		this.provider = provider;
	}

	/** Key edits are handled by {@link ProviderBinding}; a plain model refresh ignores them. */
	@Override
	public void onSettingsChanged() {
	}

	@Override
	public void applyModels(boolean valid, List<String> models) {
		if (panel.isDisposed()) {
			return;
		}
		// Stored before the selection check, so switching to this provider later finds its state
		// already there.
		panel.modelEnabledByProvider.put(provider, valid);
		if (panel.getSelectedProvider() != provider) {
			return;
		}
		// A null or empty live list falls back to the default models even when the key is valid.
		List<String> shown = valid && models != null && !models.isEmpty() ? models : provider.getDefaultModels();
		String preferred = panel.selectedModels.get(provider);
		// With nothing to show and no remembered model, the list is left as it is, but the
		// enablement is still refreshed.
		if (!shown.isEmpty() || preferred != null) {
			panel.setModelItems(shown, panel.chooseModel(provider, shown, preferred));
		}
		panel.updateModelEnabled();
	}
}
