/*
 * Reacts to a background load for one source node and updates the owner's preview table on the UI
 * thread. On completion it builds a column set for the owner's target collection from the node's
 * documents, gives the entry's masking item a rule if it has none, registers each document with
 * FormRows and formats each one to a text line. The preview is filled only while the table still
 * exists and this entry's position is still the first selected one. A start clears the table, and
 * a failure shows the error's message.
 */
package t3.utils.export.collectionimport;

import java.util.List;
import java.util.stream.Collectors;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleWrapper;
import t3.task.FormRows;
import app.utils.ColumnSetFactory;
import t3.utils.swt.SwtUtils;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.sqlexport.columns.ColumnSet;
import t3.utils.loader.TextRenderer;
import t3.utils.loader.task.source.SourceNode;
import t3.utils.loader.task.callback.TaskCallback;
import t3.utils.loader.task.callback.TaskEvent;

class FieldsLoadCallback implements TaskCallback
{
	final JsonImportContent owner;
	final SourceNode sourceNode;
	final JsonImportTableEntry targetItem;
	/**
	 * Index of the entry at the time the load began; compared with the current selection to drop
	 * results for rows no longer selected.
	 */
	final Integer position;
	
	
	FieldsLoadCallback(JsonImportContent owner, SourceNode node, JsonImportTableEntry item, Integer position)
	{
		this.owner = owner;
		sourceNode = node;
		targetItem = item;
		this.position = position;
	}
	
	
	@Override
	public void onCompleted(TaskEvent data)
	{
		SourceNode source = sourceNode;
		JsonImportTableEntry target = targetItem;
		Integer pos = position;
		
		SwtUtils.runOnUi(() ->
		{
			TextRenderer formatter = new TextRenderer();
			
			List<DocumentRoot> documents = source.getNames();
			
			ColumnSet columnSet = ColumnSetFactory.createColumnSet(owner.targetCollection, documents, true, true, true);
			MaskingItem item = target.getMaskingItem();
			
			if(item.getRule() == null)
			{
				// An existing rule is kept; only a missing one is created from the freshly built
				// column set.
				item.setRule(new MaskingRuleWrapper(columnSet));
			}
			
			documents.forEach(FormRows::register);
			
			List<String> s = documents.stream().map(w -> formatter.getFormatter().format(w).text).collect(Collectors.toList());
			
			// Disposal is checked after the column set, rule and formatting work, so a tab closed
			// during the load skips only the table update.
			if(SwtUtils.isDisposed(owner.previewTable)) return;
			
			if(!owner.selectionModel.getSelected().isEmpty() && owner.selectionModel.getSelected().get(0) == pos)
			{
				owner.previewTable.setLoading(false);
				owner.previewTable.setItems(s);
			}
		});
	}
	
	@Override
	public void onStarted(TaskEvent data)
	{
		// A new load clears what the preview table showed before.
		SwtUtils.runOnUi(() ->
		{
			if(SwtUtils.isDisposed(owner.previewTable)) return;
			
			owner.previewTable.setLoading(false);
			owner.previewTable.clear();
		});
	}
	
	@Override
	public void onFailed(TaskEvent data, Throwable error)
	{
		SwtUtils.runOnUi(() ->
		{
			if(SwtUtils.isDisposed(owner.previewTable)) return;
			
			owner.previewTable.setLoading(false);
			owner.previewTable.setErrorMessage(error.getMessage());
		});
	}
}
