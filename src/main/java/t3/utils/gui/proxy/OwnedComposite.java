package t3.utils.gui.proxy;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite that remembers the settings page that created it.
 */
public class OwnedComposite extends Composite {
	/**
	 * Preferences page.
	 */
	final AbstractSettingsPage owner;

	/**
	 * Create composite.
	 *
	 * @param owner  Owning page
	 * @param parent Parent
	 * @param style  Component style
	 */
	public OwnedComposite(AbstractSettingsPage owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}
}
