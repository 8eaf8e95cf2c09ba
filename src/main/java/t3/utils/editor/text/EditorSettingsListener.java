/*
 * Callback that a CodeEditor calls from setWordWrap after storing the new value.
 */
package t3.utils.editor.text;

/**
 * Told when a setting of a code editor changes.
 */
public interface EditorSettingsListener {
	void onWordWrapChanged(boolean enabled);
}
