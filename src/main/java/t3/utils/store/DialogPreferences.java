/*
 * Remembers dialog answers in one preference section keyed by dialog, reads -1 when none is
 * stored, and saves the preferences as soon as an answer is set.
 */
package t3.utils.store;

/**
 * The answers remembered for dialogs whose "don't ask again" box was ticked, by dialog key. An
 * answer is saved at once.
 */
public class DialogPreferences {

	private final AppPreferences owner;
	private final PreferenceSection answers;

	DialogPreferences(AppPreferences owner, PreferenceSection answers) {
		this.owner = owner;
		this.answers = answers;
	}

	/** The remembered button index, or -1 when the dialog must be shown. */
	public int getRememberedAnswer(String key) {
		return answers.getInt(key, -1);
	}

	public void setRememberedAnswer(String key, int answer) {
		answers.putInt(key, answer);
		// Unlike plain section writes, which wait for the next save, this persists the answer at
		// once.
		owner.save();
	}
}
