/*
 * Adapts a SourceSelectComposite's live state to the LabelSource interface, so labels and
 * read-only checks can read the helper's current target. Each getter reads the owner's connection
 * and selectedSources fields on every call, so the answers follow later selections without any
 * refresh. When no connection is set, identity and names come from the first selected
 * ExportContext. An empty selection gives null for the id and name getters.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.export.LabelSource;
import t3.utils.export.source.ExportContext;

class AiHelperSourcesInfo implements LabelSource {
	/**
	 * Shared with the owner and never replaced, so every getter sees whatever connection and
	 * selection the owner holds at call time.
	 */
	final SourceSelectComposite owner;

	AiHelperSourcesInfo(SourceSelectComposite sourceSelectComposite) {
		this.owner = sourceSelectComposite;
	}

	@Override
	public String getName() { return "AI Helper Sources"; }

	@Override
	public String getSourceId() {
		// A set connection wins over any selection; otherwise the first source's connection id is
		// used, and a null id also comes back as null through the Objects.toString default.
		return this.owner.connection != null ? this.owner.connection.getConnectionInfo().getId().toString() : (this.owner.selectedSources.isEmpty() ? null : Objects.toString(((ExportContext) this.owner.selectedSources.get(0)).getConnectionId(), null));
	}

	/** The chosen source's connection, database and collection, as the helper's title and "use" line name them. */
	@Override
	public String getConnectionName() { return this.owner.selectedSources.isEmpty() ? null : ((ExportContext) this.owner.selectedSources.get(0)).getConnectionDisplayName(); }

	@Override
	public String getDatabaseName() { return this.owner.selectedSources.isEmpty() ? null : ((ExportContext) this.owner.selectedSources.get(0)).getDatabaseName(); }

	/**
	 * Joins the collection names of all selected sources, so sources "a" and "b" give "a, b",
	 * while the other getters use only the first source.
	 */
	@Override
	public String getCollectionName() { return this.owner.selectedSources.isEmpty() ? null : ((List<ExportContext>) this.owner.selectedSources).stream().map(ExportContext::getCollectionName).collect(Collectors.joining(", ")); }

	@Override
	public String getSourcePath() { return this.owner.selectedSources.isEmpty() ? null : ((ExportContext) this.owner.selectedSources.get(0)).getPath(); }

	@Override
	public String getSourceNames() {
		// The empty check keeps the null-for-nothing result that the other getters also give.
		if (this.owner.selectedSources.isEmpty()) {
			return null;
		} else {
			// Acts as a first-item flag: the comma goes before every name except the first, so
			// names "x" and "y" give "x, y".
			int separatorIndex = 0;
			StringBuilder res = new StringBuilder();

			for (ExportContext source : (List<ExportContext>) this.owner.selectedSources) {
				if (separatorIndex != 0) {
					res.append(", ");
				}

				separatorIndex = 1;
				res.append(source.getDisplayName());
			}

			return res.toString();
		}
	}

	/**
	 * The hint depends only on the connection, so it still shows when sources are selected but no
	 * connection is set.
	 */
	@Override
	public String getEmptyMessage() { return this.owner.connection == null ? "Select source collections" : null; }

	/**
	 * Read-only needs all three conditions: a connection, the lock feature enabled and that
	 * connection marked locked.
	 */
	@Override
	public boolean isReadOnly() { return this.owner.connection != null && FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK) && this.owner.connection.getConnectionInfo().isLocked(); }

}
