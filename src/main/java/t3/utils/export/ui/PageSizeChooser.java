/*
 * A two-column grid composite: a label, then a text field that grabs the spare width. The field
 * starts at PageSize's default size, and getPageSize reads it back as an int whenever asked.
 */
package t3.utils.export.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A labelled field for the number of rows a preview page shows. It starts at the default page size
 * and goes back to it when left empty (see SizeFocusListener); only digits can be typed.
 */
public class PageSizeChooser extends Composite {
    final Text sizeField;

    public PageSizeChooser(Composite parent, int style) {
        super(parent, style);
        this.setLayout(GridLayoutBuilder.create().numColumns(2).build());
        Label label = new Label(this, SWT.NONE);
        label.setText("Page size:");
        this.sizeField = new Text(this, SWT.BORDER);
        this.sizeField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        this.sizeField.setText(PageSize.getDefaultSize().getSizeAsString());
        // Typed text that is not all digits is refused.
        this.sizeField.addListener(SWT.Verify, (evt) -> {
            // Deleting sends empty text, and allMatch on an empty stream is true, so erasing is
            // allowed; a pasted "12a" is refused as a whole.
            evt.doit = evt.text.chars().allMatch(Character::isDigit);
        });
        this.sizeField.addFocusListener(new SizeFocusListener(this));
    }

    /** The typed page size, or the default one while the field holds no number. */
    public int getPageSize() {
        try {
            // An empty field, or a number too big for an int such as "99999999999", throws
            // NumberFormatException and yields the default size. Leading zeros parse normally, so
            // "007" gives 7.
            return Integer.parseInt(this.sizeField.getText());
        } catch (NumberFormatException e) {
            return PageSize.getDefaultSizeAsInt();
        }
    }
}
