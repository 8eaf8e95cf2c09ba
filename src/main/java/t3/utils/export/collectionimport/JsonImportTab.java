package t3.utils.export.collectionimport;

import java.util.Map;

import app.utils.connman.Connection2;
import t3.task.JsonImportTask;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

public class JsonImportTab extends ComponentState
{
	public JsonImportTab()
	{}
	
	public JsonImportTab(Map<String, Object> shared)
	{
		super(shared);
	}
	
	/**
	 * Saved state records this version and type string; changing either can break reading state
	 * that was stored earlier.
	 */
	@Override
	public int getVersion()
	{
		return 1;
	}
	
	@Override
	public String getType()
	{
		return "JSONImportTab";
	}
	
	public JsonImportContent createContent(ArgumentMap arguments)
	{
		return new JsonImportContent(this, arguments);
	}
	
	/**
	 * The generic factory hands off to createContent, so both produce the same component.
	 */
	@Override
	public StatefulComponent create(ArgumentMap arguments)
	{
		return createContent(arguments);
	}
	
	/**
	 * Opens a new tab for the task in the tab folder; connection, when given, is the target used
	 * if the task names none.
	 */
	public static JsonImportContent create(ViewTabFolder parent, DocWriter tabItem, JsonImportTask task, Connection2 connection)
	{
		JsonImportContent content = new JsonImportContent(parent, tabItem, task, connection);
		content.initialize();
		return content;
	}
}
