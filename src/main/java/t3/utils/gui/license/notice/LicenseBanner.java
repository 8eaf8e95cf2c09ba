/*
 * Builds an SWT panel for one license from a NoticeModel: a bold title row with an optional action
 * button, then an optional severity panel and a wrapping description link. create produces the
 * model by having the license accept a NoticeBuilder, which keeps the refresh callback. Button
 * clicks go to ButtonSelectionListener, which runs the model's action handler with this banner.
 * Link clicks go to LinkSelectionListener. The model's enabled flag switches the title and
 * description to a grey text colour.
 */
package t3.utils.gui.license.notice;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.proxy.NoticePanel;
import t3.utils.gui.proxy.NoticeSeverityLevel;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class LicenseBanner extends Composite {

	/**
	 * Set once in the constructor before layoutContents reads it, and read by
	 * ButtonSelectionListener to reach the action handler.
	 */
	final NoticeModel notice;

	/**
	 * Theme colour with an RGB fallback, used as the background of the banner, both row
	 * composites, the label, the toolbar and the link, so the panel reads as one block.
	 */
	private final Color backgroundColor = Theme.getColor("alternate-background", new RGB(227, 227, 227));
	/**
	 * Falls back to the display's system grey when the theme has no entry for this name.
	 */
	private final Color borderColor = Theme.getColorOrDefault("smooth-border",
			Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
	/**
	 * Applied to the title and description only when the notice is disabled, as for an ended or
	 * deactivated subscription.
	 */
	private final Color disabledTextColor = Theme.getColor("license-text-disabled", new RGB(153, 153, 153));

	LicenseBanner(Composite parent, NoticeModel notice) {
		super(parent, SWT.BORDER);

		this.notice = notice;

		layoutContents();
	}

	/**
	 * The license's accept selects the matching NoticeBuilder visit method, which returns the
	 * model. The builder keeps refresh for actions that must reload the view.
	 */
	public static LicenseBanner create(Composite parent, License license, Runnable refresh) {
		NoticeModel model = license.accept(new NoticeBuilder(refresh));
		return new LicenseBanner(parent, model);
	}

	private void layoutContents() {
		setLayout(GridLayoutBuilder.create().withMargin(0, 0).withSpacing(0, 0).build());
		setLayoutData(GridDataBuilder.create().withGrab(true, false).build());
		setBackground(backgroundColor);
		setForeground(borderColor);

		Composite titleBarComposite = new Composite(this, SWT.NONE);
		// Two columns: the title grabs the spare width, and the optional toolbar sits
		// right-aligned in the second column.
		titleBarComposite.setLayout(GridLayoutBuilder.create().withSpacing(10, 10).withColumns(2).build());
		titleBarComposite.setLayoutData(GridDataBuilder.create().withGrab(true, false).build());
		titleBarComposite.setBackground(backgroundColor);

		Label lblTitle = new Label(titleBarComposite, SWT.NONE);
		lblTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		lblTitle.setLayoutData(
				GridDataBuilder.create().withAlignment(SWT.FILL, SWT.CENTER).withGrab(true, false).build());
		lblTitle.setBackground(backgroundColor);

		lblTitle.setText(notice.title);

		if (!notice.enabled) {
			lblTitle.setForeground(disabledTextColor);
		} else {
			lblTitle.setForeground(Theme.getNamedColor("text"));
		}

		// Only notices with an action get a toolbar; without one, the title row has just the
		// label.
		if (notice.action != null) {
			final ToolBar toolBar = new ToolBar(titleBarComposite, SWT.FLAT | SWT.RIGHT);
			toolBar.setLayoutData(GridDataBuilder.create().withAlignment(SWT.RIGHT, SWT.CENTER).build());
			toolBar.setBackground(backgroundColor);
			toolBar.setForeground(Theme.getNamedColor("text"));

			final ToolItem button = new ToolItem(toolBar, SWT.PUSH);

			// The usage notice's explanation action passes a null icon here.
			button.setImage(IconFactory.createImage(notice.action.icon));
			button.setText(notice.action.description);

			button.addSelectionListener(new ButtonSelectionListener(this));

		}

		// Runs before the content row is added, so at this point the banner holds only the title
		// row.
		SwtUtils.applyDefaultStyle(this);

		Composite contentComposite = new Composite(this, SWT.NONE);
		contentComposite.setLayout(GridLayoutBuilder.create().withSpacing(10, 10).build());
		contentComposite.setLayoutData(GridDataBuilder.create().withGrab(true, false).build());
		contentComposite.setBackground(backgroundColor);

		// Severity maps one to one onto the panel's enum. Subscription, purchase and Access
		// Manager notices carry no message and skip this panel.
		if (notice.message != null) {
			String text = notice.message.text;
			NoticeSeverityLevel severity;
			switch (notice.message.severity) {
			case INFO:
				severity = NoticeSeverityLevel.INFO;
				break;
			case WARNING:
				severity = NoticeSeverityLevel.WARNING;
				break;
			case ERROR:
				severity = NoticeSeverityLevel.ERROR;
				break;
			default:
				// Unreachable while NoticeSeverity has only these three constants; a new constant
				// would fail here at runtime.
				throw new IncompatibleClassChangeError();
			}
			NoticePanel messageComposite = new NoticePanel(contentComposite, text, severity);
		}

		// SWT.WRAP with horizontal grab lets long descriptions break across lines within the
		// banner's width.
		Link lblDescription = new Link(contentComposite, SWT.WRAP);
		lblDescription.setText(notice.linkText);
		lblDescription.setLayoutData((GridDataBuilder.create().withGrab(true, false).build()));
		lblDescription.addSelectionListener(new LinkSelectionListener(this, lblDescription));
		lblDescription.setBackground(backgroundColor);

		if (!notice.enabled) {
			lblDescription.setForeground(disabledTextColor);
		} else {
			lblDescription.setForeground(Theme.getNamedColor("text"));
		}
	}

}
