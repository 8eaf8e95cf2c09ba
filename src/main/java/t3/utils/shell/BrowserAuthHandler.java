/*
 * Collects a shell's text output and, on the first start signal, searches it for a verification
 * URL and a user code, then shows a device-code sign-in dialog on the UI thread. lineCollector
 * fills the shared lines list, startAuthFlow reads that list once, and closeAuth later closes
 * whichever dialog was opened. The pending flag keeps a second start signal from opening another
 * dialog. If either the URL or the code is not found, a plain message box shows all the collected
 * text instead.
 */
package t3.utils.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.ProgressListener;
import app.utils.gui.dialogs.MessageBox;
import app.utils.gui.dialogs.MessageIcon;
import t3.common.oidc.AuthDialogController;
import t3.utils.swt.SwtUtils;

/**
 * This is a utility class that encapsulates the logic responsible for window creation for OIDC device code flow.
 */
public class BrowserAuthHandler {

    /**
     * Filled by lineCollector, which drops null lines, and read once by startAuthFlow, which joins
     * the entries with no separator.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Written inside UI-thread tasks and read by closeAuth's task; volatile so writes made on one
     * thread are visible on the others.
     */
    private volatile AuthDialogController authFlow;
    private volatile MessageBox browserDialog;
    private volatile boolean pending = true;
    private String clientName = "";

    public Consumer<String> lineCollector() {
        return line -> {
            if (line != null) {
                lines.add(line);
            }
        };
    }

    /**
     * The argument is ignored. The sign-in dialog is closed if one exists, otherwise the message
     * box is, and this is done on the UI thread where both were created.
     */
    public Consumer<String> closeAuth() {
        return s -> SwtUtils.runOnUiThread(() -> {
            if (authFlow != null) {
                authFlow.closeDialog();
            } else if (browserDialog != null) {
                browserDialog.close();
            }
        });
    }

    public void setClientName(String name) {
        clientName = name;
    }

    /** Takes the client name the verification dialog shows from the OIDC sign-in settings. */
    public void applySettings(t3.common.oidc.OidcCallbackContext settings) {
        setClientName(settings.getClientId());
    }

    /**
     * Only the first call does anything: pending is cleared before any work, so later calls return
     * at once.
     */
    public Consumer<String> startAuthFlow() {
        return s -> {
            if (pending) {
                pending = false;
                String text = String.join("", lines);
                String verificationUri = extractUrl(text);
                String userCode = extractCode(text);

                // If either value is blank, all collected text is shown in an informational box.
                // For example, output with a URL but no run of six or more capitals or digits ends
                // up here.
                if (StringUtils.isBlank(verificationUri) || StringUtils.isBlank(userCode)) {
                    SwtUtils.runOnUiThread(() -> {
                        browserDialog = new MessageBox(AppWindow.getShell(), "Complete authentication in the browser", text,
                                MessageBox.builder()
                                        .icon(MessageIcon.INFORMATION)
                                        .header("Browser authentication needed"));
                        browserDialog.open();
                    });
                } else {
                    SwtUtils.runOnUiThread(() -> {
                        authFlow = new AuthDialogController();
                        authFlow.showVerificationDialog(verificationUri, userCode, clientName);
                    });
                }
            }
        };
    }

    private String extractCode(String out) {
        if (out == null) {
            return null;
        }
        // The code is the first standalone run of at least six upper-case letters or digits. For
        // example, in "enter ABCD1234 now" it is ABCD1234; lower-case letters never match.
        Pattern CODE_REGEX = Pattern.compile("\\b[A-Z0-9]{6,}\\b");
        Matcher m = CODE_REGEX.matcher(out);
        return m.find() ? m.group() : null;
    }

    private String extractUrl(String out) {
        if (out == null) {
            return null;
        }
        Pattern URL_REGEX = Pattern.compile("https://[^\\s]+");
        Matcher m = URL_REGEX.matcher(out);
        return m.find() ? m.group() : null;
    }

    /**
     * Supplies a cancel check that never stops output collection.
     */
    public BooleanSupplier neverCancelled() {
        return () -> false;
    }

    /**
     * Logs err as the throwable, with t used as the message format and msg as its argument.
     */
    public ProgressListener errorLogger() {
        return (t, msg, err) -> Logger.error((Throwable) err, (String) t, msg);
    }

}
