/*
 * Plain holder for three connection switches: enabled, show-on-startup and auto-connect. Each is a
 * field with a getter and setter, and each is false until set.
 */
package app.utils.connman;

public class ConnectionFlags {
    private boolean enabled;
    private boolean showOnStartup;
    private boolean autoConnect;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setShowOnStartup(final boolean showOnStartup) {
        this.showOnStartup = showOnStartup;
    }

    public void setAutoConnect(final boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isShowOnStartup() {
        return showOnStartup;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }
}
