/*
 * Shows a connection's host, database, collection and index as a row of parts in a bar, and builds
 * a tooltip text from the same values. create first tries to restore a saved bar through the state
 * framework; otherwise it builds and registers a new one. The StateMap constructor rebuilds a bar
 * from the map that saveState writes. The public setters update the stored value, the visible
 * field and the tooltip text, then call notifyStateChanged so the saved state follows the display.
 * Field lookups rely on each part composite holding its field as its first child, as the
 * create*Part methods build them.
 */
package app.eldanex.gui;

import com.google.common.base.Strings;

import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.ConnectionRegistry;

public final class DatabaseInfoBar extends InfoBarBase implements t3.utils.state.StatefulComponent {
    /**
     * Limit that applyConnection passes on for host-description truncation. It stays
     * Integer.MAX_VALUE until setUserCutoff is called.
     */
    private int userCutoff = Integer.MAX_VALUE;
    /**
     * Limit used by setDatabaseStyledText and setCollectionLabel. It stays Integer.MAX_VALUE until
     * setTextCutoff is called.
     */
    private int textCutoff = Integer.MAX_VALUE;
    /**
     * Tooltip content. updateTooltipText replaces it with a new StyledString on every call instead
     * of editing it.
     */
    StyledString infoText;
    private static final String BAR_NAME = "DatabaseInfoBar";

    public static DatabaseInfoBar create(Composite composite, app.utils.connman.Connection2 Connection2, String string, String string2, TabKind tabKind, Optional<String> optional) {
        // The connection is stored as null here, and the StateMap constructor also passes no
        // connection. A restored bar therefore has none until applyConnection or
        // onConnectionChanged sets one.
        t3.utils.state.ArgumentMap ArgumentMap = new t3.utils.state.ArgumentMap("parent", composite, "style", 0, "connection", null, "database", string, "collection", string2, "type", tabKind.name(), "indexName", optional.orElse(null));
        DatabaseInfoBar statefulComponent = (DatabaseInfoBar) t3.utils.state.StatefulComponent.restore(DatabaseInfoBar.class, ArgumentMap);
        // A null result means there was nothing to restore. Only then is a bar built from the
        // arguments and registered with the state framework.
        if (statefulComponent == null) {
            statefulComponent = new DatabaseInfoBar(composite, SWT.NONE, Connection2, string, string2, tabKind, optional);
            statefulComponent.registerState();
        }
        return statefulComponent;
    }

    /**
     * The state interface's register(): a plain register() call reaches SWT's package-private
     * method of the same name and fails at run time.
     */
    private void registerState() {
        t3.utils.state.StatefulComponent.super.register();
    }

    private DatabaseInfoBar(Composite composite, int n, app.utils.connman.Connection2 Connection2, String string, String string2, TabKind tabKind, Optional<String> optional) {
        super(composite, n, Connection2, string, string2, optional);
        this.infoText = new StyledString();
        // The bar fills horizontally and is centred vertically.
        this.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // One grid column for each part, as counted by the base class.
        this.setLayout(t3.utils.widgets.GridLayoutBuilder.swtDefaults().numColumns(this.partCount).margins(2, 0).create());
        // The parts must exist before addTrackListeners runs, because it only walks the children
        // present at that moment. Widgets added later get no hover listener.
        this.buildParts(tabKind);
        this.addTrackListeners();
        this.updateTooltipText();
    }

    /**
     * Adds hover tracking to the bar, to each direct child, and to the children of any child
     * composite, so hovering anywhere over a part reaches InfoTooltipListener.
     */
    private void addTrackListeners() {
        // Goes only two levels deep: children of a grandchild composite are not reached. For
        // example, the collection part composite and its Text each get a listener.
        for (Control control : this.getChildren()) {
            if (control instanceof Composite) {
                Control[] children = ((Composite) control).getChildren();
                for (Control child : children) {
                    this.addMouseTrackListener(child);
                }
            }
            this.addMouseTrackListener(control);
        }
        this.addMouseTrackListener(this);
    }

    DatabaseInfoBar(StateMap stateMap, t3.utils.state.ArgumentMap ArgumentMap) {
        // saveState writes "" for a missing database, collection or index, so emptyToNull turns
        // those back into null, and an empty index becomes Optional.empty(). The connection is
        // passed as null.
        this((Composite) ArgumentMap.get("parent"),
                ((Integer) ArgumentMap.get("style")).intValue(),
                null,
                Strings.emptyToNull((String) stateMap.get("database")),
                Strings.emptyToNull((String) stateMap.get("collectionOrView")),
                TabKind.valueOf((String) ArgumentMap.get("type")),
                Strings.emptyToNull((String) stateMap.get("index")) == null ? Optional.empty() :
                        Optional.of((String) stateMap.get("index"))
        );
        // Puts the user, host text, styled database, collection and time-series flag onto the
        // widgets that this(...) just built.
        this.readState(stateMap);
        // Rebuilt once more after every restored value is in place.
        this.updateTooltipText();
    }

    @Override
    public String getUser() {
        return super.getUser();
    }

    @Override
    protected Composite createHostPart() {
        Composite composite = new Composite(this, SWT.NONE);
        t3.utils.swt.ChatTextView ChatTextView = new t3.utils.swt.ChatTextView(composite, 0);
        ChatTextView.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        // Empty when the bar has no connection; see getHostDescription.
        ChatTextView.setText(this.getHostDescription());
        composite.setLayout(t3.utils.widgets.GridLayoutBuilder.compact().build());
        t3.utils.swt.SwtUtils.adaptToParent(ChatTextView);
        return composite;
    }

    private String getHostDescription() {
        if (this.getConnection() == null) {
            return "";
        }
        return this.getConnection().getSettings().getHostDescription();
    }

    @Override
    protected Composite createDatabasePart() {
        Composite composite = new Composite(this, SWT.NONE);
        t3.utils.swt.ChatTextView ChatTextView = new t3.utils.swt.ChatTextView(composite, 0);
        ChatTextView.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
        // With no database name the field is created but left empty.
        if (!Strings.isNullOrEmpty(this.getDatabaseName())) {
            ChatTextView.setStyledText(StyledLabels2.databaseName(this.getConnection(), this.getDatabaseName()));
        }
        composite.setLayout(t3.utils.widgets.GridLayoutBuilder.compact().build());
        t3.utils.swt.SwtUtils.adaptToParent(ChatTextView);
        return composite;
    }

    @Override
    protected Composite createCollectionPart(TabKind tabKind) {
        Composite composite = new Composite(this, SWT.NONE);
        // Only COLLECTION_MODIFIABLE gets an editable Text; every other kind gets a read-only
        // ChatTextView. getCollectionText and getCollectionField each cast the first child, so
        // each one suits only one of these two layouts.
        if (TabKind.COLLECTION_MODIFIABLE.equals(tabKind)) {
            Text text = (Text) t3.utils.widgets.ToolBarFactory.TEXT.create(composite);
            text.setLayoutData(t3.utils.swt.GridDataBuilder.fillDefaults().grab(true, false).indent(4, 2).create());
            if (!Strings.isNullOrEmpty(this.getCollectionName())) {
                text.setText(this.getCollectionName());
            }
            // Each edit stores the typed text directly as the collection name. It does not update
            // the tooltip or call notifyStateChanged.
            text.addModifyListener(event -> this.updateCollectionName(text.getText()));
            composite.setLayoutData(t3.utils.swt.GridDataBuilder.fillDefaults().grab(true, false).create());
            composite.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults().create());
        } else {
            t3.utils.swt.ChatTextView ChatTextView = new t3.utils.swt.ChatTextView(composite, 0);
            ChatTextView.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
            if (!Strings.isNullOrEmpty(this.getCollectionName())) {
                ChatTextView.setStyledText(StyledLabels2.collectionName(this.getConnection(), this.getDatabaseName(), this.getCollectionName(), tabKind));
            }
            composite.setLayout(t3.utils.widgets.GridLayoutBuilder.compact().build());
            composite.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().create());
            t3.utils.swt.SwtUtils.adaptToParent(ChatTextView);
        }
        return composite;
    }

    @Override
    protected Composite createIndexPart() {
        // Without an index name there is no index part, and null is returned instead of a
        // composite.
        if (this.getIndexName() == null) {
            return null;
        }
        Composite composite = new Composite(this, SWT.NONE);
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
        label.setText(this.getIndexName());
        composite.setLayout(t3.utils.widgets.GridLayoutBuilder.compact().build());
        t3.utils.swt.SwtUtils.adaptToParent(label);
        return composite;
    }

    @Override
    protected void updateParts() {
        // For the editable collection kind, the base refresh is skipped entirely.
        if (TabKind.COLLECTION_MODIFIABLE.equals(this.getTabKind())) {
            return;
        }
        super.updateParts();
    }

    public String getDatabase() {
        return this.getDatabaseName();
    }

    public String getCollection() {
        return this.getCollectionName();
    }

    public void setDatabase(String database) {
        this.setDatabaseLabel(database);
    }

    public void setCollection(String collection) {
        this.setCollectionText(collection);
    }

    /** Shows the parts again from the bar's connection, database and collection. */
    public void refreshLabels() {
        this.updateParts();
        this.updateTooltipText();
    }

    public void setUserCutoff(int n) {
        this.userCutoff = n;
    }

    public void setTextCutoff(int n) {
        this.textCutoff = n;
    }

    public void applyConnection(app.utils.connman.Connection2 Connection2) {
        this.applyConnectionWithCutoff(Connection2, this.userCutoff);
    }

    public void applyConnectionWithCutoff(app.utils.connman.Connection2 Connection2, int n) {
        // The connection is set first so that getHostDescription and the part refreshes below read
        // the new one.
        this.setConnection(Connection2);
        // n is the limit given to DateFormatter.truncate along with the host text.
        this.setHostDescriptionTruncated(this.getHostDescription(), n);
        this.refreshHostPart();
        this.refreshDatabasePart();
        this.notifyStateChanged();
    }

    public void setUser(String string) {
        this.updateUser(string);
        this.notifyStateChanged();
    }

    public void setHostDescriptionTruncated(String string, int n) {
        this.setHostDescriptionText(app.utils.DateFormatter.truncate(string, n));
        this.notifyStateChanged();
    }

    public void setDatabaseLabel(String string) {
        this.updateDatabaseLabel(string);
        this.updateTooltipText();
        this.notifyStateChanged();
    }

    public void setDatabaseStyledText(StyledString styledString) {
        this.setDatabaseStyledTruncated(styledString, this.textCutoff);
    }

    public void setDatabaseStyledTruncated(StyledString styledString, int n) {
        this.setDatabaseStyled(t3.utils.swt.StyledStringUtils.truncate(styledString, n));
        this.updateTooltipText();
        this.notifyStateChanged();
    }

    public void setIndexStyledText(StyledString styledString) {
        // Only the plain text is kept; any styling in styledString is dropped.
        this.updateIndexName(styledString.getString());
        // layout(true, true) lays out every descendant again, because the index text can change
        // the part's size.
        this.layout(true, true);
        this.updateTooltipText();
        this.notifyStateChanged();
    }

    public void setCollectionLabel(String string) {
        this.setCollectionTruncated(string, this.textCutoff);
    }

    public void setCollectionTruncated(String string, int n) {
        // Stores the string as the database name, not the collection name, and shows it styled and
        // truncated to n in the database field. onConnectionChanged passes the current database
        // name here to restyle it for a new connection.
        this.updateDatabaseName(string);
        this.setDatabaseStyled(t3.utils.swt.StyledStringUtils.truncate(StyledLabels2.databaseName(this.getConnection(), string), n));
        this.updateTooltipText();
        this.notifyStateChanged();
    }

    public void setCollectionText(String string) {
        this.updateCollectionName(string);
        // The editable kind shows the raw string in its Text. Other kinds show a styled name built
        // from the connection, database and tab kind.
        if (TabKind.COLLECTION_MODIFIABLE.equals(this.getTabKind())) {
            this.setCollectionPlain(string);
        } else {
            this.setCollectionStyled(StyledLabels2.collectionName(this.getConnection(), this.getDatabaseName(), string, this.getTabKind()));
        }
        this.layout(true, true);
        this.updateTooltipText();
        this.notifyStateChanged();
    }

    public void setIndexText(String string) {
        this.updateIndexName(string);
        this.notifyStateChanged();
    }

    private void setHostDescriptionText(String string) {
        this.getHostField().setText(string);
    }

    private void setDatabaseStyled(StyledString styledString) {
        this.getDatabaseField().setStyledText(styledString);
        // A null or empty text hides the database icon and separator; any text shows them again.
        if (StringUtils.isEmpty(styledString)) {
            this.setHidden(this.getDatabaseIcon(), true);
            this.setHidden(super.databaseSeparator, true);
        } else {
            this.setHidden(this.getDatabaseIcon(), false);
            this.setHidden(super.databaseSeparator, false);
        }
    }

    private void setCollectionStyled(StyledString styledString) {
        this.getCollectionField().setStyledText(styledString);
        // Same rule as for the database field: empty text hides the collection icon and separator.
        if (StringUtils.isEmpty(styledString)) {
            this.setHidden(this.getCollectionIcon(), true);
            this.setHidden(super.collectionSeparator, true);
        } else {
            this.setHidden(this.getCollectionIcon(), false);
            this.setHidden(super.collectionSeparator, false);
        }
    }

    private void setCollectionPlain(String string) {
        this.getCollectionText().setText(string);
        // The editable Text follows the same hiding rule for the collection icon and separator.
        if (StringUtils.isEmpty(string)) {
            this.setHidden(this.getCollectionIcon(), true);
            this.setHidden(super.collectionSeparator, true);
        } else {
            this.setHidden(this.getCollectionIcon(), false);
            this.setHidden(super.collectionSeparator, false);
        }
    }

    public boolean focusInput() {
        // Returns SWT's result from setFocus. This works only on a COLLECTION_MODIFIABLE bar,
        // because getCollectionText casts the first child to Text.
        return this.getCollectionText().setFocus();
    }

    private t3.utils.swt.ChatTextView getHostField() {
        // Relies on the ChatTextView being the host composite's first child, which is how
        // createHostPart adds it.
        return (t3.utils.swt.ChatTextView) this.getHostComposite().getChildren()[0];
    }

    private t3.utils.swt.ChatTextView getDatabaseField() {
        return (t3.utils.swt.ChatTextView) this.getDatabaseComposite().getChildren()[0];
    }

    private t3.utils.swt.ChatTextView getCollectionField() {
        return (t3.utils.swt.ChatTextView) this.getCollectionComposite().getChildren()[0];
    }

    private Text getCollectionText() {
        // The cast to Text holds only for COLLECTION_MODIFIABLE. Other kinds hold a ChatTextView
        // there, and the cast throws ClassCastException.
        return (Text) this.getCollectionComposite().getChildren()[0];
    }

    /**
     * Like addFocusListener2, this attaches to the editable Text, so it needs a
     * COLLECTION_MODIFIABLE bar.
     */
    public void addModifyListener2(ModifyListener modifyListener) {
        this.getCollectionText().addModifyListener(modifyListener);
    }

    public void addFocusListener2(FocusListener focusListener) {
        this.getCollectionText().addFocusListener(focusListener);
    }

    private void addMouseTrackListener(Control control) {
        // Each control gets its own InfoTooltipListener, which is given both this bar and that
        // control.
        control.addMouseTrackListener(new InfoTooltipListener(this, control));
    }

    @Override
    public void updateTooltipText() {
        // Lines are joined with "\n", added only when something already precedes them. Example:
        // user "admin", no connection name, database "sales", and view "v1" on a VIEW tab gives
        // "User: admin\nDatabase: sales\nView: v1", with the names styled by StyledLabels2.
        this.infoText = new StyledString();
        if (!Strings.isNullOrEmpty(this.getUser())) {
            this.infoText.append("User: " + this.getUser());
        }
        if (!Strings.isNullOrEmpty(this.getConnectionName())) {
            this.infoText.append(this.infoText.isEmpty() ? "" : "\n");
            this.infoText.append("Connection: " + this.getConnectionName());
        }
        if (!Strings.isNullOrEmpty(this.getDatabaseName())) {
            this.infoText.append(this.infoText.isEmpty() ? "" : "\n");
            this.infoText.append("Database: ").append(StyledLabels2.databaseName(this.getConnection(), this.getDatabaseName()));
        }
        if (!Strings.isNullOrEmpty(this.getCollectionName())) {
            this.infoText.append(this.infoText.isEmpty() ? "" : "\n");
            // VIEW and BUCKET tabs get their own label; every other kind reads "Collection: ".
            switch (this.getTabKind()) {
                case VIEW: {
                    this.infoText.append("View: ");
                    break;
                }
                case BUCKET: {
                    this.infoText.append("Bucket: ");
                    break;
                }
                default: {
                    this.infoText.append("Collection: ");
                }
            }
            this.infoText.append(StyledLabels2.collectionName(this.getConnection(), this.getDatabaseName(), this.getCollectionName(), this.getTabKind()));
        }
        if (!Strings.isNullOrEmpty(this.getSourceName())) {
            this.infoText.append(this.infoText.isEmpty() ? "" : "\n");
            // File sources show "File"; other sources show their type's display name.
            this.infoText.append(this.isFileSource() ? "File" : this.getSource().getType().getDisplayName());
            this.infoText.append(": ").append(this.getSourceName());
        }
    }

    /**
     * Key under which this bar's state appears inside the state of a containing component.
     */
    public static String getSubordinateStateKey() {
        return "databaseInfoBar";
    }

    private String booleanToText(Boolean b) {
        // A missing flag is written as "".
        if (b == null) {
            return "";
        }
        return b.toString();
    }

    /**
     * null stays null, the exact text "true" gives TRUE, and any other string gives FALSE.
     */
    private Boolean textToBoolean(String string) {
        if (string == null) {
            return null;
        }
        return string.equals(Boolean.TRUE.toString()) ? Boolean.TRUE : Boolean.FALSE;
    }

    public final StateMap createState() {
        StateMap stateMap = new StateMap();
        this.saveState(stateMap);
        return stateMap;
    }

    private void saveState(StateMap stateMap) {
        stateMap.put("user", this.getUser());
        stateMap.put("hostDescription", this.getHostField().getText());
        // Null names are written as "", which the StateMap constructor reads back as null.
        stateMap.put("database", Strings.nullToEmpty(this.getDatabaseName()));
        stateMap.put("collectionOrView", Strings.nullToEmpty(this.getCollectionName()));
        stateMap.put("index", Strings.nullToEmpty(this.getIndexName()));
        // The connection id is written as "" when there is none. readState treats any value that is
        // not a UUID as no connection.
        stateMap.put("connectionId", this.getConnection() != null ? this.getConnection().getId() : "");
        stateMap.put("isTimeSeries", this.booleanToText(this.isTimeSeries()));
    }

    private void readState(StateMap stateMap) {
        this.updateUser((String) stateMap.get("user"));
        this.setHostDescriptionText((String) stateMap.get("hostDescription"));
        ConnectionRegistry registry = ConnectionRegistry.getInstance();
        Object storedId = stateMap.get("connectionId");
        // A missing id, or one that is not a UUID, becomes null and is passed to findConnection as
        // it is.
        UUID connectionId = storedId instanceof UUID ? (UUID) storedId : null;
        // The database field is restyled from lookupDatabase on the found connection, not through
        // setDatabaseLabel, so the stored database name is not changed here. The constructor
        // already set it from the same key.
        this.setDatabaseStyled(StyledLabels.styledName((String) stateMap.get("database"), app.utils.connman.ConnectionHandle.lookupDatabase(registry.findConnection(connectionId), (String) stateMap.get("database"))));
        // This also stores the collection name, updates the tooltip and calls notifyStateChanged.
        this.setCollectionText((String) stateMap.get("collectionOrView"));
        this.setTimeSeries(this.textToBoolean((String) stateMap.get("isTimeSeries")));
        this.layout(true, true);
    }

    @Override
    public void onConnectionChanged(app.utils.connman.Connection2 Connection2) {
        // The connection is applied first so that the two labels below are styled against the new
        // connection.
        this.applyConnection(Connection2);
        // Renders the current database name again through setCollectionLabel, which writes the
        // database field; see setCollectionTruncated.
        this.setCollectionLabel(this.getDatabaseName());
        this.setCollectionText(this.getCollectionName());
        this.layout(true, true);
        this.redraw();
    }

    @Override
    public t3.utils.state.ComponentState getState() {
        // Each call builds a fresh StateMap from the current widgets.
        return this.createState();
    }
}
