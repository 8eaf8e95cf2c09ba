/*
 * A fresh instance is filled for each query by a GridFsActionsProvider, and each flag tells
 * whether the matching GridFS menu action may run.
 */
package t3.eldanex.gui.gridfs;

/**
 * What the file actions of the GridFS menu may do in the active GridFS view; all off by default
 * (no GridFS view active).
 */
public class GridFsActionState {
	public boolean canViewFile;
	public boolean canRenameFile;
	public boolean canEditMetaData;
	public boolean canSaveFile;
	public boolean canRemoveFile;
	public boolean canAddFile;
}
