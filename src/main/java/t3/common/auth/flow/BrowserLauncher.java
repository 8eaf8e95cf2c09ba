package t3.common.auth.flow;

import org.eclipse.swt.program.Program;

/**
 * Opens the URL with the desktop's default handler through SWT.
 */
class BrowserLauncher {

    /**
     * @return false when no program could be started for the URL (no browser on this machine)
     */
    boolean open(String url) {
        return Program.launch(url);
    }

}
