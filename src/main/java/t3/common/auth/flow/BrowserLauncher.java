package t3.common.auth.flow;

import org.eclipse.swt.program.Program;

/**
 * Opens the URL with the desktop's default handler through SWT.
 */
class BrowserLauncher {

    void open(String url) {
            Program.launch(url);
    }

}
