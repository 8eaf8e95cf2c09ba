package app.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.store.AppPreferences;
import t3.utils.prefs.DialogSizeStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;

/**
 * An extension of {@link TrayDialog}
 * that allows dialogs to be sized according to the monitor their in.
 */
public class SizedTrayDialog extends TrayDialog
{
	/** Key-value store for dialog sizes and locations. */
	private final DialogSizeStore sizeStore = AppPreferences.getInstance().getDialogSizeStore();

	/** Chooses between the two kinds of stored size and location entries. */
	private boolean persistent;

	/** Base key under which the dialog size and location are stored. */
	private String settingsKey;

	/** Size used instead of the default initial size, if set. */
	private Point preferredSize;

	/** Location used instead of the default initial location, if set. */
	private Point preferredLocation;

	/** Minimum size of the shell; -1 in a coordinate keeps the current value. */
	private Point minimumSize;

	/** The size computed in {@link #getInitialSize}, applied again in {@link #create}. */
	private Point initialSize;

	private String shellTitle;

	protected SizedTrayDialog( Shell parentShell ) { this(parentShell, null, false); }

	protected SizedTrayDialog( Shell parentShell, String settingsKey, boolean persistent )
	{
		super(parentShell);
		this.settingsKey = settingsKey; 
		this.persistent = persistent;
	}

	/**
	 * Sets the key and kind of the stored size and location after construction; it must be called
	 * before the dialog is created.
	 */
	protected void initBoundsPersistence( String settingsKey, boolean persistent )
	{
		this.settingsKey = settingsKey;
		this.persistent = persistent;
	}

	protected void setPreferredLocation( int x, int y ) { preferredLocation = new Point(x, y); }

	protected void setPreferredSize( int width, int height ) { preferredSize = new Point(width, height); }

	protected void setMinimumDialogSize( int width, int height ) { minimumSize = new Point(width, height); }

	/**
	 * With no key or no live shell, nothing is read from or written to the size store.
	 */
	private boolean shouldSkipPersistence( ) { return Strings.isNullOrEmpty(settingsKey) || SwtUtils.isDisposed(getShell()); }

	/** Returns the key we use to persist the dialog size. */
	private String getSettingsKey( ) { return settingsKey + SwtUtils.getMonitorKey(getShell()); }

	@Override protected Point getInitialSize( )
	{
		// A stored size overrides the preferred or default size only when persistence applies.
		initialSize = (preferredSize == null) ? super.getInitialSize() : preferredSize;

		if (shouldSkipPersistence())
			return initialSize;

		// The persistent flag selects a separate set of store entries. The same flag governs both
		// reading and saving.
		if (persistent)
			initialSize = this.sizeStore.getPersistentSize(getSettingsKey(), initialSize);	
		else
			initialSize = this.sizeStore.getSize(getSettingsKey(), initialSize);

		return initialSize;
	}

	@Override protected Point getInitialLocation( Point initialSize )
	{
		Point initialLocation =
			(preferredLocation == null) ? super.getInitialLocation(initialSize) : preferredLocation;

		if (shouldSkipPersistence())
			return initialLocation;

		if (persistent)
			return this.sizeStore.getPersistentLocation(getSettingsKey(), initialLocation);
		else
			return this.sizeStore.getLocation(getSettingsKey(), initialLocation);
	}

	/**
	 * @param width  the width to give to the dialog, without considering OS "resolution scaling". This
	 *                will be scaled appropriately in case such scaling exists.
	 * @param height the height to give to the dialog, without considering OS "resolution scaling". This
	 *                will be scaled appropriately in case such scaling exists.
	 */
	public void setDefaultSize( int width, int height )
	{
		// The dialog is centered on its parent.
		Rectangle parentSize = getParentShell().getBounds();
		// Scaled for OS display scaling before use as pixels.
		final int W = SwtUtils.scaleX(width);
		final int H = SwtUtils.scaleY(height);

		// The default size is also the minimum, so the dialog cannot be made smaller than it.
		setMinimumDialogSize(W, H);
		setPreferredSize(W, H);

		// Centers the dialog on the parent. With the parent at x=100, width 1000 and W=600, x is
		// (1000-600)/2+100 = 300.
		setPreferredLocation(((parentSize.width - W) / 2) + parentSize.x,
			((parentSize.height - H) / 2) + parentSize.y);
	}

	private void saveSize( )
	{
		if (shouldSkipPersistence())
			return;

		if (persistent)
			this.sizeStore.putPersistentSize(getSettingsKey(), getShell().getSize());
		else
			this.sizeStore.putSize(getSettingsKey(), getShell().getSize());
	}

	private void saveLocation( )
	{
		if (shouldSkipPersistence())
			return;

		if (persistent)
			this.sizeStore.putPersistentLocation(getSettingsKey(), getShell().getLocation());
		else
			this.sizeStore.putLocation(getSettingsKey(), getShell().getLocation());
	}

	protected void setShellTitle( String title ) { shellTitle = title; }

	/** Creates a label with the given text. */
	protected Label createLabel( Composite parent, String text )
	{
		return createLabelWithFont(parent, text, null);
	}

	protected Label createBoldLabel( Composite parent, String text )
	{
		return createLabelWithFont(parent, text, JFaceResources.getFontRegistry().
			getBold(JFaceResources.DEFAULT_FONT));
	}

	private Label createLabelWithFont( Composite parent, String text, Font font )
	{
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		label.setText(text);
		if (font != null) label.setFont(font);
		return label;
	}

	@Override public boolean close( )
	{
		// Saved before super.close() disposes the shell. After disposal, shouldSkipPersistence
		// would skip the save.
		saveSize();
		saveLocation();
		return super.close();
	}

	@Override protected boolean isResizable( )
	{
		// Every subclass is resizable unless it overrides this.
		return true;
	}

	@Override public void create( )
	{
		super.create();

		// getInitialSize sets initialSize during super.create(). It is applied again here after
		// the contents exist.
		if (initialSize != null)
		{
			Point size = initialSize;
			// Without persistence, the shell computes its size using the initial size as hints. A
			// stored size is applied exactly.
			if (shouldSkipPersistence())
			{
				size = getShell().computeSize(initialSize.x, initialSize.y, true);
			}
			getShell().setSize(size);
		}
		// A -1 coordinate keeps the shell's current size. For example, (-1, 300) on a 500x400
		// shell gives a minimum of 500x300.
		if (minimumSize != null)
			getShell().setMinimumSize(applyMinimumSize(
				minimumSize, getShell().getSize()));
		if (shellTitle != null)
			getShell().setText(shellTitle);
	}

	@Override protected Control createButtonBar( Composite parent )
	{
		// The bar's parent is styled before the base class builds the buttons.
		SwtUtils.styleButtonBar(parent);
		return super.createButtonBar(parent);
	}

	private Point applyMinimumSize( Point minimumSize, Point currentSize )
	{
		return new Point(minimumSize.x == -1 ? currentSize.x : minimumSize.x,
			minimumSize.y == -1 ? currentSize.y : minimumSize.y);
	}
}
