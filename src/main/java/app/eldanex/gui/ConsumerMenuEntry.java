/*
 * Adapts a raw Consumer to MenuPopulator: populate hands the menu to it unchecked, so the
 * consumer's declared type is not checked until populate runs.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

/**
 * A menu group entry that adds its items itself: the consumer receives the menu to fill.
 */
class ConsumerMenuEntry implements MenuPopulator {

	@SuppressWarnings("rawtypes")
	private final Consumer consumer;

	@SuppressWarnings("rawtypes")
	ConsumerMenuEntry(Consumer consumer) {
		this.consumer = consumer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void populate(Menu menu) {
		consumer.accept(menu);
	}
}
