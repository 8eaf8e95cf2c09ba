/*
 * Declares what a documents view implements to react to edits and commands: fieldChanged and
 * fieldRemoved carry the field's listener and path, and each command method takes no arguments, so
 * it acts on whatever the view currently holds.
 */
package app.utils.docsview;

import java.util.List;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;

/**
 * What a documents view is told of the user's commands in its documents (keys, expanding) and of
 * changes to their fields.
 */
public interface DocViewCallbacks {

	void fieldChanged(DocumentEventListener listener, List pathParts, int index, String path, FieldType type, Object value,
			DocViewItem item);

	void fieldRemoved(DocumentEventListener listener, String path);

	void onInsert();

	void onEdit();

	void onDelete();

	void onDuplicate();

	void onCopy();

	void onPaste();

	void onExpand();

	void onCollapse();

	void onExpandAll();

	void onRefresh();

	void onSave();

	void onCollapseAll();

	void onCut();

	void onSelectAll();
}
