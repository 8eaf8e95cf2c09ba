/*
 * Pairs a path text field with a toolbar button that opens a file dialog. createControl builds the
 * text and the button inside a two-column composite, and the button's BrowseListener receives this
 * picker and that composite. activate copies the stored value into the text, and apply writes the
 * text back through setValue. The static create method wraps a Path-valued property in a
 * String-valued one, so the text can be edited as plain text while the property keeps a Path.
 */
package t3.utils.gui;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FileFilters;
import app.utils.PathProperty;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.FileDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;

/**
 * A path text field with a button that opens a file dialog.
 */
public class FilePickerField extends FilePickerBase implements PathSource {
	
	/**
	 * Assigned only in createControl, so activate, apply, getPath and addEditListener need
	 * createControl to have run first.
	 */
	Text pathText;
	private ToolBar browseToolBar;
	private ToolItem browseItem;

	public FilePickerField(Composite parent, PathProperty pathProperty, Supplier shellSupplier) {
		super(parent, pathProperty, shellSupplier);
	}

	@Override
	protected void createControl(Composite parent) {
		Composite browseComposite = new Composite(parent, SWT.NONE);
		browseComposite.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(2).build());
		browseComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		// The factory result is cast, so widgetFactory03 must return a Text or this throws
		// ClassCastException.
		pathText = (Text)ToolBarFactory.widgetFactory03.createWidget(browseComposite);
		pathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		browseToolBar = (ToolBar)ToolBarFactory.widgetFactory11.createWidget(browseComposite);
		browseToolBar.setLayoutData(GridDataBuilder.defaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());

		// SWT.PUSH gives a plain click button; the listener does the dialog work.
		browseItem = new ToolItem(browseToolBar, SWT.PUSH);
		browseItem.setImage(IconFactory.get(IconName.FilePicker));
		browseItem.addSelectionListener(new BrowseListener(this, browseComposite));
	}

	/**
	 * Returns the chosen file as an absolute path, or null when the dialog yields no file, for
	 * example when it is cancelled.
	 */
	protected String openFileDialog(Shell shell) {
		File file = ((FileDialog) new FileDialog(shell, "Select File").setFilter(FileFilters.ANY_FILE)).openFile();
		if (file == null) {
			return null;
		}
		return file.getAbsolutePath();
	}

	public ToolBar getToolBar()
	{
		return browseToolBar;
	}
	@Override
	public void activate() {
		// The stored value is cast to String; the wrapper built by create returns Path.toString(),
		// so it fits.
		pathText.setText((String) get());
	}

	@Override
	public void apply() {
		// Stores the text untrimmed, while getPath trims it: "  /tmp/a " is stored as typed but
		// read back by getPath as "/tmp/a".
		setValue(pathText.getText());
	}

	public static FilePickerField create(Composite parent, PathProperty property,
		Supplier shellSupplier) {
		// The setter parses the text with Paths.get, which throws InvalidPathException for a
		// string the file system rejects. The getter converts back with toString. The wrapped
		// property keeps the original's name.
		return new FilePickerField(parent, new PathProperty(String.class, (BiConsumer<Object, String>) (o, p) -> property.set(o, Paths.get(p)), o -> ((Path) property.get(o)).toString(),
			property.getName()), shellSupplier);
	}
	public String getPath() {
		return pathText.getText().trim();
	}
	@Override
	public void addEditListener(Runnable runnable) {
		// Edits are detected through key events on the text, so changes that come without a key
		// press are not reported here.
		pathText.addKeyListener(new PathKeyListener(this, runnable));
	}

}
