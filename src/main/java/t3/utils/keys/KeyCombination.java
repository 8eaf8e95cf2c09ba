package t3.utils.keys;

import java.util.Objects;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.bindings.keys.formatting.IKeyFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Represents a key combination, built from a main {@link #keyCode} combined with any {@link #modifiers} (one or multiple).
 */
public class KeyCombination implements KeyMatcher {

	//ALT = 1 << 16 = 65536
	//SHIFT = 1 << 17 = 131072
	//CTRL = 1 << 18 = 262144
	//MOD1: on macOs = Cmd (⌘), else Ctrl

	private final int modifiers;

	private final int keyCode;

	/**
	 * Creates a shortcut object, given the specified SWT keycode, along with an int bitmask for the modifier keys.
	 * @param modifiers modifier bitmask, must contain modifiers only
	 * @param keyCode raw keycode, e.g. {@link SWT#F2} or 'c'
	 * @return the shortcut object
	 */
	public static KeyCombination of(int modifiers, int keyCode) {
		return new KeyCombination(modifiers, keyCode);
	}

	/**
	 * @param keyCode see {@link #of(int, int)}
	 * @return the shortcut object for this keyCode
	 */
	public static KeyCombination ofKey(int keyCode) {
		return new KeyCombination(0, keyCode);
	}


	/**
	 * Splits an SWT accelerator into its modifiers and its key code.
	 */
	public static KeyCombination ofAccelerator(int accelerator) {
		// Splits on SWT.MODIFIER_MASK, e.g. SWT.CTRL | 'S' gives modifiers SWT.CTRL and key code
		// 'S'.
		return of(accelerator & SWT.MODIFIER_MASK, accelerator & ~SWT.MODIFIER_MASK);
	}

	/**
	 * Converts a key event into its SWT accelerator-like shortcut object representation
	 */
	public static KeyCombination fromEvent(KeyEvent event) {
		// Uses the unmodified accelerator so Shift does not turn the character into another
		// symbol.
		return ofAccelerator(SWTKeySupport.convertEventToUnmodifiedAccelerator(event));
	}

	private KeyCombination(int modifiers, int keyCode) {
		// Rejects any bit outside the modifier mask, which catches swapped keyCode and modifiers
		// arguments.
		if ((modifiers & SWT.MODIFIER_MASK) != modifiers) {
			throw new IllegalArgumentException("Invalid stateMask. Only modifiers are allowed as a stateMask. Have you mixed up your arguments perhaps?");
		}

		this.modifiers = modifiers;
		// Stored normalized, so 'c' and 'C' build equal combinations.
		this.keyCode = ShortcutUtils.normalizeKeyCode(keyCode);
	}

	/**
	 * Checks whether the given key State satisfies the specified modifier/stateMask and keyCode
	 *
	 * @param keyCode   an SWT key code.
	 * @param stateMask the modifier state.
	 * @return true if the given key state satisfies the shortcut
	 */
	@Override
	public boolean matches(int keyCode, int stateMask) {
		// The incoming keyCode is compared as given; callers must normalize it, as ShortcutTable
		// does.
		return this.keyCode == keyCode && ShortcutUtils.modifiersMatch(modifiers, stateMask);
	}

	public int getModifiers() {
		return modifiers;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getAccelerator() {
		// Modifier and key bits do not overlap, so OR rebuilds the SWT accelerator.
		return modifiers | keyCode;
	}

	public String format2() {
		IKeyFormatter formatter = SWTKeySupport.getKeyFormatterForPlatform();
		KeyStroke keyStroke = SWTKeySupport.convertAcceleratorToKeyStroke(modifiers | keyCode);
		return formatter.format(keyStroke);
	}

	public boolean hasKeyCode() {
		// A combination made of modifiers only has no key code.
		return keyCode != SWT.NULL;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		KeyCombination kc = (KeyCombination) o;
		return modifiers == kc.modifiers && keyCode == kc.keyCode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(modifiers, keyCode);
	}

	@Override
	public String toString() {
		return format2();
	}

}
