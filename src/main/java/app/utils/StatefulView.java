package app.utils;

import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * A view whose state is saved with the session and restored at the next start.
 */
public interface StatefulView extends StatefulComponent {

	/** The view's state as it is now. */
	@Override
	ComponentState getState();
}
