/*
 * Holds the three texts a SelectionCard shows, built through of(...) and an optional withNote
 * call; its fields are package-private and SelectionCard reads them directly.
 */
package t3.utils.export.ui.format.cards;

/**
 * The texts of a {@link SelectionCard}: a title, a description and an optional note.
 */
public final class CardContent {

	final String title;
	final String description;
	final String note;

	private CardContent(String title, String description, String note) {
		this.title = title;
		this.description = description;
		this.note = note;
	}

	public static Builder of(String title, String description) {
		return new Builder(title, description);
	}

	/** Builds a {@link CardContent}. */
	public static final class Builder {

		private final String title;
		private final String description;
		/**
		 * The note defaults to empty and withNote turns null into empty, so SelectionCard can test
		 * note.isEmpty() without a null check.
		 */
		private String note = "";

		private Builder(String title, String description) {
			this.title = title;
			this.description = description;
		}

		public Builder withNote(String note) {
			this.note = note == null ? "" : note;
			return this;
		}

		public CardContent build() {
			return new CardContent(title, description, note);
		}
	}
}
