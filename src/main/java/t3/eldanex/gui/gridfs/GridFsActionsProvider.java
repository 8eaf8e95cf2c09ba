/*
 * Every action works on the view's current selection; getActionState reports beforehand which of
 * them currently have something to act on.
 */
package t3.eldanex.gui.gridfs;

/**
 * A view showing the files of a GridFS bucket: the main menu's GridFS file items act on the
 * active one.
 */
public interface GridFsActionsProvider {

	/** Which file actions are possible for the view's current selection. */
	GridFsActionState getActionState();

	void viewFile();

	void renameFile();

	void editMetaData();

	void saveFile();

	void removeFile();

	void addFile();
}
