/*
 * A version 1 component state of type RolesTab, tied to the ROLES_TAB feature, whose
 * createComponent delegates to createView and so returns a new TableView built from this state and
 * the given arguments.
 */
package t3.eldanex.gui.access;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class RolesTabComponent extends ComponentState {

    public RolesTabComponent() {
        super();
    }

    /**
     * Builds the state from a map of saved arguments via the ComponentState constructor.
     */
    public RolesTabComponent(Map args) {
        super(args);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "RolesTab";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.ROLES_TAB;
    }

    @Override
    public StatefulComponent createComponent(ArgumentMap args) {
        return createView(args);
    }

    /**
     * Create a new role overview.
     * @param args the arguments
     * @return the role overview
     */
    public TableView createView(ArgumentMap args) {
        return new TableView(this, args);
    }
}
