/*
 * Row widget for picking a server. It is a two-column grid: the caller's label, then a pane
 * holding a server icon, the current server name and a Choose button. The button's clicks go to
 * ChooseServerListener, which receives the onServer callback, the doConnect consumer and the
 * server label. Everything is built once in the constructor and no state is kept in fields.
 */
package t3.utils.export.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ServerChooser extends Composite {

    public ServerChooser(Composite parent,int style,String labelText,String server, Runnable onServer, Consumer doConnect) {
        super(parent, style);
        this.build(labelText,server, onServer,doConnect);
    }

    private void build(String labelText,String server, Runnable onServer, Consumer doConnect) {
        this.setLayout(GridLayoutBuilder.create().numColumns(2).build());
        this.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Label label = new Label(this, SWT.NONE);
        label.setText(labelText);
        Composite chooserPane = new Composite(this, SWT.NONE);
        // The inner pane has three columns, for icon, name and button, with 5 pixels of spacing in
        // both directions.
        chooserPane.setLayout(GridLayoutBuilder.create().spacing(5, 5).numColumns(3).build());
        chooserPane.setLayoutData(GridDataBuilder.fillBuilder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Label connectionAdminLabel = new Label(chooserPane, SWT.NONE);
        connectionAdminLabel.setImage(IconFactory.create(IconName.Server));
        // The server label grabs the spare horizontal space, so the Choose button stays at the
        // right edge.
        CLabel serverLabel = new CLabel(chooserPane, SWT.NONE);
        serverLabel.setLayoutData(GridDataBuilder.fillBuilder().span(0, 2).grab(true, false).build());
        serverLabel.setText(server);
        Button chooseButton = new Button(chooserPane, SWT.PUSH);
        chooseButton.setLayoutData(GridDataBuilder.create().grab(false, false).build());
        chooseButton.setText("Choose");
        // The label is passed to the listener so that it can update the displayed server name
        // after a new choice.
        chooseButton.addSelectionListener(new ChooseServerListener(this, onServer, serverLabel, doConnect));
    }
}
