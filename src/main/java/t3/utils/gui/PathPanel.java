/*
 * Pairs a path text with a Browse button in a zero-margin two-column grid. Every change goes to
 * the modify callback with the raw text, whether it is typed or comes from setPath or the dialog,
 * while getPath trims. The supplier gives the default folder for both the field's hint and the
 * dialog's starting folder when the field is empty. Instances come only from the builder.
 */
package t3.utils.gui;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;

/**
 * A target path field with a "Browse..." button that opens a save dialog in the default folder.
 * Every edit is passed to the modify callback. Built with {@link #create}.
 */
public class PathPanel extends Composite {

	private final Text pathText;
	private final Supplier<String> defaultDirectory;

	private PathPanel(Composite parent, Consumer<String> onModify, Supplier<String> defaultDirectory) {
		super(parent, SWT.NONE);
		this.defaultDirectory = defaultDirectory;
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		pathText = new Text(this, SWT.SINGLE | SWT.BORDER);
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// onModify must be non-null, since every change calls it, and it receives the text
		// untrimmed.
		pathText.addModifyListener(e -> onModify.accept(pathText.getText()));

		Button browse = new Button(this, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> browse());
		// Shows the default folder as the hint from the start.
		refresh();
	}

	/**
	 * Starts building a panel in the parent.
	 *
	 * @param onModify         told the path after each edit
	 * @param defaultDirectory the folder the browse dialog starts in when no path is entered
	 */
	public static Builder create(Composite parent, Consumer<String> onModify, Supplier<String> defaultDirectory) {
		return new Builder(parent, onModify, defaultDirectory);
	}

	public String getPath() {
		return pathText.getText().trim();
	}

	/** Shows the path; null shows nothing. The modify callback is told of it. */
	public void setPath(String path) {
		pathText.setText(Strings.nullToEmpty(path));
	}

	/** Shows the default folder as the hint of an empty field. */
	public void refresh() {
		String folder = defaultDirectory == null ? null : defaultDirectory.get();
		// setMessage shows the folder only while the field is empty; call refresh again when the
		// supplier's answer changes.
		pathText.setMessage(Strings.nullToEmpty(folder));
	}

	private void browse() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		String path = getPath();
		// Only an empty field starts in the default folder; an entered path takes precedence.
		if (path.isEmpty()) {
			String folder = defaultDirectory == null ? null : defaultDirectory.get();
			if (!Strings.isNullOrEmpty(folder)) {
				dialog.setFilterPath(folder);
			}
		} else {
			// For "/data/out.json" the dialog opens in "/data" with "out.json" filled in. A bare
			// "out.json" has no parent, so only the name is set.
			File file = new File(path);
			if (file.getParent() != null) {
				dialog.setFilterPath(file.getParent());
			}
			dialog.setFileName(file.getName());
		}
		String chosen = dialog.open();
		// A cancelled dialog returns null and leaves the field as it was.
		if (chosen != null) {
			setPath(chosen);
		}
	}

	/** Builds a {@link PathPanel}. */
	public static final class Builder {
		private final Composite parent;
		private final Consumer<String> onModify;
		private final Supplier<String> defaultDirectory;

		private Builder(Composite parent, Consumer<String> onModify, Supplier<String> defaultDirectory) {
			this.parent = parent;
			this.onModify = onModify;
			this.defaultDirectory = defaultDirectory;
		}

		public PathPanel build() {
			return new PathPanel(parent, onModify, defaultDirectory);
		}
	}
}
