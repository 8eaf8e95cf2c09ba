/*
 * Builds a centred two-column panel in which the icon spans both rows, with the title on the first
 * row and the body on the second. The body composite is handed to the caller's builder during
 * construction. The panel owns a bold copy of the label font and disposes it when the panel is
 * disposed.
 */
package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A message block: an icon beside a bold title, with a body below that the caller fills. Used for
 * panels that stand in for content that cannot be shown (e.g. a tab that failed to restore).
 */
public class MessagePanel extends Composite {

	private final Composite body;

	private Font titleFont;

	/**
	 * Builds the panel in the parent's grid. With bordered, the panel is drawn with a border.
	 * The body builder is called once with the composite to fill.
	 */
	public MessagePanel(Composite parent, Image icon, String title, boolean bordered, Consumer<Composite> bodyBuilder) {
		super(parent, bordered ? SWT.BORDER : SWT.NONE);
		// GridData requires the parent to use a GridLayout. Grabbing vertical space and centring
		// in both directions keeps the panel in the middle of the free area.
		setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 16;
		layout.marginHeight = 16;
		layout.horizontalSpacing = 12;
		setLayout(layout);

		Label iconLabel = new Label(this, SWT.NONE);
		if (icon != null && !icon.isDisposed()) {
			iconLabel.setImage(icon);
		}
		// Spanning two rows keeps the icon beside both the title and the body.
		iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));

		Label titleLabel = new Label(this, SWT.WRAP);
		titleLabel.setText(title == null ? "" : title);
		FontData[] data = titleLabel.getFont().getFontData();
		for (FontData fd : data) {
			// Bold is added to the label's existing style, so an italic default font stays italic.
			fd.setStyle(fd.getStyle() | SWT.BOLD);
		}
		titleFont = new Font(getDisplay(), data);
		titleLabel.setFont(titleFont);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		body = new Composite(this, SWT.NONE);
		GridLayout bodyLayout = new GridLayout(1, false);
		// Zero margins line the body's content up with the title above it.
		bodyLayout.marginWidth = 0;
		bodyLayout.marginHeight = 0;
		body.setLayout(bodyLayout);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (bodyBuilder != null) {
			bodyBuilder.accept(body);
		}

		addDisposeListener(e -> {
			if (titleFont != null) {
				titleFont.dispose();
				titleFont = null;
			}
		});
	}

	/**
	 * Returns the composite below the title that holds the message body.
	 */
	public Composite getBody() {
		return body;
	}
}
