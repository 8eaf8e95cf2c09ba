/*
 * Lets the window's File and Edit menus work on whichever script view is active without knowing
 * its type. The menus read and set the path and flags, load or read the script text, and report
 * errors and opened files back to the view. Only getFileName has a body.
 */
package app.utils;

import java.io.File;

/**
 * A view holding a script file, for the window's File and Edit menus: file path and name, the
 * saved/new/modified flags, opening scripts and reporting script errors.
 */
public interface MenuContributor {

	FeatureType getFeatureType();

	/**
	 * Returns the path of the file shown, or null when the script is not backed by a file.
	 */
	String getFilePath();

	void setFilePath(String filePath);

	/**
	 * Returns the name of the file shown; by default the last part of {@link #getFilePath()}, or
	 * null when there is no file.
	 */
	default String getFileName() {
		String path = getFilePath();
		// File.getName takes the last path element, so "scripts/query.js" gives "query.js".
		return path == null ? null : new File(path).getName();
	}

	boolean isModified();

	void setSaved(boolean saved);

	boolean hasUnsavedFile();

	void setNewFile(boolean newFile);

	void logScriptError(String message, Exception e);

	boolean hasEditor();

	boolean openScriptInEditor(String filePath, String text);

	String getScriptText();

	boolean openScriptFile(String filePath, String text);

	void logOpenedFile(String filePath);

	/**
	 * Returns the licensed feature the view belongs to.
	 */
	Feature getAppFeature();

	/**
	 * Acts on the user's answer to a save prompt (e.g. before the view is closed).
	 */
	void applySetting(PromptResult result);
}
