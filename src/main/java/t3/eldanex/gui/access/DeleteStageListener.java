/*
 * A version 1 component state of type UserTab, tied to the USERS_TAB feature, whose
 * createComponent builds a UserTabView that receives this state and the given arguments.
 */
package t3.eldanex.gui.access;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class DeleteStageListener extends ComponentState {

    public DeleteStageListener() {
        super();
    }

    /**
     * Restores the state from a map of saved arguments by handing it to the ComponentState
     * constructor.
     */
    public DeleteStageListener(Map args) {
        super(args);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "UserTab";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.USERS_TAB;
    }

    @Override
    public StatefulComponent createComponent(ArgumentMap args) {
        return createUserTab(args);
    }

    /**
     * Create a new User overview.
     * @param args the arguments
     * @return the user overview
     */
    public UserTabView createUserTab(ArgumentMap args) {
        return new UserTabView(this, args);
    }
}
