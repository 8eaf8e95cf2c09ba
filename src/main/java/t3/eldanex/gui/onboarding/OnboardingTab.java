package t3.eldanex.gui.onboarding;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.common.net.proxy.ProxyConfig;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.eldanex.mongodb.app.AppStartup;
import t3.eldanex.mongodb.app.MongoAppContext;
import t3.model.SharedResource;
import app.utils.ClosableTab;
import app.utils.FeatureFlags2;
import app.utils.FileFilters;
import app.utils.UniqueNames;
import app.utils.Platform2;
import app.utils.PromptResult;
import app.utils.BrowserFactory;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import t3.utils.connman.files.ConnectionFileStore;
import t3.utils.connman.files.SqlConnectionFiles;
import t3.utils.crypto.keys.cache.KeyStoreCleanup;
import t3.utils.gui.ToolbarItem;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.OverviewContent;
import app.utils.gui.dialogs.SaveChoice;
import t3.utils.gui.dialogs.preferences.security.DefaultKeyStoreMigrator;
import t3.utils.gui.dialogs.preferences.security.KeyStoreListener;
import t3.utils.gui.dialogs.preferences.security.PrivateKeyStoreMigrator;
import t3.utils.gui.dialogs.preferences.security.SchemaPrefetcher;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.store.AppPreferences;
import t3.utils.ad.store.GeneralSettingsStore;
import t3.utils.ad.store.UserSettings;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.FileDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.vault.KeyStoreType;
import t3.utils.ai.PasswordVault;

public class OnboardingTab extends ActiveView implements ClosableTab, ToolbarItem {

    private static final String TYPE_NAME = "OnboardingTab";
    /**
     * The one live tab, set both by getInstance and by the descriptor constructor; the dispose
     * listener resets it to null so that the next getInstance builds a fresh tab.
     */
    private static OnboardingTab instance;

    private final Browser browser;
    ConnectionRegistry connectionManager = ConnectionRegistry.getInstance();
    /**
     * Connections parsed from loaded files; it grows with each load and is filtered down to
     * confirmedIds only inside finish.
     */
    List<ConnectionInfo> importedConnections = new ArrayList<>();
    /**
     * UUIDs the page has confirmed for import; null until a confirm/ action arrives, and while it
     * is null finish saves none of the imported connections.
     */
    private List<UUID> confirmedIds;
    /**
     * Whether finish opens the imported connections; starts true and is toggled by import
     * connectafter/true and connectafter/false.
     */
    private boolean connectImported = true;
    /**
     * Connections the user picked or edited on the page; finish saves them under unique names.
     */
    private List<ConnectionInfo> addedConnections = new ArrayList<>();
    /**
     * Whether finish opens the added connections; starts true and is toggled by connections
     * connectafter/true and connectafter/false.
     */
    private boolean connectAdded = true;
    /**
     * Null until a keystore action arrives; finish tests it against DefaultKeyStore and takes the
     * private key store path otherwise.
     */
    private KeyStoreType keyStoreType;
    /**
     * Text after cryptographic/ in the last keystore action; finish passes it to
     * PasswordVault.fromPassword as the new key store's master password.
     */
    private String keyStoreAlias;
    /**
     * Set at the start of finish; once it is true, confirmClose returns without prompting.
     */
    private boolean finished = false;

    /**
     * Path used by the descriptor: the parent Composite comes from the "parent" argument, and
     * unlike getInstance this path does not call initialize().
     */
    OnboardingTab(OnboardingTabDescriptor descriptor, ArgumentMap params) {
        this((Composite) params.get("parent"));

        instance = this;
    }

    /**
     * The browser field is assigned before loadWelcomePage, because that method writes the page
     * into it.
     */
    private OnboardingTab(Composite parent) throws SWTError {
        super(parent, SWT.NONE);

        final GridLayout layout = GridLayoutBuilder.builder().build();
        setLayout(layout);

        // Uses the theme's quickstart-background colour and falls back to the system white.
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        browser = createBrowser();

        loadWelcomePage();
    }

    /**
     * Creates the embedded browser so that it fills the tab, with JavaScript enabled so that
     * executeScript can drive the page. When the theme hides the browser it starts invisible, and
     * executeScript shows it after the first script runs. On dispose the browser is closed and the
     * static instance cleared; setting doit to false in the menu-detect listener suppresses the
     * context menu; the progress and location listeners feed page loading and link clicks back to
     * this tab.
     */
    @NotNull
    private Browser createBrowser() {
        final Browser browser = BrowserFactory.create(this);

        if (ThemeState.INSTANCE.isBrowserHidden()) {
            browser.setVisible(false);
        }

        browser.setLayoutData(GridDataBuilder.builder().fill(true, true).build());
        browser.setJavascriptEnabled(true);

        addDisposeListener(e -> {
            browser.close();
            OnboardingTab.instance = null;
        });

        browser.addMenuDetectListener(e->{
            e.doit = false;
        });

        browser.addProgressListener(new QuickstartProgressListener(this));
        browser.addLocationListener(new QuickstartLocationListener(this));
        return browser;
    }

    /**
     * Creates and initializes the tab only when none exists; later calls return the same tab
     * whatever parent they pass.
     */
    public static OnboardingTab getInstance(Composite parent) throws SWTError {
        if (instance == null) {
            instance = new OnboardingTab(parent);
            instance.initialize();
        }
        return instance;
    }

    /**
     * Returns null when no tab exists.
     */
    public static DocWriter getInstanceTabItem() {
        if (instance == null) {
            return null;
        }
        return instance.getDocWriter();
    }

    /**
     * Marks onboarding finished in both AppPreferences and UserSettings, but saves only
     * AppPreferences. It syncs the window's setup state only when it disagrees with AppStartup. It
     * does nothing once the window already counts onboarding as finished, and dispose calls it on
     * every close.
     */
    public static void cleanupOnboarding() {
        //if for some reason the finish isn't called, reset to hide setup screen
        if (!AppWindow.getInstance().isOnboardingFinished()) {
            AppPreferences.getInstance().setHasFinishedOnboarding(true);
            UserSettings.getInstance().setHasFinishedOnboarding(true);
            AppPreferences.getInstance().save();
            final var appWindow = AppWindow.getInstance();
            appWindow.setOnboardingFinished(true);
            if (AppStartup.isSetupDone() != appWindow.getSetupState().isSetupDone()) {
                appWindow.getSetupState().markSetupDone();
            }
        }
    }

    /**
     * Hands the URL to the operating system's default program; a failure is only logged.
     */
    final void openLink(final String url) {
        try {
            Program.launch(url);
        } catch (Exception e) {
            Logger.error(e, "Failed to open a link from the quickstart page.");
        }
    }

    /**
     * Queues a JavaScript snippet for the page and returns at once, so the caller never waits for
     * evaluation.
     */
    final void executeScript(final String script) {
        if (isDisposed()) {
            return;
        }
        final var display = getDisplay();
        if (display.isDisposed()) {
            return;
        }
        // Runs later on the UI thread, so the browser is checked again here, since it may have
        // been disposed in the meantime.
        display.asyncExec(() -> {
            try {
                if (SwtUtils.isUnusable(browser)) {
                    return;
                }
                // A script is evaluated only once the page has text; before loadWelcomePage sets
                // it, or after loading fails, the script is silently dropped.
                if (StringUtils.isNotEmpty(browser.getText())) {
                    browser.evaluate(script);
                    if (ThemeState.INSTANCE.isBrowserHidden()) {
                        browser.setVisible(true);
                    }
                }
            } catch (Exception e) {
                // Errors from evaluate end up in a prompt to the user rather than propagating.
                handleBrowserError(e);
            }
        });
    }

    /**
     * Logs the failure and asks whether to turn off the What's new tab; a yes clears that
     * preference and saves it immediately.
     */
    private void handleBrowserError(Throwable t) {
        Logger.error(t, "interaction with the browser component has failed.");
        final boolean disableWhatsNewPageAfterUpdate = MessageBoxes.askYesNo(getShell(),
                "Welcome Page Error",
                "An error has been encountered in attempting to display the What's new Page. " +
                        "If this error happens repeatedly, you may wish to disable the Show What's new tab by deselecting the \"Show What's new tab after updating "
                        + FeatureFlags2.getProductName() +
                        "\" option in the 'Online' tab in Preferences.\n\n" +
                        "Would you like to disable the \"Show What's new tab after updating "
                        + FeatureFlags2.getProductName() +
                        "\" option now?");
        if (disableWhatsNewPageAfterUpdate) {
            AppPreferences.getInstance().setShowWhatsNew(false);
            AppPreferences.getInstance().save();
        }
    }

    /**
     * For example, isStarting true appends startingStep(0); and false appends startingStep(1);.
     */
    final void appendStartingStep(StringBuilder sb, boolean isStarting) {
        sb.append(new StringBuilder("startingStep(" + (isStarting ? "0" : "1") + ");"));
    }

    final void appendStepNumbers(StringBuilder sb) {
        sb.append(new StringBuilder("setStepNumbers();"));
    }

    final void appendKeyboardNavigation(StringBuilder sb) {
        sb.append(new StringBuilder("setKeyboardNavigation();"));
    }

    /**
     * Appends one call that passes every imported connection to the page as an array of {guid,
     * title, source} objects. Names and sources go through escapeEcmaScript so that quotes cannot
     * break the single-quoted JS literals, and a missing or blank source shows the product name
     * instead.
     */
    final void appendImportedConnections(StringBuilder script) {
        final var items = new StringBuilder();
        items.append("updateImportedConnections([");
        for (ConnectionInfo connection : importedConnections) {
            final var sourceInfo = connection.getSource();
            final var source = sourceInfo != null ? sourceInfo.getText().trim() : "";
            items.append(String.format("{guid:'%s', title:'%s', source: '%s'},",
                    connection.getId().toString(),
                    StringEscapeUtils.escapeEcmaScript(connection.getName()),
                    StringEscapeUtils.escapeEcmaScript(source.isEmpty() ? FeatureFlags2.getProductName() : source)
            ));
        }
        // Drops the trailing comma: two connections give updateImportedConnections([{...},{...}]);
        // and none give updateImportedConnections([]);.
        if (!importedConnections.isEmpty()) {
            items.setLength(items.length() - 1);
        }
        items.append("]);");
        script.append(items);
    }

    final void handleImportAction(String subcommand) {
        switch (subcommand) {
            case "connectafter/true":
                this.connectImported = true;
                break;
            case "connectafter/false":
                this.connectImported = false;
                break;
            case "load":
                FileFilters[] patterns = {FileFilters.CONNECTION_FILES, FileFilters.TEXT_FILES, FileFilters.ALL_FILES};
                final var fd = new FileDialog(getShell(), "Import connections from file...").setFilters(patterns);
                // A cancelled dialog returns null, and nothing else happens.
                final var openPath = fd.open();
                if (openPath == null) {
                    return;
                }

                String fileContent = null;
                try {
                    // Read with the platform default charset; a read failure only logs, leaves
                    // fileContent null and is reported by the check below.
                    fileContent = Files.readString(openPath.toPath(), Charset.defaultCharset());
                } catch (IOException e) {
                    Logger.error("Unable to read URI connections file");
                }

                String errorMsg = null;
                if (fileContent == null) {
                    errorMsg = "An error has occurred while loading the file.";
                } else if (fileContent.length() > 1024 * 1024) {
                    errorMsg = "The connection string is too long.";
                }

                if (errorMsg != null) {
                    final String msg = errorMsg;
                    SwtUtils.runSafely(getShell(), (Runnable) () -> {
                        MessageDialog.openInformation(getShell(), "Import Connections", msg);
                    });
                    return;
                }


                importConnections(fileContent);
                break;
            default:
                // Every other subcommand is read as confirm/ followed by comma-separated UUIDs,
                // and confirm/ alone confirms none. Each id goes through UUID.fromString, which
                // throws on malformed text, and the resulting list replaces any earlier one.
                final String idText = subcommand.substring("confirm/".length());
                if (idText.isEmpty()) {
                    confirmedIds = new ArrayList<>();
                } else {
                    confirmedIds = Arrays.stream(idText.split(","))
                            .map(UUID::fromString)
                            .toList();
                }
        }
    }

    /**
     * Adds the connections of a loaded file's text (one connection string a line) to the imported
     * ones and shows them on the page.
     */
    final void importConnections(String fileContent) {
        final List<? extends Pair<ConnectionInfo, ?>> parsed = connectionManager.parseConnections(fileContent);
        for (Pair<ConnectionInfo, ?> pair : parsed) {
            // Only the ConnectionInfo half of each parsed pair is kept, and results are
            // appended, so loading twice accumulates entries.
            // A line that is no connection string parses to no ConnectionInfo.
            if (pair.getKey() != null) {
                importedConnections.add(pair.getKey());
            }
        }

        // The page receives the whole accumulated list, not only this file's entries.
        final var script = new StringBuilder();
        appendImportedConnections(script);
        executeScript(script.toString());
    }

    /**
     * With no added connections the page function is called without arguments; otherwise it gets
     * {guid, title, url, isRemote} objects, where url is String.valueOf(getUrl()) and isRemote is
     * always false.
     */
    final void appendAddedConnections(StringBuilder script) {
        final var items = new StringBuilder();
        if (addedConnections.isEmpty()) {
            items.append("updateAddedConnections();");
        } else {
            items.append("updateAddedConnections([");
            for (ConnectionInfo connection : addedConnections) {
                items.append(String.format("{guid:'%s', title:'%s', url: '%s', isRemote: %s},",
                        connection.getId().toString(),
                        StringEscapeUtils.escapeEcmaScript(connection.getName()),
                        StringEscapeUtils.escapeEcmaScript(String.valueOf(connection.getUrl())),
                        false
                ));
            }
            if (!addedConnections.isEmpty()) {
                items.setLength(items.length() - 1);
            }
            items.append("]);");
        }
        script.append(items);
    }

    final void handleConnectionsAction(String subcommand) {
        switch (subcommand) {
            case "connectafter/true":
                this.connectAdded = true;
                break;
            case "connectafter/false":
                this.connectAdded = false;
                break;
            case "addremote":
                // pickConnection runs inside runSafely, and the page is refreshed only when a
                // connection was actually chosen.
                SwtUtils.runSafely(this, (Runnable) () -> {
                    final var connection = connectionManager.pickConnection();
                    if (connection != null) {
                        addedConnections.add(connection);

                        final var script = new StringBuilder();
                        appendAddedConnections(script);
                        executeScript(script.toString());
                    }
                });
                break;
            default:
                if (subcommand.startsWith("remove")) {
                    final String id = subcommand.substring("remove/".length());
                    for (ConnectionInfo connection : addedConnections) {
                        if (id.equals(connection.getId().toString())) {
                            // Breaking right after remove ends the for-each before its iterator is
                            // used again, which would otherwise throw
                            // ConcurrentModificationException.
                            addedConnections.remove(connection);
                            break;
                        }
                    }
                } else if (subcommand.startsWith("edit")) {
                    final String id = subcommand.substring("edit/".length());
                    ConnectionInfo originalConnection = null;
                    for (ConnectionInfo connection : addedConnections) {
                        if (id.equals(connection.getId().toString())) {
                            originalConnection = connection;
                            break;
                        }
                    }
                    if (originalConnection != null) {
                        // A null result from editConnection leaves the original entry in place.
                        final ConnectionInfo editedConnection = connectionManager.editConnection(originalConnection);
                        if (editedConnection != null) {
                            // The edited entry replaces the original at the same position, so the
                            // page keeps its order.
                            int index = addedConnections.indexOf(originalConnection);
                            addedConnections.set(index, editedConnection);
                            final var script = new StringBuilder();
                            appendAddedConnections(script);
                            executeScript(script.toString());
                        }
                    }
                }
                // This refresh runs for every default-branch subcommand, including ones that match
                // nothing, so after an edit the page is updated twice.
                final var script = new StringBuilder();
                appendAddedConnections(script);
                executeScript(script.toString());
        }
    }

    /**
     * default selects the default key store; anything else is read as cryptographic/<alias>, so
     * cryptographic/abc sets PrivateKeyStore with alias abc.
     */
    final void handleKeystoreAction(String subcommand) {
        switch (subcommand) {
            case "default":
                keyStoreType = KeyStoreType.DefaultKeyStore;
                break;
            default:
                keyStoreType = KeyStoreType.PrivateKeyStore;
                keyStoreAlias = subcommand.substring("cryptographic/".length());
        }
    }

    /**
     * Makes the names unique within the given list only, since no existing names are passed, and
     * writes them back by index, relying on uniquify keeping the size and order.
     */
    private void assignUniqueNames(List<ConnectionInfo> connectionInfos) {
        List<String> names = UniqueNames.uniquify(connectionInfos.stream().map(ConnectionHandle::getName).collect(Collectors.toList()), Collections.emptyList());
        for (int i = 0; i < connectionInfos.size(); ++i) {
            connectionInfos.get(i).setName(names.get(i));
        }
    }

    /**
     * Commits the onboarding choices in order: it saves confirmed imports and added connections,
     * changes the key store, opens connections, then clears the tab item's busy state.
     */
    public void finish() {
        finished = true;
        // Imported connections are saved only after a confirm action: unconfirmed ones are dropped
        // first, then each name gets " - imported on " and today's date in MessageFormat's default
        // date style.
        if (confirmedIds != null && CollectionUtils.isNotEmpty(importedConnections)) {
            importedConnections.removeIf(connectionInfo -> !confirmedIds.contains(connectionInfo.getId()));
            importedConnections.forEach(connectionInfo -> {
                connectionInfo.setName(MessageFormat.format("{0} - imported on {1,date}",
                        connectionInfo.getName(),
                        new Date()));
            });
            assignUniqueNames(importedConnections);
            // Collectors.toMap throws IllegalStateException if two entries share an id.
            ConnectionRegistry.getInstance().getStorage().getConnections().saveAll(importedConnections.stream().collect(Collectors.toMap(SharedResource::getId, Function.identity())));
            AppPreferences.getInstance().setHasImportedConnections(true);
        }
        if (CollectionUtils.isNotEmpty(addedConnections)) {
            assignUniqueNames(addedConnections);
            ConnectionRegistry.getInstance().getStorage().getConnections().saveAll(addedConnections.stream().collect(Collectors.toMap(SharedResource::getId, Function.identity())));
        }
        if (keyStoreType == KeyStoreType.DefaultKeyStore) {
            // Nothing is migrated when preferences already name the default key store.
            if (AppPreferences.getInstance().getKeyStoreType() != KeyStoreType.DefaultKeyStore) {
                PasswordVault oldVault = PasswordVault.getInstance();
                PasswordVault newVault = PasswordVault.getTargetVault();

                // Listeners are tried in turn; a failure is logged and shown, but the remaining
                // listeners still run and conversion goes ahead.
                for (final KeyStoreListener listener : SchemaPrefetcher.keyStoreListeners) {
                    try {
                        listener.migrate(oldVault, newVault);
                    } catch (Exception e) {
                        Logger.error(e);
                        MessageBoxes.showErrorException(getShell(), "Switch to Default Key Store", e);
                    }
                }

                convertPasswords(oldVault, newVault);
                PasswordVault.lock();
            }
        } else {
            // Otherwise a private key store is created, with keyStoreAlias as its master password.
            boolean create = true;
            PasswordVault oldVault = PasswordVault.getInstance();
            ConnectionFileStore connectionFileStore = new ConnectionFileStore(false);
            SqlConnectionFiles sqlConnectionFiles = new SqlConnectionFiles();

            // convertPasswords deletes legacy connection files for a private store, so the user
            // must press Switch to continue; any other answer cancels the whole key store change.
            if (connectionFileStore.hasLegacyFiles() || sqlConnectionFiles.hasLegacyFiles()) {
                if (!MessageBoxes.askCustomLabelled(getShell(), "Switch to Cryptographic Key Store",
                        "Please note that to secure your data, " + FeatureFlags2.getProductName() + " will delete all old connection files when you switch to the new cryptographic key store. " +
                                "All saved connections will remain in the Connection Manager. However, once you have switched to the new cryptographic key store, if you downgrade to an older " +
                                FeatureFlags2.getProductName() + " version that does not support this feature, " + FeatureFlags2.getProductName() + " will lose all of your connections.",
                        "Switch")) {
                    create = false;  //user chose cancel
                }
            }

            if (create) {
                try {
                    PasswordVault newVault = PasswordVault.fromPassword(this.keyStoreAlias.toCharArray());

                    // The set of migrators is chosen by the current vault's type; each receives
                    // the active vault and the new one.
                    if (oldVault.getKeyStoreType() == KeyStoreType.DefaultKeyStore) {
                        for (DefaultKeyStoreMigrator migrator : SchemaPrefetcher.defaultMigrators) {
                            migrator.migrate(PasswordVault.getInstance(), newVault);
                        }

                    } else {
                        for (PrivateKeyStoreMigrator migrator : SchemaPrefetcher.privateMigrators) {
                            migrator.migrate(PasswordVault.getInstance(), newVault);
                        }
                    }

                    convertPasswords(oldVault, newVault);
                } catch (Exception e) {
                    Logger.error(e);
                    MessageBoxes.showErrorWithCause(getShell(), "Master Password", "Failed to create key store with new master password.", e);
                }
            }
        }

        // Connections are opened only after they are saved and the key store is settled, each by
        // its id.
        if (connectImported) {
            for (ConnectionInfo info : importedConnections) {
                getMongoApp().connect(info.getId(), true, true);
            }
        }
        if (connectAdded) {
            for (ConnectionInfo info : addedConnections) {
                getMongoApp().connect(info.getId(), true, true);
            }
        }

        getInstanceTabItem().setBusy(false);
    }

    /**
     * Re-encrypts every stored secret from oldVault to newVault: connection files, SQL connection
     * files and AI helper data, with cached keys cleared in between. The new vault is then
     * activated and recorded in preferences, and the proxy config is converted as well.
     */
    private void convertPasswords(PasswordVault oldVault, PasswordVault newVault) {
        ConnectionFileStore connectionFileStore = new ConnectionFileStore(new OverviewContent(this.getShell()), false);
        SqlConnectionFiles sqlConnectionFiles = new SqlConnectionFiles(new OverviewContent(this.getShell()));
        connectionFileStore.convertPasswords(oldVault, newVault);
        sqlConnectionFiles.convertPasswords(oldVault, newVault);
        KeyStoreCleanup.clearCachedKeys();
        AiHelperUtils.convertPasswords(oldVault, newVault);

        // Activated only after the stores above have been converted, with both vaults passed
        // explicitly.
        PasswordVault.activate(newVault);

        AppPreferences.getInstance().setKeyStoreType(newVault.getKeyStoreType());
        // Records the new vault's type together with a fresh check value from it, then converts
        // and saves the proxy settings.
        AppPreferences.getInstance().setKeyStoreCheck(newVault.newCheck());
        ProxyConfig proxyConfig = AppPreferences.getInstance().getProxyConfig();
        proxyConfig.convertPasswords(oldVault, newVault);
        AppPreferences.getInstance().save();
        // The converted proxy config is also pushed to GeneralSettingsStore, after preferences
        // were saved.
        GeneralSettingsStore.getInstance().setProxyConfig(proxyConfig);

        // Legacy files are removed only when the target is a private key store, and only after
        // their passwords were converted.
        if (newVault.getKeyStoreType() == KeyStoreType.PrivateKeyStore) {
            connectionFileStore.removeLegacyFiles();
            sqlConnectionFiles.removeLegacyFiles();
        }
    }

    public MongoAppContext getMongoApp() {
        return AppWindow.getInstance().getApp();
    }

    /**
     * Reads the bundled index.html as UTF-8 and fills in the theme stylesheets before handing it
     * to the browser.
     */
    private void loadWelcomePage() {

        try (var in = OnboardingTab.class.getResourceAsStream("/t3/eldanex/onboarding/index.html")) {
            String content = IOUtils.toString(in, StandardCharsets.UTF_8);

            Map<String, String> variables = new HashMap<>();
            variables.put("STYLING", loadThemeStyles());
            variables.put("OS_STYLING", loadOsStyles());

            // Replaces {{STYLING}} and {{OS_STYLING}}; any other placeholder is left as written.
            content = StringSubstitutor.replace(content, variables, "{{", "}}");

            if (!SwtUtils.isUnusable(browser)) {
                browser.setText(content);
            }

        } catch (Exception e) {
            // A missing resource or read error is only logged; the browser then has no text, so
            // executeScript drops every script.
            Logger.error(e, "Unable to initialize welcome page.");
        }
    }

    private String loadThemeStyles() throws IOException {
        // The custom theme takes the dark stylesheet; otherwise the native one is used.
        String cssFileName = ThemeState.INSTANCE.isCustomTheme() ?
                "/t3/eldanex/onboarding/styles/dark-theme.css" :
                "/t3/eldanex/onboarding/styles/native-theme.css";

        try (var in = OnboardingTab.class.getResourceAsStream(cssFileName)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private String loadOsStyles() throws IOException {
        // OS-specific CSS applies only under the custom theme, using the mac file or the default
        // one; otherwise the placeholder becomes empty.
        if (!ThemeState.INSTANCE.isCustomTheme()) {
            return "";
        }

        String cssFileName = Platform2.isMac() ?
                "/t3/eldanex/onboarding/styles/os-style-mac.css" :
                "/t3/eldanex/onboarding/styles/os-style-default.css";

        try (var in = OnboardingTab.class.getResourceAsStream(cssFileName)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    @Override
    public boolean setFocus() {
        super.setFocus();
        // Forwards focus to the browser when it is usable; the method reports success in every
        // case.
        if (!SwtUtils.isUnusable(browser)) {
            browser.setFocus();
        }
        return true;
    }

    @Override
    public boolean isClosable() {
        // The user closes the tab (its ×, View > Close Tab), asked first by confirmClose.
        return true;
    }

    @Override
    public void dispose() {
        // Runs cleanupOnboarding before the widget goes away, so closing the tab unfinished still
        // marks onboarding as done.
        cleanupOnboarding();
        super.dispose();
    }

    @Override
    public CTabFolder getTabFolder() {
        return null;
    }

    /**
     * Decides what closing the tab means for unsaved onboarding choices by setting flags on the
     * shared PromptResult.
     */
    @Override
    public void confirmClose(PromptResult result) {
        if (finished) {
            return;
        }
        // Prompts only when closing would lose something: confirmed imports, added connections or
        // a private key store choice. Unconfirmed imports or a default key store choice close
        // without asking.
        if (!CollectionUtils.isEmpty(confirmedIds)
                || !CollectionUtils.isEmpty(addedConnections)
                || keyStoreType == KeyStoreType.PrivateKeyStore) {

            final List<SaveChoice> options = Lists.newArrayList();
            final String title;
            final String message = "All connections imported, connections added, and cryptographic keys changes made in the Welcome tab will be lost.\nAre you sure you want to proceed?";

            int result2;
            // When several tabs are closing, a Discard All button is added; in both dialogs index
            // 1, Cancel, is the default.
            if (result.multipleTabs) {
                title = "Close " + result.tabCount + " tabs";
                options.add(SaveChoice.DISCARD);
                options.add(SaveChoice.CANCEL);
                options.add(SaveChoice.DISCARD_ALL);
                result2 = MessageBoxes.showLayoutOptions(getShell(), title, message, 3, options
                        .stream()
                        .map(option -> option.getButtonText())
                        .toArray(s -> new String[s]), 1);
            } else {
                title = "Close tab";
                options.add(SaveChoice.DISCARD);
                options.add(SaveChoice.CANCEL);
                result2 = MessageBoxes.showOptions(getShell(), title, message, 3, options.stream()
                        .map(option -> option.getButtonText()).toArray(s -> new String[s]), 1);
            }

            // Out-of-range answers such as -1 count as cancel. With one tab, indexOf(DISCARD_ALL)
            // is -1, which this check already excludes, so only Discard or Cancel can result.
            if (result2 < 0 || result2 >= options.size()) {
                Logger.error("Unexpected value: " + result2); //$NON-NLS-1$
                result.cancelled = true;
            } else if (result2 == options.indexOf(SaveChoice.DISCARD)) {
                // DISCARD closes just this tab, while DISCARD_ALL asks none of the next tabs.
                result.discard = true;
            } else if (result2 == options.indexOf(SaveChoice.DISCARD_ALL)) {
                result.discardAll = true;
            } else {
                result.cancelled = true;
            }
        }
    }

    /**
     * Returns a new, empty descriptor on each call; the tab stores no state of its own in it.
     */
    public OnboardingTabDescriptor createDescriptor() {
        return new OnboardingTabDescriptor();
    }

    @Override
    public ComponentState getDescriptor() {
        return createDescriptor();
    }
}
