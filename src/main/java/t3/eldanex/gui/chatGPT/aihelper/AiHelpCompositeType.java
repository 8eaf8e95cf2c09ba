/*
 * Describes the saved state of an AiHelpComposite: it reports its type key and version 3, and
 * builds the composite from this state and an ArgumentMap.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class AiHelpCompositeType extends ComponentState {

	public AiHelpCompositeType() {
	}

	public AiHelpCompositeType(Map<String, Object> state) {
		super(state);
	}

	@Override	public int getVersion() {		return 3;	}

	@Override
	public String getType() {
		return "AiHelpComposite";
	}

	public AiHelpComposite createComposite(ArgumentMap arg1) {
		return new AiHelpComposite(this, arg1);
	}

	@Override
	public StatefulComponent createComponent(ArgumentMap arg) {
		// Both creation paths end here, so each yields an AiHelpComposite bound to this state.
		return createComposite(arg);
	}
}
