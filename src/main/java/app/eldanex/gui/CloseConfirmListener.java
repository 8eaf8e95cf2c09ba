package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Shell close listener that invokes a callback.
 * 
 * Listens for shell close events and:
 * - Removes itself from the main shell's listener list
 * - If the close operation is approved (evt.doit is true), invokes the provided callback
 * 
 * Usage: Attach to shell's close listener and provide a Runnable callback.
 */
class CloseConfirmListener extends ShellAdapter {
    final AppWindow owner;
    final Runnable callback;

    CloseConfirmListener(AppWindow appWindow, Runnable runnable) {
        this.owner = appWindow;
        this.callback = runnable;
    }

    @Override // org.eclipse.swt.events.ShellAdapter, org.eclipse.swt.events.ShellListener
    public void shellClosed(ShellEvent shellEvent) {
        // Listen only once
        AppWindow.mainShell.removeShellListener(this);
        
        // Run the callback only if the close is approved
        if (shellEvent.doit) {
            this.callback.run();
        }
    }
}
