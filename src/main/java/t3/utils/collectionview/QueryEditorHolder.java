/*
 * Pairs one query part with its editor and its completion processor. setEditor has to come before
 * setupCompletions or setAutoSuggest, which both call the editor directly. Each call to
 * setupCompletions creates a new processor and starts a new field-name read for the given context.
 */
package t3.utils.collectionview;

import t3.utils.editor.code.ComposITE;
import t3.utils.prefs.ai.CompletionSettingsStore;
import t3.utils.shell.completion.context.QueryPart;
import t3.utils.shell.completion.context.ShellContext;

/**
 * One query input of a collection view (filter, projection or sort): its editor while the input
 * is shown, and the completions set up for it.
 */
final class QueryEditorHolder {

	private final QueryPart part;
	private ComposITE editor;
	/** The completions, null until set up. */
	QueryCompletionProcessor completions;

	QueryEditorHolder(QueryPart part) {
		this.part = part;
	}

	ComposITE getEditor() {
		return editor;
	}

	void setEditor(ComposITE editor) {
		this.editor = editor;
	}

	QueryCompletionProcessor getProcessor() {
		return completions;
	}

	void setAutoSuggest(boolean autoSuggest) {
		editor.setAutoSuggest(autoSuggest);
	}

	/** Proposes the context's field names in the editor; {@code autoSuggest}: while typing. */
	void setupCompletions(ShellContext context, boolean autoSuggest, CompletionSettingsStore.Settings settings) {
		completions = new QueryCompletionProcessor(part, settings);
		completions.setContext(context);
		editor.setProposalProvider(completions);
		editor.setAutoSuggest(autoSuggest);
	}
}
