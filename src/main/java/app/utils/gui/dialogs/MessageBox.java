/*
 * Modal dialog whose icon, title, heading, buttons and closing behaviour come from an Options
 * object the caller builds fluently. The constructor trims the shell style from those options,
 * configureShell sets the title and fetches the icon, createDialogArea lays out icon, bold heading
 * and a read-only StyledText spanning both columns, and createContents fills in the text once
 * every control exists. Each button's id is its index in the labels, and buttonPressed stores that
 * index as the return code that open gives back.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal message window: an icon and a heading above a read-only, scrollable text holding the
 * message, and a row of buttons. {@link #open()} returns the index of the button clicked, or -1
 * when the window was closed otherwise.
 * <p>
 * The window title is the options' title if set, else the title given; the heading is the
 * options' header if set, else the title given.
 */
public class MessageBox extends Dialog
{
	/** Display options of a message box, set fluently. */
	public static class Options
	{
		/**
		 * Defaults: information icon, one OK button, closable and resizable.
		 */
		private MessageIcon icon = MessageIcon.INFORMATION;
		private String title;
		private String header;
		private String[] buttons = { IDialogConstants.OK_LABEL };
		private boolean cancelable = true;
		private boolean resizable = true;

		public Options icon( MessageIcon icon )
		{
			// A null icon becomes NONE, so configureShell can call getImage without a null check.
			this.icon = (icon == null) ? MessageIcon.NONE : icon;
			return this;
		}

		/** Same as {@link #icon}. */
		public Options withIcon( MessageIcon icon ) { return icon(icon); }

		/** The window title. */
		public Options withTitle( String title )
		{
			this.title = title;
			return this;
		}

		/** Same as {@link #withTitle}. */
		public Options label( String title ) { return withTitle(title); }

		/** The heading shown next to the icon. */
		public Options header( String header )
		{
			this.header = header;
			return this;
		}

		/** The button labels, in order; the first is the default button. */
		public Options buttons( String... labels )
		{
			// A null or empty array keeps the previous labels, so there is always at least one
			// button; cloning keeps later changes to the caller's array out of the box.
			if (labels != null && labels.length > 0) buttons = labels.clone();
			return this;
		}

		/** Whether the window may be closed (or Escape pressed) without clicking a button. */
		public Options cancelable( boolean cancelable )
		{
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * False strips RESIZE and MAX from the shell style in the constructor and makes
		 * isResizable report false.
		 */
		public Options resizable( boolean resizable )
		{
			this.resizable = resizable;
			return this;
		}
	}

	/** Index of the default button. */
	private static final int DEFAULT_BUTTON = 0;

	/** Share of the screen height the message box may take at most when it opens. */
	private static final double MAX_SCREEN_SHARE = 0.6;

	private final String title;
	private final String message;
	private final Options options;

	/** The icon, set when the shell is configured. */
	protected Image image;

	/** Shows the heading. */
	protected Label messageLabel;

	/** Shows the message. */
	protected StyledText detailsText;

	public MessageBox( Shell parentShell, String title, String message, Options options )
	{
		super(parentShell);
		this.title = title;
		this.message = message;
		// A null options argument falls back to defaultKind.
		this.options = (options == null) ? defaultKind() : options;
		// The base constructor already set the style, before the options were known.
		int style = getShellStyle();
		// Example: a style of TITLE | CLOSE | RESIZE | MAX becomes TITLE | CLOSE when resizable is
		// false.
		if (!this.options.resizable) style &= ~(SWT.RESIZE | SWT.MAX);
		// Removing CLOSE drops the title bar's close button; handleShellCloseEvent still refuses
		// other close requests such as Escape.
		if (!this.options.cancelable) style &= ~SWT.CLOSE;
		setShellStyle(style);
	}

	/** New options: an information icon and an OK button. */
	public static Options builder( ) { return new Options(); }

	/** Same as {@link #builder()}. */
	public static Options options( ) { return builder(); }

	/** The options of a plain message box. */
	protected static Options defaultKind( ) { return builder(); }

	/** Shows a message box and waits until it is closed. */
	public static int show( Shell parentShell, String title, String message, Options options )
	{
		return new MessageBox(parentShell, title, message, options).open();
	}

	/** Same as {@link #show}. */
	public static int open( Shell parentShell, String title, String message, Options options )
	{
		return show(parentShell, title, message, options);
	}

	@Override protected void configureShell( Shell shell )
	{
		super.configureShell(shell);
		String windowTitle = (options.title != null) ? options.title : title;
		if (windowTitle != null) shell.setText(windowTitle);
		// System images belong to the display and are not disposed here; NONE gives null, leaving
		// the icon label empty.
		image = options.icon.getImage(shell.getDisplay());
	}

	/** Also asked by the base constructor, before the options are set. */
	@Override protected boolean isResizable( ) { return options == null || options.resizable; }

	@Override protected Control createDialogArea( Composite parent )
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: icon and heading in the first row, the message spanning both in the second.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label imageLabel = new Label(composite, SWT.NONE);
		imageLabel.setImage(image);
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));

		messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		detailsText = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// The matching background makes the read-only text look like a label while keeping its
		// scroll bar and selection.
		detailsText.setBackground(composite.getBackground());
		GridData detailsData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// The width hint keeps long lines wrapping instead of widening the window; the minimums
		// hold at least 40 by 2 characters.
		detailsData.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		Point minSize = detailsMinSize();
		detailsData.minimumWidth = minSize.x;
		detailsData.minimumHeight = minSize.y;
		detailsText.setLayoutData(detailsData);
		return composite;
	}

	/** The smallest size of the message text. */
	protected Point detailsMinSize( )
	{
		// Measured in characters of the dialog font, so the minimum follows the font size.
		return new Point(convertWidthInCharsToPixels(40), convertHeightInCharsToPixels(2));
	}

	@Override protected Control createContents( Composite parent )
	{
		Control contents = super.createContents(parent);
		// The null and disposed checks let a subclass build its dialog area without the text
		// control.
		if (detailsText != null && !detailsText.isDisposed()) detailsText.addKeyListener(new EnterKeyAdapter(this));
		// Window.open computes the initial size only after createContents returns, so the size
		// takes the filled-in text into account.
		populateText();
		return contents;
	}

	/** Puts the heading and the message into their controls; called before the size is set. */
	protected void populateText( )
	{
		String heading = (options.header != null) ? options.header : title;
		// A null heading or message becomes empty text, because SWT controls reject null in
		// setText.
		if (messageLabel != null && !messageLabel.isDisposed()) messageLabel.setText(heading == null ? "" : heading);
		if (detailsText != null && !detailsText.isDisposed()) detailsText.setText(message == null ? "" : message);
	}

	@Override protected Point getInitialSize( )
	{
		Point size = super.getInitialSize();
		Rectangle screen = getShell().getMonitor().getClientArea();
		// Example: with a client area 1000 pixels high the height is capped at 600; the computed
		// width is kept.
		size.y = Math.min(size.y, (int) (screen.height * MAX_SCREEN_SHARE));
		return size;
	}

	@Override protected void createButtonsForButtonBar( Composite parent )
	{
		String[] labels = options.buttons;
		for (int i = 0; i < labels.length; i++) {
			// Only index 0 is the default button, the one Enter activates.
			createButton(parent, i, labels[i], i == DEFAULT_BUTTON);
		}
	}

	/** Any button closes the box, with the button's index as the result. */
	@Override protected void buttonPressed( int buttonIndex )
	{
		// Overriding buttonPressed bypasses Dialog's handling of ids 0 and 1 as OK and Cancel, so
		// every index is returned as is.
		setReturnCode(buttonIndex);
		close();
	}

	/** Confirms the box as the default button does. */
	@Override protected void okPressed( ) { buttonPressed(DEFAULT_BUTTON); }

	/** The window beneath takes the keyboard back, also where no window manager hands it on. */
	@Override public boolean close( )
	{
		Shell parent = getParentShell();
		boolean closed = super.close();
		// forceActive runs only when the close succeeded and the parent still exists.
		if (closed && parent != null && !parent.isDisposed()) parent.forceActive();
		return closed;
	}

	@Override protected void handleShellCloseEvent( )
	{
		// Without the cancelable option the window stays open until a button is clicked.
		if (!options.cancelable) return;
		// -1 keeps a close apart from any button, whose indexes start at 0.
		setReturnCode(-1);
		close();
	}
}
