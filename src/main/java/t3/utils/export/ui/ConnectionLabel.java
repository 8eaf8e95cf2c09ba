/*
 * Widget that shows either a placeholder link asking for a connection or, once one is set, an
 * icon, the connection name and a switch link. A StackLayout keeps exactly one of these panes
 * visible. showConnection stores the full name and shows the connected pane; clearConnection shows
 * the placeholder again and forgets the name. Fitting the name to the available width is deferred
 * through scheduleUpdate, which queues updateLabelText via SwtUtils.runLater and also runs on
 * every resize. Subclasses decide the label text through formatName.
 */
package t3.utils.export.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.DateFormatter;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.OverviewPanel;
import t3.utils.gui.icons.IconFactory;
import t3.utils.messages.Messages;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public abstract class ConnectionLabel extends Composite {
    private final Label nameLabel;
    private final Composite emptyPane;
    private final Composite connectedPane;
    private final StackLayout stack;
    private final Label iconLabel;
    private final Link selectLink;

    public Link getSelectLink() {
        return this.selectLink;
    }

    private final Link switchLink;
    /**
     * This is the untruncated name. While it is null, no connection is shown and updateLabelText
     * has nothing to fit.
     */
    private String fullName = null;

    public ConnectionLabel(Composite parent, ConnectionActions chooserPanel, String emptyText, String iconPath) {
        super(parent, 0);
        this.setLayout(GridLayoutBuilder.create().build());
        this.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Composite labelParent = new Composite(this, SWT.NONE);
        labelParent.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        this.stack = new StackLayout();
        labelParent.setLayout(this.stack);
        this.emptyPane = new Composite(labelParent, SWT.NONE);
        this.emptyPane.setLayout(GridLayoutBuilder.create().build());
        this.selectLink = new Link(this.emptyPane, SWT.NONE);
        // The text is wrapped in an anchor so the placeholder itself is the link, and
        // SelectConnectionListener receives its clicks.
        this.selectLink.setText("<a>" + emptyText + "</a>");
        this.selectLink.addSelectionListener(new SelectConnectionListener(this, chooserPanel));
        this.selectLink.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());
        this.connectedPane = new Composite(labelParent, SWT.NONE);
        // There are three columns: icon, name and switch link.
        this.connectedPane.setLayout(GridLayoutBuilder.create().numColumns(3).build());
        this.iconLabel = new Label(this.connectedPane, SWT.NONE);
        this.iconLabel.setImage(IconFactory.load(iconPath));
        this.nameLabel = new Label(this.connectedPane, SWT.NONE);
        this.nameLabel.setLayoutData(GridDataBuilder.create().grab(false, false).build());
        // A resize schedules a fresh fit of the name, because the available width has changed.
        this.addListener(SWT.Resize, (evt) -> {
            this.scheduleUpdate();
        });
        Messages.bindText(this.nameLabel, "MF_SQL_MONGO_TARGET_CONNECTION_INFO_LABEL");
        this.switchLink = new Link(this.connectedPane, SWT.NONE);
        this.switchLink.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());
        this.switchLink.setText("(<a>Switch connection</a>)");
        this.switchLink.addSelectionListener(new SwitchConnectionListener(this, chooserPanel));
        Messages.bindLink(this.switchLink, "MF_SQL_MONGO_TARGET_SWITCH_CONNECTION_LINK");
        // The placeholder pane is shown first. The update scheduled below finds no name yet and
        // does nothing.
        this.stack.topControl = this.emptyPane;
        this.scheduleUpdate();
    }

    public void scheduleUpdate() {
        SwtUtils.runLater(this, this::updateLabelText);
    }

    public void updateLabelText() {
        if (this.fullName != null) {
            // The GC measures text in the label's font. It is disposed in finally because it holds
            // a native resource even when measuring fails.
            GC gc = new GC(this.nameLabel);

            try {
                int nameWidth = gc.textExtent(this.fullName).x;
                // Available width is the pane width minus the icon, both margins, twice
                // marginWidth, one spacing and the extent of the literal link string. The
                // remainder is what the name may use.
                int maxAvailableWidth = this.connectedPane.getBounds().width
                        - this.iconLabel.getImage().getBounds().width
                        - ((GridLayout) this.connectedPane.getLayout()).marginLeft
                        - ((GridLayout) this.connectedPane.getLayout()).marginRight
                        - ((GridLayout) this.connectedPane.getLayout()).marginWidth * 2
                        - ((GridLayout) this.connectedPane.getLayout()).horizontalSpacing
                        - gc.textExtent("(<a>disconnect</a>)").x;
                if (nameWidth > maxAvailableWidth) {
                    // shorten the name one character at a time until it fits
                    int removedCharCount = 0;
                    String ellipsized = DateFormatter.truncate(this.fullName, this.fullName.length() - removedCharCount);

                    for (int textWidth = gc.textExtent(ellipsized).x;
                         textWidth > maxAvailableWidth - 2 && removedCharCount < this.fullName.length();
                         textWidth = gc.textExtent(ellipsized).x
                    ) {
                        ++removedCharCount;
                        ellipsized = DateFormatter.truncate(this.fullName, this.fullName.length() - removedCharCount);
                    }

                    this.nameLabel.setText(ellipsized);
                    ((GridData) this.nameLabel.getLayoutData()).widthHint = gc.textExtent(ellipsized).x + 2;
                } else {
                    this.nameLabel.setText(this.fullName);
                    ((GridData) this.nameLabel.getLayoutData()).widthHint = gc.textExtent(this.nameLabel.getText()).x + 2;
                }

                // Laying out with all descendants makes the new width hint take effect.
                this.connectedPane.layout(true, true);
            } finally {
                gc.dispose();
            }
        }
    }

    public void clearConnection() {
        // Switching back to the placeholder and clearing fullName make later scheduled updates do
        // nothing.
        this.stack.topControl = this.emptyPane;
        this.fullName = null;
        this.layout(true, true);
    }

    public void showConnection(Connection2 connection2, String alias, String version) {
        ConnectionInfo info = connection2.getInfo();
        String server = info.getName();
        this.nameLabel.setText(this.formatName(server, alias, version));
        // The full name is kept separately because nameLabel may later hold a shortened form, and
        // every refit starts from this value.
        this.fullName = this.formatName(server, alias, version);
        this.nameLabel.setToolTipText(info.getTooltip());
        // The icon shows the read-only state only when the READ_ONLY_LOCK feature is enabled and
        // the connection itself is read-only.
        boolean readOnly = FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK) && info.isReadOnly();
        this.iconLabel.setImage(OverviewPanel.lockIcon(readOnly));
        SwtUtils.resizeToFit(this.nameLabel);
        this.stack.topControl = this.connectedPane;
        // The label is sized to the full text first, and the deferred update then shortens it once
        // the pane's real width is known.
        this.scheduleUpdate();
        this.layout(true, true);
    }

    public abstract String formatName(String server, String alias, String version);

    @Override
    public void setBackground(Color color) {
        // Child widgets keep their own colours, so each one is set explicitly to match the
        // composite.
        super.setBackground(color);
        this.nameLabel.setBackground(color);
        this.emptyPane.setBackground(color);
        this.connectedPane.setBackground(color);
        this.iconLabel.setBackground(color);
        this.selectLink.setBackground(color);
        this.switchLink.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        this.nameLabel.setForeground(color);
        this.emptyPane.setForeground(color);
        this.connectedPane.setForeground(color);
        this.iconLabel.setForeground(color);
        this.selectLink.setForeground(color);
        this.switchLink.setForeground(color);
    }
}
