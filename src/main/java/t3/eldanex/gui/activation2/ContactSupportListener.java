/*
 * Handles clicks on the support link text of the activation error page by building a tagged
 * support URL and opening it with the desktop's default program.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.web.UrlBuilder;

class ContactSupportListener extends SelectionAdapter {
    final ActivationErrorPage page;

    ContactSupportListener(ActivationErrorPage activationErrorPage) {
        this.page = activationErrorPage;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The source, medium and content tags are all fixed strings, so every click launches the
        // same URL.
        var url = UrlBuilder.create().withSource("connectivity-failure-dialog").withMedium("link").withContent("contact-support");
        Program.launch(url.toUrl());
    }
}
