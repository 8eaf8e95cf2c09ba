/*
 * Subclass of ModelBinding that, when a provider's settings change, marks that provider's model
 * row disabled until applyModels runs again.
 */
package t3.utils.connman.ai;

/**
 * Binds a provider's key field to the settings page: while the key is being edited the model row
 * is disabled; when the key has been checked the model list is filled as {@link ModelBinding}
 * does.
 */
class ProviderBinding extends ModelBinding {

	ProviderBinding(AiHelperPanel panel, AiProvider provider) {
		super(panel, provider);
	}

	@Override
	public void onSettingsChanged() {
		if (panel.isDisposed()) {
			return;
		}
		// Recorded for any provider, but the row is only refreshed when that provider is the one
		// selected.
		panel.modelEnabledByProvider.put(provider, false);
		if (panel.getSelectedProvider() == provider) {
			panel.updateModelEnabled();
		}
	}
}
