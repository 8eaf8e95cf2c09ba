/*
 * Base page whose hooks are called by WizardDialog and WizardBase: refresh when the page becomes
 * current, onNext when Next is pressed on it, aboutToLeave before another page is shown, and
 * performCancel when the wizard is cancelled. createControl makes one composite, hands it to
 * createLayout and registers it afterwards. The default createLayout applies createLayoutBuilder's
 * layout before createPage fills the composite, so a subclass may override any one of the three
 * steps.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Base wizard page that takes part in the {@link WizardDialog} life cycle: it is refreshed each
 * time it is shown, may veto Next ({@link #onNext()}) or leaving it ({@link #aboutToLeave()}), and
 * builds its body in {@link #createLayout(Composite)} (by default the layout from
 * {@link #createLayoutBuilder()} and then {@link #createPage(Composite)}).
 */
public abstract class TableView extends WizardPage {

	/**
	 * Starts true; within this class only its two accessors read or write it.
	 */
	private boolean autoAdvance = true;

	protected TableView(String pageName) {
		super(pageName);
	}

	protected TableView(String pageName, String title) {
		super(pageName, title, null);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Layout and children are set up before setControl, so the registered control is already
		// filled.
		createLayout(composite);
		setControl(composite);
	}

	/** Builds the page body into the page's own composite. */
	protected void createLayout(Composite composite) {
		composite.setLayout(createLayoutBuilder().build());
		createPage(composite);
	}

	/** The layout of the page's composite, used by the default {@link #createLayout(Composite)}. */
	protected GridLayoutBuilder createLayoutBuilder() {
		return GridLayoutBuilder.create();
	}

	/** Fills the page's composite; called by the default {@link #createLayout(Composite)}. */
	protected void createPage(Composite composite) {
	}

	/**
	 * Adds a header band to the top of the page: the title in bold, the description below it and
	 * a separator line, for pages shown in a dialog without a title area.
	 */
	protected Composite createHeader(Composite parent, String title, String description) {
		Composite header = new Composite(parent, SWT.NONE);
		header.setLayout(GridLayoutBuilder.create().margins(15, 10).spacing(0, 5).build());
		header.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
		Label titleLabel = new Label(header, SWT.NONE);
		titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// A null title gives an empty bold label; a null or empty description adds no label at
		// all.
		titleLabel.setText(title == null ? "" : title);
		if (description != null && !description.isEmpty()) {
			Label descriptionLabel = new Label(header, SWT.WRAP);
			descriptionLabel.setText(description);
			descriptionLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
		}
		// The separator is a child of parent, not of header, so it comes right after the header as
		// its sibling in parent's layout.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		return header;
	}

	/** Called by the wizard dialog each time the page becomes the current page. */
	public void refresh() {
	}

	/**
	 * Called when Next is pressed on this page, before the next page is shown.
	 *
	 * @return false to stay on the page (the page then moves on by itself when it is ready)
	 */
	public boolean onNext() {
		// WizardDialog.nextPressed stops when this returns false, before JFace moves to the next
		// page.
		return true;
	}

	/**
	 * Called before the dialog shows another page.
	 *
	 * @return false to stay on this page
	 */
	public boolean aboutToLeave() {
		// WizardDialog.showPage asks this only when the target page is non-null and differs from
		// this page. JFace's Back and Next both go through showPage, so on Next this is asked
		// after onNext.
		return true;
	}

	/** Called when the wizard is cancelled while the page exists; false keeps the dialog open. */
	public boolean performCancel() {
		// WizardBase.performCancel asks pages in the order they were added and stops at the first
		// false.
		return true;
	}

	/** Whether the page moves to the next page by itself once its work is done. */
	public boolean isAutoAdvance() {
		return autoAdvance;
	}

	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	/** The dialog that shows the page, or null before the page is added to one. */
	@Override
	public IWizardContainer getContainer() {
		return super.getContainer();
	}

	/** Whether the page is the one the wizard dialog shows now; safe to call from any thread. */
	@Override
	public boolean isCurrentPage() {
		IWizardContainer container = getContainer();
		// A page not yet in a dialog has a null container and reports false; the comparison is by
		// identity.
		return container != null && container.getCurrentPage() == this;
	}
}
