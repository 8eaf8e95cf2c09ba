/*
 * A contract for toolbars that expose the RenameController they act through.
 */
package app.eldanex.gui.handlers;

/**
 * A toolbar whose Run button runs the script of its tab's active editor.
 */
interface ExecutionToolbar {

	RenameController getController();
}
