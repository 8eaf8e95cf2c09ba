/*
 * A JFace WizardDialog that calls the TableView hooks: nextPressed asks onNext, showPage asks
 * aboutToLeave, and update calls refresh once per newly current page, tracked in refreshedPage.
 * Options fixed in the constructor decide the shell's resize style, the help button, the header
 * and the button bar. With DialogStyle.NONE, createContents hides the title area and hides it
 * again on every resize. setSize and setLocation store values that getInitialSize and
 * getInitialLocation use when the dialog opens, and apply them at once if the shell already
 * exists.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog that drives {@link TableView} pages: each shown page is refreshed, Next asks the
 * page's {@link TableView#onNext()}, and a page change asks the current page's
 * {@link TableView#aboutToLeave()}. The header can be hidden ({@link DialogStyle#NONE}), a
 * {@link WizardBase} can add its own controls at the left of the button bar, and size and location
 * can be set before the dialog opens.
 */
public class WizardDialog extends org.eclipse.jface.wizard.WizardDialog {

	private final DialogStyle style;
	private final boolean themedButtonBar;
	private final WizardBase buttonBarContributor;

	private Point size;
	private Point location;
	/**
	 * update compares the current page against this, so repeated updates on the same page refresh
	 * it only once.
	 */
	private IWizardPage refreshedPage;

	public WizardDialog(Shell parentShell, IWizard wizard) {
		// Defaults: title area shown, plain button bar, resizable, no help button, no contributor.
		this(parentShell, wizard, DialogStyle.TITLE, false, true, false, null);
	}

	/**
	 * @param style whether the title area is shown
	 * @param themedButtonBar whether the button bar takes the background of the pages
	 * @param resizable whether the user may resize the dialog
	 * @param helpAvailable whether the help button is shown
	 * @param buttonBarContributor adds controls at the left of the button bar, may be null
	 */
	public WizardDialog(Shell parentShell, IWizard wizard, DialogStyle style, boolean themedButtonBar,
			boolean resizable, boolean helpAvailable, WizardBase buttonBarContributor) {
		super(parentShell, wizard);
		this.style = style == null ? DialogStyle.TITLE : style;
		this.themedButtonBar = themedButtonBar;
		this.buttonBarContributor = buttonBarContributor;
		setHelpAvailable(helpAvailable);
		int shellStyle = getShellStyle();
		// Resizable adds SWT.RESIZE and SWT.MAX to JFace's shell style; otherwise both bits are
		// masked off, even if the default style had them.
		setShellStyle(resizable ? shellStyle | SWT.RESIZE | SWT.MAX : shellStyle & ~(SWT.RESIZE | SWT.MAX));
	}

	/** Sets the size the dialog opens with (or resizes it when it is open). */
	public void setSize(int width, int height) {
		// Before the shell exists, the size is only kept here for getInitialSize.
		size = new Point(width, height);
		if (getShell() != null && !getShell().isDisposed()) {
			getShell().setSize(size);
		}
	}

	/** Sets the location the dialog opens at (or moves it when it is open). */
	public void setLocation(int x, int y) {
		location = new Point(x, y);
		if (getShell() != null && !getShell().isDisposed()) {
			getShell().setLocation(location);
		}
	}

	@Override
	protected Point getInitialSize() {
		// Null until setSize is called; until then JFace computes the size.
		return size != null ? size : super.getInitialSize();
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		return location != null ? location : super.getInitialLocation(initialSize);
	}

	/** The dialog button with the given id (such as {@code IDialogConstants.NEXT_ID}), or null. */
	@Override
	public Button getButton(int id) {
		return super.getButton(id);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		if (style == DialogStyle.NONE && contents instanceof Composite) {
			Composite composite = (Composite) contents;
			hideTitleArea(composite);
			// The title area lays itself out again whenever the shell is resized (its listener
			// was added first, so it runs first); the work area is pulled back up after it.
			getShell().addListener(SWT.Resize, e -> hideTitleArea(composite));
		}
		return contents;
	}

	/** The work area is the first child of the contents; the others belong to the title area. */
	private static void hideTitleArea(Composite contents) {
		// The resize listener may call this at any time; a disposed or childless composite is left
		// alone.
		if (contents.isDisposed()) {
			return;
		}
		Control[] children = contents.getChildren();
		if (children.length == 0) {
			return;
		}
		for (int i = 1; i < children.length; i++) {
			children[i].setVisible(false);
		}
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		// Attachments at 0% and 100% with offset 0 pin the work area to every edge, so it takes
		// the room the hidden title area had.
		children[0].setLayoutData(data);
		// layout(true, true) lays out all descendants again, not only the direct children.
		contents.layout(true, true);
	}

	/**
	 * A progress part without the stop button: the button's image is an SVG, which this SWT
	 * cannot render, and the wizards here run no cancellable operations in the dialog.
	 */
	@Override
	protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
		return new ProgressMonitorPart(composite, layout, false);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		if (buttonBarContributor == null) {
			// Without a contributor JFace's own bar is used, so themedButtonBar has no effect
			// then.
			return super.createButtonBar(parent);
		}
		Composite bar = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		bar.setLayout(layout);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Composite left = new Composite(bar, SWT.NONE);
		// The left cell grabs the spare width, which pushes JFace's buttons, built in the second
		// column, to the right.
		left.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		buttonBarContributor.createControl(left);
		// A contributor that sets no layout gets a default GridLayout, since a composite without a
		// layout neither sizes nor places its children.
		if (left.getLayout() == null) {
			left.setLayout(new GridLayout());
		}
		Control buttons = super.createButtonBar(bar);
		if (themedButtonBar) {
			// INHERIT_DEFAULT lets the bar's children, the contributed controls and the buttons
			// alike, take the bar's background.
			bar.setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
		// Returns JFace's button composite rather than the outer bar, the same kind of control the
		// caller gets without a contributor.
		return buttons;
	}

	@Override
	protected void nextPressed() {
		IWizardPage current = getCurrentPage();
		// A veto leaves the dialog on the same page; pages that are not TableView go on as in
		// JFace.
		if (current instanceof TableView && !((TableView) current).onNext()) {
			return;
		}
		super.nextPressed();
	}

	@Override
	public void showPage(IWizardPage page) {
		IWizardPage current = getCurrentPage();
		// Showing the page that is already current, or null, skips the question.
		if (page != null && current != page && current instanceof TableView
				&& !((TableView) current).aboutToLeave()) {
			return;
		}
		super.showPage(page);
	}

	/** Runs after every page change (and for the starting page): refreshes a newly shown page. */
	@Override
	protected void update() {
		super.update();
		IWizardPage current = getCurrentPage();
		if (current != refreshedPage) {
			refreshedPage = current;
			if (current instanceof TableView) {
				((TableView) current).refresh();
				// The buttons are updated again because refresh may change whether the page is
				// complete.
				updateButtons();
			}
		}
	}
}
