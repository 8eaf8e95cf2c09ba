/*
 * On mouse down, opens the help page URL with the system's default program, then disposes the
 * tooltip popup it was given.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.program.Program;

import app.utils.ExternalLinks;

class LaunchHelpListener extends MouseAdapter {
    final TooltipPopup popup;

    LaunchHelpListener(TooltipPopup popup) {
        this.popup = popup;
    }

    @Override
    public void mouseDown(MouseEvent event) {
        Program.launch(ExternalLinks.HELP_PAGE.getUrl());
        popup.dispose();
    }
}
