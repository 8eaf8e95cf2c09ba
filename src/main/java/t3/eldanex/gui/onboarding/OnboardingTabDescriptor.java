/*
 * Describes the onboarding tab to the component-state system: the type is "OnboardingTab", at most
 * one instance exists, and instantiate builds the tab from arguments whose "parent" entry must be
 * a Composite.
 */
package t3.eldanex.gui.onboarding;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

public class OnboardingTabDescriptor extends ComponentState {

    public OnboardingTabDescriptor() {
        super();
    }

    public OnboardingTabDescriptor(Map<String, Object> values) {
        super(values);
    }

    @Override
    public int getMaxInstances() {
        return 1;
    }

    @Override
    public String getType() {
        return "OnboardingTab";
    }

    public OnboardingTab createOnboardingTab(final ArgumentMap args) {
        return new OnboardingTab(this, args);
    }

    @Override
    public StatefulComponent instantiate(final ArgumentMap args) {
        return createOnboardingTab(args);
    }

}
