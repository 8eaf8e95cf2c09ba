package app.utils.gui.dialogs;

import app.utils.docsview.ItemLabelProvider;
import dbdoc.utils.document.DocumentEventListener;
import t3.utils.text.Escapes;

/** A label provider that shows the escaped name of document elements. */
class DocumentLabelProvider extends ItemLabelProvider
{
	final FieldTreeDialog owner;

	DocumentLabelProvider( FieldTreeDialog treeOwner ) { owner = treeOwner; }

	@Override public String getText( Object element )
	{
		// Only DocumentEventListener elements have a name, escaped for display; any other element
		// gets an empty label.
		if (element instanceof DocumentEventListener docEventListener)
			return Escapes.DEFAULT.escape(docEventListener.getName());
		return "";
	}
}
