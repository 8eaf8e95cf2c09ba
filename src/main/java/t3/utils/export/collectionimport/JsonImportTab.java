package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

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
}
