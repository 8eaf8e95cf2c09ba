/*
 * Immutable record of one provider's texts for the settings page and the list of its default
 * models.
 */
package t3.utils.connman.ai;

import java.util.List;

/**
 * What the settings page shows for one AI provider: where its keys are made, the help text, the
 * notice about what is sent, and the models offered before a live listing.
 */
public record AiProviderInfo(String apiUrl, String apiDocumentationInfo, String notificationInfo,
		List<String> defaultModels) {

	public AiProviderInfo {
		// A null list becomes empty and any other list is copied into an unmodifiable one, so
		// later changes to the caller's list do not show here; List.copyOf rejects null elements.
		defaultModels = defaultModels == null ? List.of() : List.copyOf(defaultModels);
	}
}
