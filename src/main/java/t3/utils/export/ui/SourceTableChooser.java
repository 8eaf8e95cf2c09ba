/*
 * Widget that shows either a link for picking a source table or the chosen table's qualified name
 * with an unset link. A StackLayout keeps one of the two panes visible, starting with the
 * placeholder. showTable fills in the name and shows the selection pane; showPlaceholder switches
 * back. Clicks on the select link go to ClickToSelectListener and clicks on the unset link go to
 * ClearTableListener. Both receive the caller's TableActions, so the surrounding code decides what
 * choosing or clearing does and then calls back into these two methods.
 */
package t3.utils.export.ui;

import com.google.common.collect.Lists;

import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SourceTableChooser extends Composite {
    private final CLabel selectedLabel;
    private final Composite emptyPane;
    private final Composite selectedPane;
    private final StackLayout stack;

    public SourceTableChooser(Composite parent, TableActions tableActions) {
        super(parent, 0);
        this.setLayout(GridLayoutBuilder.create().build());
        this.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        Composite labelParent = new Composite(this, SWT.NONE);
        labelParent.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        this.stack = new StackLayout();
        labelParent.setLayout(this.stack);
        this.emptyPane = new Composite(labelParent, SWT.NONE);
        this.emptyPane.setLayout(GridLayoutBuilder.create().build());
        Link selectLink = new Link(this.emptyPane, SWT.NONE);
        // The whole placeholder text is one anchor, so a click anywhere on it starts table
        // selection.
        selectLink.setText("<a>Click here to select a table ...</a>");
        selectLink.addSelectionListener(new ClickToSelectListener(this, tableActions));
        selectLink.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());
        this.selectedPane = new Composite(labelParent, SWT.NONE);
        this.selectedPane.setLayout(GridLayoutBuilder.create().numColumns(7).build());
        Label tableIconLabel = new Label(this.selectedPane, SWT.NONE);
        tableIconLabel.setImage(IconFactory.create(IconName.Table));
        this.selectedLabel = new CLabel(this.selectedPane, SWT.NONE);
        this.selectedLabel.setLayoutData(GridDataBuilder.create().build());
        Link clearLink = new Link(this.selectedPane, SWT.NONE);
        clearLink.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());
        clearLink.setText("(<a>unset</a>)");
        clearLink.addSelectionListener(new ClearTableListener(this,tableActions));
        // The placeholder is visible until showTable is first called.
        this.stack.topControl = this.emptyPane;
        this.layout(true, true);
    }

    public void showPlaceholder() {
        this.stack.topControl = this.emptyPane;
        // The layout is redone because a StackLayout only moves the new top control into view on
        // the next layout.
        this.layout(true, true);
    }

    public void showTable(String connection, String database, String table) {
        // Null parts are dropped before joining with dots. For example, a null connection with
        // database "sales" and table "orders" gives "sales.orders", and with all three parts null
        // the label is empty.
        String tableName = (String)Lists.newArrayList(new String[]{connection, database, table}).stream().filter(Objects::nonNull).collect(Collectors.joining("."));
        this.selectedLabel.setText(tableName);
        this.stack.topControl = this.selectedPane;
        this.layout(true, true);
    }
}
