/*
 * Extends the size-remembering tray dialog with a fixed create sequence. Once the shell and
 * controls exist, it fills the viewers, then the fields, then restores the tree selection, and
 * finally clears the dirty flag so that filling values in code does not count as a user edit.
 * initializeControls walks the dialog area and attaches shared listeners that set dirty. The key
 * used to keep the bounds is tracked in boundsKey, so create can fall back to getSettingsKey when
 * no key was set.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the program's modal dialogs: a {@link SizedTrayDialog} (size and location kept per key)
 * with a title, hooks to fill the fields once the controls exist ({@link #initializeFields}) and
 * to check the input ({@link #validate}), a "dirty" flag for user edits, and helpers for headings,
 * descriptions and the button bar.
 */
public class BaseDialog extends SizedTrayDialog
{
	/** Data key marking controls whose input is already watched. */
	private static final String WATCHED_KEY = BaseDialog.class.getName() + ".watched";

	/** Set once the user changes an input watched by {@link #initializeControls}. */
	protected boolean dirty;

	/** Key under which the size and location are kept; null while none was given. */
	private String boundsKey;

	/**
	 * Starts without a state prefix; the bounds can still be kept later through setStatePrefix, or
	 * through a getSettingsKey override that create picks up.
	 */
	public BaseDialog( Shell parentShell ) { super(parentShell); }

	/**
	 * @param statePrefix key under which the size and location are kept
	 * @param persistent which kind of stored entry to use (see {@link SizedTrayDialog})
	 */
	public BaseDialog( Shell parentShell, String statePrefix, boolean persistent )
	{
		super(parentShell, statePrefix, persistent);
		// Recorded so create sees that the bounds are already kept and does not set that up a
		// second time.
		boundsKey = statePrefix;
	}

	@Override protected void initBoundsPersistence( String settingsKey, boolean persistent )
	{
		super.initBoundsPersistence(settingsKey, persistent);
		// Overridden so that every route that sets up the bounds, setStatePrefix included, also
		// records the key.
		boundsKey = settingsKey;
	}

	/** Keeps the size and location of the dialog under the given key prefix. */
	protected void setStatePrefix( String statePrefix ) { initBoundsPersistence(statePrefix, true); }

	/**
	 * The key under which the dialog keeps its settings: by default the state prefix, if any. A
	 * subclass that returns a key here and sets no state prefix gets its size and location kept
	 * under this key.
	 */
	public String getSettingsKey( ) { return boundsKey; }

	/** Sets the window title, now or when the shell is created. */
	public void setDialogTitle( String title )
	{
		setShellTitle(title);
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed() && title != null) shell.setText(title);
	}

	/** Same as {@link #setDialogTitle}. */
	public void setTitle( String title ) { setDialogTitle(title); }

	/** Sets the size the dialog starts with (unless a kept size applies). */
	public void setSize( int width, int height ) { setPreferredSize(width, height); }

	@Override public void create( )
	{
		// Only when no key was recorded, which means only a subclass overriding getSettingsKey
		// reaches the super call. That call bypasses the override, so boundsKey stays null and
		// getSettingsKey keeps returning the subclass's key.
		if (boundsKey == null)
		{
			String key = getSettingsKey();
			if (key != null) super.initBoundsPersistence(key, true);
		}
		super.create();
		// Viewers get their input before the fields are filled, so field setup can rely on viewer
		// content, and the tree selection is restored last, once both exist.
		populateViewers();
		initializeFields();
		restoreTreeSelection();
		// Reset after all hooks, so that modify events fired while the hooks fill the controls do
		// not leave the dialog marked as edited.
		dirty = false;
	}

	/**
	 * Hook called once the dialog's controls and buttons exist, to bring back the selection (and
	 * expanded state) its tree had the last time. The default does nothing.
	 */
	protected void restoreTreeSelection( ) {}

	/**
	 * Hook called once the dialog's controls exist, before {@link #initializeFields}, to give its
	 * viewers their input. The default does nothing.
	 */
	protected void populateViewers( ) {}

	/**
	 * Hook called once the dialog's controls exist, to fill them with their initial values. The
	 * default does nothing.
	 */
	protected void initializeFields( ) {}

	/**
	 * Watches the inputs of the dialog area: a change to a text, combo, spinner, check or radio
	 * button (and the like) marks the dialog {@link #dirty}, and the Return key in a multi-line
	 * text stays in the text rather than pressing the default button (Ctrl/Cmd+Return still
	 * does). Controls already watched are skipped, so it may be called again after controls were
	 * added.
	 */
	protected void initializeControls( )
	{
		Control area = getDialogArea();
		// One listener of each kind is shared by every watched control in the area.
		if (area != null && !area.isDisposed()) watchInputs(area, new DirtyFlagListener(this), new ReturnKeyTraverseBlocker(this));
	}

	private static void watchInputs( Control control, DirtyFlagListener dirtyListener, ReturnKeyTraverseBlocker returnBlocker )
	{
		// The data marker means a control gets its listeners only once, so calling this again adds
		// no duplicate listeners.
		if (control.getData(WATCHED_KEY) == null)
		{
			control.setData(WATCHED_KEY, Boolean.TRUE);
			if (control instanceof Text || control instanceof StyledText || control instanceof Combo
					|| control instanceof CCombo || control instanceof Spinner)
			{
				// Modify covers typing in texts, styled texts, spinners and combos.
				control.addListener(SWT.Modify, dirtyListener);
			}
			// Only check, radio and toggle buttons count, so push buttons are ignored; combos get
			// both a Modify and a Selection listener.
			if ((control instanceof Button && (control.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0)
					|| control instanceof Combo || control instanceof CCombo || control instanceof DateTime
					|| control instanceof Scale || control instanceof Slider)
			{
				control.addListener(SWT.Selection, dirtyListener);
			}
			// Single-line texts keep the default Return behaviour, which presses the default
			// button.
			if ((control instanceof Text || control instanceof StyledText) && (control.getStyle() & SWT.MULTI) != 0)
			{
				control.addTraverseListener(returnBlocker);
			}
		}
		// Children are visited even under a control that is already marked, so controls added
		// later under a watched composite are still picked up.
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
			{
				watchInputs(child, dirtyListener, returnBlocker);
			}
		}
	}

	/**
	 * Checks the input and updates the buttons to match. Subclasses override it to check their
	 * own fields; the default enables the OK button.
	 */
	protected void validate( )
	{
		// getButton gives null before the button bar exists, so calling validate early does not
		// fail.
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && !ok.isDisposed()) ok.setEnabled(true);
	}

	/**
	 * Hook for dialogs that show texts describing their current choices; called when a choice
	 * changes. The default shows none.
	 */
	protected void updateDescriptions( ) {}

	/** Adds a bold heading line to the given area. */
	protected Label addHeading( Composite parent, String text ) { return createBoldLabel(parent, text); }

	/** Adds a wrapping description text to the given area. */
	protected Label addDescription( Composite parent, String text ) { return createLabel(parent, text); }

	/**
	 * Lets the button bar span the dialog's width, with columns of their own widths, so that
	 * controls can be placed at its left end (see {@link #addButtonBarSpacer}).
	 */
	protected void layoutButtonBar( Composite buttonBar )
	{
		Layout layout = buttonBar.getLayout();
		// Equal-width columns would stretch every button to the width of the widest control in the
		// bar, so that setting is turned off.
		if (layout instanceof GridLayout) ((GridLayout) layout).makeColumnsEqualWidth = false;
		Object data = buttonBar.getLayoutData();
		if (data instanceof GridData)
		{
			((GridData) data).horizontalAlignment = SWT.FILL;
			((GridData) data).grabExcessHorizontalSpace = true;
		}
		else
		{
			// A button bar without GridData gets one that fills the width, so the spacer has spare
			// width to take.
			buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	/**
	 * Adds an empty cell that takes the button bar's spare width, pushing the buttons created
	 * after it to the right end and leaving the controls created before it at the left.
	 */
	protected void addButtonBarSpacer( Composite buttonBar )
	{
		// Applies the bar layout first, because the spacer can only take spare width once the bar
		// fills the dialog.
		layoutButtonBar(buttonBar);
		Label spacer = new Label(buttonBar, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Layout layout = buttonBar.getLayout();
		// The JFace button bar raises numColumns as each button is created; the spacer is a cell
		// too, so the count is raised by one to keep every control on one row.
		if (layout instanceof GridLayout) ((GridLayout) layout).numColumns++;
	}

	/**
	 * Hook for buttons of the subclass's own, created before the standard ones in
	 * {@code createButtonsForButtonBar}. The default adds none.
	 */
	protected void createExtraButtons( Composite buttonBar ) {}
}
