/*
 * State provider for components of type AppWindow at state version 1. createComponent builds a new
 * AppWindow from this provider and the given arguments, and the constructors only pass a component
 * or map on to StateProvider.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.StateProvider;
import t3.utils.state.StatefulComponent;

public class AppWindowProvider extends StateProvider {
    public AppWindowProvider() {
    }

    public AppWindowProvider(StatefulComponent component) {
        super(component);
    }

    public AppWindowProvider(Map map) {
        super(map);
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AppWindow";
    }

    public AppWindow create(ArgumentMap args) {
        return new AppWindow(this, args);
    }

    @Override
    public StatefulComponent createComponent(ArgumentMap args) {
        return this.create(args);
    }
}
