/*
 * Holds the saved state of a script editor component. It reports kind 1 and type "ScriptEditor",
 * can be built empty or from a map, and rebuilds its component as a ToolbarOwner bound to itself
 * and the given context.
 */
package app.eldanex.gui.handlers;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class ScriptEditorDescriptor extends ComponentState
{
	
	public ScriptEditorDescriptor()
	{
		super();
	}

	public ScriptEditorDescriptor( Map map )
	{
		super( map );
	}

	@Override
	public int getKind()
	{
		return 1;
	}
		
	@Override
	public String getType()
	{
		return "ScriptEditor";
	}
	
	
	public ToolbarOwner createEditor( ArgumentMap context  )
	{
		return new ToolbarOwner( this, context );
	}
	
	/*==========================================================================
	 * ComponentState methods
	 *==========================================================================*/
	@Override
	public StatefulComponent createComponent( ArgumentMap context )
	{
		// Delegates to createEditor, so both ways of creating the component build the same
		// ToolbarOwner.
		return createEditor( context );
	}
}
