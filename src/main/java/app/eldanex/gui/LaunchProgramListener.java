package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ExternalLinks;

/**
 * Selection listener that launches an external link from a menu item.
 * 
 * Uses the SWT Program API to open the link's URL with the system's
 * associated application.
 */
class LaunchProgramListener extends SelectionAdapter {
    final ShellMenuBuilder owner;
    final ExternalLinks link;

    /**
     * Constructor.
     *
     * @param shellMenuBuilder parent menu builder
     * @param externalLinks the link to launch
     */
    LaunchProgramListener(ShellMenuBuilder shellMenuBuilder, ExternalLinks externalLinks) {
        this.owner = shellMenuBuilder;
        this.link = externalLinks;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Launch the associated application with the URL
        Program.launch(this.link.getUrl());
    }
}
