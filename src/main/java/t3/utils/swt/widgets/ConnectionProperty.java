/*
 * Exposes a connection id that can change, with listener registration. BaseComposite reads it once
 * and then follows its changes.
 */
package t3.utils.swt.widgets;

import java.util.UUID;
import java.util.function.Consumer;

/**
 * A connection id that can change (e.g. the source or target of a job); listeners hear of each
 * change.
 */
public interface ConnectionProperty {

	UUID get();

	void addListener(Consumer<UUID> listener);

	void removeListener(Consumer<UUID> listener);
}
