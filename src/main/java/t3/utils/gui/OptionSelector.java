/*
 * Wraps a read-only Combo and keeps a parallel list of typed options whose indexes match the
 * combo's items. Labels come from the labeler, and each user selection is mapped back by index and
 * handed to every registered handler. Selecting in code never notifies. The alias adders and
 * getters all reach the same list and lookup.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only drop-down (a composite holding one combo) of typed options, each shown through a label function; listeners get the
 * chosen option itself.
 *
 * @param <T> the option type
 */
public class OptionSelector<T> extends Composite {

	private final Combo combo;
	private final Function<T, String> labeler;
	private final List<T> options = new ArrayList<>();
	/**
	 * Copy-on-write, so a handler may add another handler while it is being notified.
	 */
	private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

	/** An empty selector; fill it with {@link #setOptions(List, Object)}. */
	public OptionSelector(Composite parent, Function<T, String> labeler) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		this.combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		// A null labeler falls back to String.valueOf, so options show their toString.
		this.labeler = labeler == null ? String::valueOf : labeler;
		combo.addListener(SWT.Selection, event -> {
			T selected = getSelected();
			for (Consumer<T> listener : listeners) {
				// Every handler gets the option at the newly chosen index, not its label.
				listener.accept(selected);
			}
		});
	}

	public OptionSelector(Composite parent, List<T> options, T selected, Function<T, String> labeler) {
		this(parent, labeler);
		setOptions(options, selected);
	}

	/** A selector of all constants of an enum. */
	public static <E extends Enum<E>> OptionSelector<E> forEnum(Composite parent, Class<E> type, E selected,
			Function<E, String> labeler) {
		// Options follow the enum's declaration order.
		return new OptionSelector<>(parent, Arrays.asList(type.getEnumConstants()), selected, labeler);
	}

	/** Replaces the options and selects one (the first when it is not among them). */
	public void setOptions(List<T> newOptions, T selected) {
		options.clear();
		if (newOptions != null) {
			options.addAll(newOptions);
		}
		String[] labels = new String[options.size()];
		for (int i = 0; i < labels.length; i++) {
			// A null label shows as an empty item.
			labels[i] = Objects.toString(labeler.apply(options.get(i)), "");
		}
		combo.setItems(labels);
		select(selected);
		// When no item ends up selected, the first option is chosen. With options [A, B, C] and D
		// asked for, A is shown; an empty list leaves nothing selected.
		if (combo.getSelectionIndex() < 0 && !options.isEmpty()) {
			combo.select(0);
		}
	}

	/** The chosen option, or null when none is. */
	public T getSelected() {
		int index = combo.getSelectionIndex();
		// With no selection the index is -1, so the result is null.
		return index < 0 || index >= options.size() ? null : options.get(index);
	}

	/** Selects the option without notifying listeners; unknown options leave the choice as it is. */
	public void select(T option) {
		// Matching uses equals, and with duplicate options the first one wins.
		int index = options.indexOf(option);
		if (index >= 0) {
			combo.select(index);
		}
	}

	/** Same as {@link #getSelected()}. */
	public T getSelection() {
		return getSelected();
	}

	/** Same as {@link #select(Object)}. */
	public void setSelected(T option) {
		select(option);
	}

	/** Calls the handler with the option the user chooses. */
	public void addSelectionHandler(Consumer<T> handler) {
		if (handler != null) {
			listeners.add(handler);
		}
	}

	/** Same as {@link #addSelectionHandler(Consumer)}. */
	public void addChangeListener(Consumer<T> listener) {
		addSelectionHandler(listener);
	}

	/** Same as {@link #addSelectionHandler(Consumer)}. */
	public void onSelect(Consumer<T> handler) {
		addSelectionHandler(handler);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		combo.setEnabled(enabled);
	}

	/** The drop-down control. */
	public Combo getControl() {
		return combo;
	}
}
