/*
 * Lists three source kinds; toString gives each kind's display label, so AGGREGATION prints
 * "Aggregation".
 */
package t3.eldanex.gui.chatGPT.aihelper;

public enum SourceKind {
	INTELLISHELL("IntelliShell"),
	AGGREGATION("Aggregation"),
	COLLECTION("Collection");

	private final String registeredFrom;

	private SourceKind(String registeredFrom) {
		this.registeredFrom = registeredFrom;
	}

	@Override
	public String toString() {
		return this.registeredFrom;
	}
}
