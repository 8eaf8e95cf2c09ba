/*
 * Ties each radio to its fields in insertion order and switches them together. setActive turns on
 * exactly the option that owns the given control, turns the rest off, then notifies the listener.
 * Settings only carries the zone for users of the editor.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.IntConsumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * The options of the schedule dialog, each a radio button with its fields. The active option has
 * its radio on and its fields enabled, the others are off. One-time times are in the zone of
 * {@link #settings}.
 */
class ScheduleEditor {

	/** The zone the editor's times are in. */
	static final class Settings {

		private final TimeZone timeZone;

		Settings(TimeZone timeZone) {
			this.timeZone = timeZone;
		}

		TimeZone getTimeZone() {
			return timeZone;
		}
	}

	final Settings settings;

	/** Told when the schedule the editor describes changed. */
	final IntConsumer changeListener;

	/**
	 * Keyed by radio; adding the same radio again replaces its fields.
	 */
	private final Map<Button, List<Control>> options = new LinkedHashMap<>();

	ScheduleEditor(TimeZone timeZone, IntConsumer changeListener) {
		this.settings = new Settings(timeZone);
		this.changeListener = changeListener;
	}

	void addOption(Button radio, Control... fields) {
		// The fields are copied into a new list, so later changes to the passed array do not
		// affect the option.
		options.put(radio, new ArrayList<>(Arrays.asList(fields)));
	}

	/** Makes the option that holds the control the active one, and tells the change listener. */
	void setActive(Control control) {
		for (Map.Entry<Button, List<Control>> option : options.entrySet()) {
			// The control may be the radio or any field. Example: passing the run-once row control
			// selects the run-once radio and disables the repeat fields; a control in no option
			// turns every option off.
			boolean on = option.getKey() == control || option.getValue().contains(control);
			option.getKey().setSelection(on);
			for (Control field : option.getValue()) {
				field.setEnabled(on);
			}
		}
		updateState();
	}

	void updateState() {
		// The value passed is always 0.
		changeListener.accept(0);
	}
}
