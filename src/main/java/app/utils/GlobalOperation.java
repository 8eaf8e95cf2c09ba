/*
 * The three file actions of the File menu that a window can send to a view.
 */
package app.utils;

/**
 * A file operation of the window's File menu, run on the active file-backed view.
 */
public enum GlobalOperation {
	OPEN_FILE,
	SAVE_FILE,
	SAVE_FILE_AS
}
