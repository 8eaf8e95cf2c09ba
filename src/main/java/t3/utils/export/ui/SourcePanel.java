/*
 * Shows one of two panes stacked in the same place: a link to select a SQL connection, or the
 * connection's name with a change link. The constructor builds both panes once and starts with the
 * empty one. After that, showConnection and clearConnection only swap the StackLayout's top
 * control and lay the panel out again. Each link is wired to the given actions through its own
 * listener.
 */
package t3.utils.export.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shows the source SQL connection of an import: a "select a connection" link while there is
 * none, else the connection's name with a "change" link. The links call the given actions.
 */
public class SourcePanel extends Composite {

    /**
     * Both panes share one parent whose StackLayout shows only topControl, so switching panes
     * needs a new layout pass.
     */
    private final StackLayout stack;
    private final Composite emptyPane;
    private final Composite connectedPane;
    private final CLabel nameLabel;

    public SourcePanel(Composite parent, ConnectionActions actions) {
        super(parent, 0);
        this.setLayout(GridLayoutBuilder.create().build());
        Composite labelParent = new Composite(this, SWT.NONE);
        labelParent.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        this.stack = new StackLayout();
        labelParent.setLayout(this.stack);

        this.emptyPane = new Composite(labelParent, SWT.NONE);
        this.emptyPane.setLayout(GridLayoutBuilder.create().build());
        Link selectLink = new Link(this.emptyPane, SWT.NONE);
        selectLink.setText("<a>Click here to select a SQL connection ...</a>");
        selectLink.addSelectionListener(new ChooseActionListener(this, actions));

        this.connectedPane = new Composite(labelParent, SWT.NONE);
        this.connectedPane.setLayout(GridLayoutBuilder.create().numColumns(2).build());
        this.nameLabel = new CLabel(this.connectedPane, SWT.NONE);
        // Once a connection is shown, the name label carries a database icon and has the
        // connection URL as its tooltip.
        this.nameLabel.setImage(IconFactory.create(IconName.Database));
        Link switchLink = new Link(this.connectedPane, SWT.NONE);
        switchLink.setText("(<a>change</a>)");
        switchLink.addSelectionListener(new SwitchActionListener(this, actions));

        this.addControlListener(new ResizeListener(this));
        // StackLayout shows nothing while topControl is null, so one pane has to be picked here.
        this.stack.topControl = this.emptyPane;
    }

    /**
     * Shows the given saved SQL connection.
     */
    public void showConnection(t3.sqlnosql.connections.SqlConnection connection) {
        this.nameLabel.setText(connection.getName());
        this.nameLabel.setToolTipText(connection.getUrl());
        this.stack.topControl = this.connectedPane;
        relayout();
    }

    /**
     * Shows the "select a connection" link again.
     */
    public void clearConnection() {
        // The name is blanked so that a stale name is not left on the hidden pane.
        this.nameLabel.setText("");
        this.stack.topControl = this.emptyPane;
        relayout();
    }

    void relayout() {
        if (!isDisposed()) {
            // layout(true, true) also lays out all descendants, which the StackLayout needs in
            // order to hide the old pane and size the new one; it is skipped once the panel is
            // disposed, because laying out a disposed widget throws.
            this.layout(true, true);
        }
    }
}
