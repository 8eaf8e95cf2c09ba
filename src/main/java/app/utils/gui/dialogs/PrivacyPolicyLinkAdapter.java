/*
 * Selection listener that opens a fixed privacy-policy web address in the desktop's default
 * handler through SWT Program.launch, whichever widget was selected.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class PrivacyPolicyLinkAdapter extends SelectionAdapter {

    final PrivacyPolicyPanel owner;

    PrivacyPolicyLinkAdapter(PrivacyPolicyPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        String url;
        url = "http://vendor.example/privacy-policy";
        Program.launch(url);
    }
}
