/*
 * Contract between a text view and the code that opens and saves its file. Callers load text
 * through loadContent, read it back with getEditorText to write it out, and use the path,
 * file-backed and dirty flags to decide what a save needs. The boolean results of loading and
 * saving report whether the view was still there.
 */
package app.utils;

/**
 * A view whose text may be backed by a file: it loads and saves the file's content and keeps the
 * dirty and file-backed flags.
 */
public interface FileBackedDocument {

	String getFilePath();

	void setFilePath(String filePath);


	FileKind getFileKind();

	boolean isFileBacked();

	void setFileBacked(boolean fileBacked);

	/** True when the text has unsaved changes or its file is gone. */
	boolean isFileMissingOrDirty();

	void setDirty(boolean dirty);

	void onFileError(String filePath, Exception error);

	boolean isNotDisposed();

	/** Shows the file's content; false when the view is gone. */
	boolean loadContent(String filePath, String contents) throws Exception;

	String getEditorText() throws Exception;

	/** Writes the text to the file; false when the view is gone. */
	boolean saveContent(String filePath, String content) throws Exception;

	void onFileOpened(String name);
}
