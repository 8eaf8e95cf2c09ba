/*
 * Builds the tabbed connection form, copies a ConnectionInfo into its widgets and reads them back.
 * create lays out every tab and only then calls load on the dialog's edited connection, so all
 * widgets exist before load and updateState touch them. prepareConnection writes every field into
 * that same object. It throws IllegalArgumentException on an unparsable number or an empty member
 * list, and Save, getConnectionInfo and importUri all run it. updateState only enables or disables
 * widgets from the chosen server type, mechanism, TLS, SSH and proxy settings, and those controls'
 * listeners run it again.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.connman.model.AuthMethod;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.ssh.SshConfig;

/**
 * The form of the connection editor ({@link ConnectionDialog#forEditing}): one tab per section
 * (Server, Authentication, TLS, SSH, Proxy, Options), filled from a {@link ConnectionInfo} and
 * written back to it by {@link #prepareConnection()}.
 */
final class ConnectionEditor {

	/**
	 * The Type combo lists these in this order, so a selection index picks the type back out of
	 * this array.
	 */
	private static final ServerType[] SERVER_TYPES = ServerType.values();
	/**
	 * Parallel to CA_SOURCE_LABELS: label i in the combo stands for source i, and load and
	 * prepareConnection convert between them by index.
	 */
	private static final CaCertificateSource[] CA_SOURCES = { CaCertificateSource.FROM_OS, CaCertificateSource.FROM_FILE, CaCertificateSource.NONE };
	private static final String[] CA_SOURCE_LABELS = { "System trust store", "CA certificate file", "Do not validate certificates" };
	/**
	 * Matches the order of the None, SOCKS5 and HTTP items added in create; index 0 being NONE is
	 * what updateState relies on.
	 */
	private static final ProxyProtocol[] PROXY_TYPES = { ProxyProtocol.NONE, ProxyProtocol.SOCKS, ProxyProtocol.HTTP };

	private final ConnectionDialog dialog;

	private Text name;
	private Combo serverType;
	private Text host;
	private Text port;
	/** The replica set or sharded cluster members. */
	TableViewer membersViewer;
	/**
	 * The viewer's input is this live list, so a refresh after changing it is enough to update the
	 * table; load fills it with new AuthMethod objects built from the connection's hosts.
	 */
	private final List<AuthMethod> memberList = new ArrayList<>();
	private Button addMemberButton;
	private Button removeMemberButton;
	private Text replicaSet;
	private Text srvHost;
	private Text defaultDatabase;

	private Combo mechanism;
	private Text username;
	Text passwordField;
	private Text authSource;
	private Text gssapiService;
	private Text awsToken;

	private Button tls;
	private Combo caSource;
	private Text caFile;
	private Text clientCert;
	private Text clientCertPassword;
	private Button invalidHostnames;

	private Button ssh;
	private Text sshHost;
	private Text sshPort;
	private Text sshUser;
	private Text sshPassword;
	private Text sshKey;
	private Text sshPassphrase;

	private Combo proxyType;
	private Text proxyHost;
	private Text proxyPort;
	private Text proxyUser;
	private Text proxyPassword;

	private Combo readPreference;
	private Text readPreferenceTags;
	private Text appName;
	private Text connectTimeout;
	private Text selectionTimeout;
	private Button readOnly;

	/** Connects the tests (the dialog's registry). */
	ConnectionRegistry provider;
	/** The private key file of the SSH tunnel, when one is set. */
	Optional<String> sshOption = Optional.empty();
	/** The SSH tunnel ({@link SshConfig}) when it signs in with a key, else null. */
	Object tunnel;
	/** The password field's echo character while the password is hidden. */
	char echoChar = '\u2022';
	/** The Test Connection button. */
	Button testButton;
	/** A check box whose state {@link CheckSelectionListener} keeps in {@link #selection}. */
	Button selectionWidget;
	boolean selection;
	/**
	 * Kept here for the test listener; the editor itself only stores and returns it.
	 */
	private boolean resultShown;

	ConnectionEditor(ConnectionDialog dialog) {
		this.dialog = dialog;
		// Read once at construction, so the dialog's registry must already be set when the editor
		// is made.
		this.provider = dialog.getRegistry();
	}

	Shell getShell() {
		return dialog.getShell();
	}

	// ---------------------------------------------------------------- layout

	void create(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(2, false));
		top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The name sits above the tabs in a two-column grid of label and field, like every tab.
		name = field(top, "Name:", SWT.NONE);

		CTabFolder tabs = new CTabFolder(parent, SWT.BORDER);
		GridData tabsData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabsData.widthHint = 560;
		tabsData.heightHint = 330;
		tabs.setLayoutData(tabsData);

		Composite server = tab(tabs, "Server");
		serverType = combo(server, "Type:");
		// Items are added in SERVER_TYPES order so the combo index maps back to the same type.
		for (ServerType t : SERVER_TYPES) {
			serverType.add(t.getDescription());
		}
		serverType.addListener(SWT.Selection, e -> updateState());
		host = field(server, "Host:", SWT.NONE);
		port = field(server, "Port:", SWT.NONE);
		createMembers(server);
		replicaSet = field(server, "Replica set name:", SWT.NONE);
		srvHost = field(server, "SRV host (mongodb+srv):", SWT.NONE);
		defaultDatabase = field(server, "Default database:", SWT.NONE);

		Composite auth = tab(tabs, "Authentication");
		mechanism = combo(auth, "Mechanism:");
		// Items follow AuthMechanism.values(), so load selects by ordinal and prepareConnection
		// and updateState index values() with the selection.
		for (AuthMechanism m : AuthMechanism.values()) {
			mechanism.add(m.getDisplayName());
		}
		mechanism.addListener(SWT.Selection, e -> updateState());
		username = field(auth, "User name:", SWT.NONE);
		passwordField = field(auth, "Password:", SWT.PASSWORD);
		// Recorded from the freshly created password field so the show/hide toggle can restore the
		// masked echo.
		echoChar = passwordField.getEchoChar();
		// An empty label fills the first grid column, placing the toolbar under the password
		// field.
		new Label(auth, SWT.NONE);
		ToolBar passwordTools = new ToolBar(auth, SWT.FLAT);
		ToolItem toggle = new ToolItem(passwordTools, SWT.PUSH);
		toggle.setImage(IconFactory.getImage(IconName.ShowPassword));
		toggle.setToolTipText("Show or hide the password");
		toggle.addSelectionListener(new PasswordToggleListener(this, toggle));
		ToolItem copy = new ToolItem(passwordTools, SWT.PUSH);
		copy.setImage(IconFactory.getImage(IconName.Copy));
		copy.setToolTipText("Copy the password");
		copy.addSelectionListener(new CopyTextSelectionListener(this, passwordField));
		authSource = field(auth, "Authentication database:", SWT.NONE);
		gssapiService = field(auth, "Kerberos service name:", SWT.NONE);
		awsToken = field(auth, "AWS session token:", SWT.PASSWORD);

		Composite tlsTab = tab(tabs, "TLS");
		tls = check(tlsTab, "Use TLS");
		caSource = combo(tlsTab, "Certificate authority:");
		for (String label : CA_SOURCE_LABELS) {
			caSource.add(label);
		}
		caSource.addListener(SWT.Selection, e -> updateState());
		caFile = fileField(tlsTab, "CA file:");
		clientCert = fileField(tlsTab, "Client certificate and key (PEM):");
		clientCertPassword = field(tlsTab, "Client key password:", SWT.PASSWORD);
		invalidHostnames = check(tlsTab, "Allow invalid host names");

		Composite sshTab = tab(tabs, "SSH");
		ssh = check(sshTab, "Connect through an SSH tunnel");
		sshHost = field(sshTab, "SSH host:", SWT.NONE);
		sshPort = field(sshTab, "SSH port:", SWT.NONE);
		sshUser = field(sshTab, "SSH user:", SWT.NONE);
		sshPassword = field(sshTab, "SSH password:", SWT.PASSWORD);
		sshKey = fileField(sshTab, "Private key file:");
		sshPassphrase = field(sshTab, "Key passphrase:", SWT.PASSWORD);

		Composite proxy = tab(tabs, "Proxy");
		proxyType = combo(proxy, "Proxy:");
		proxyType.add("None");
		proxyType.add("SOCKS5");
		proxyType.add("HTTP");
		proxyType.addListener(SWT.Selection, e -> updateState());
		proxyHost = field(proxy, "Proxy host:", SWT.NONE);
		proxyPort = field(proxy, "Proxy port:", SWT.NONE);
		proxyUser = field(proxy, "Proxy user:", SWT.NONE);
		proxyPassword = field(proxy, "Proxy password:", SWT.PASSWORD);

		Composite options = tab(tabs, "Options");
		readPreference = combo(options, "Read preference:");
		// As with the mechanisms, the item order is the enum order, so ordinal and selection index
		// agree.
		for (ReadPreferenceMode m : ReadPreferenceMode.values()) {
			readPreference.add(m.getUriName());
		}
		readPreferenceTags = field(options, "Read preference tags (key:value,...):", SWT.NONE);
		appName = field(options, "Application name:", SWT.NONE);
		connectTimeout = field(options, "Connect timeout (ms):", SWT.NONE);
		selectionTimeout = field(options, "Server selection timeout (ms):", SWT.NONE);
		readOnly = check(options, "Read-only connection");

		// Opens on the Server tab.
		tabs.setSelection(0);
		tls.addListener(SWT.Selection, e -> updateState());
		ssh.addListener(SWT.Selection, e -> updateState());
		// Loading comes last because load and its closing updateState touch widgets on every tab.
		load(dialog.getEditedInfo());
	}

	private static Composite tab(CTabFolder tabs, String title) {
		CTabItem item = new CTabItem(tabs, SWT.NONE);
		item.setText(title);
		// Each tab's body is a child of the folder that the item then shows, laid out as a
		// two-column label and value grid.
		Composite c = new Composite(tabs, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		item.setControl(c);
		return c;
	}

	/** The members list with its Add and Remove buttons. */
	private void createMembers(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Members:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		Composite box = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		box.setLayout(layout);
		box.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		membersViewer = new TableViewer(box, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// The table spans two rows of the inner grid, so Add and Remove stack beside it in the
		// second column.
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		tableData.heightHint = 60;
		membersViewer.getControl().setLayoutData(tableData);
		membersViewer.setContentProvider(ArrayContentProvider.getInstance());
		membersViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AuthMethod) element).toHostString();
			}
		});
		membersViewer.setInput(memberList);
		addMemberButton = new Button(box, SWT.PUSH);
		addMemberButton.setText("Add new member...");
		addMemberButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		addMemberButton.addSelectionListener(new AddMemberSelectionListener(this));
		removeMemberButton = new Button(box, SWT.PUSH);
		removeMemberButton.setText("Remove");
		removeMemberButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		removeMemberButton.addListener(SWT.Selection, e -> {
			// Removal goes by equals and takes out the first equal entry; with nothing selected,
			// the click does nothing.
			Object selected = membersViewer.getStructuredSelection().getFirstElement();
			if (selected != null) {
				memberList.remove(selected);
				membersViewer.refresh();
			}
		});
	}

	/** Adds a member to the list (the caller refreshes the viewer). */
	void addMember(AuthMethod member) {
		// A member equal to one already listed is ignored, so the list holds no duplicates by
		// equals.
		if (!memberList.contains(member)) {
			memberList.add(member);
		}
	}

	private static Text field(Composite parent, String label, int style) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(label);
		// Labels of multi-line fields align to the top of the field; all others are vertically
		// centred.
		l.setLayoutData(new GridData(SWT.BEGINNING, (style & SWT.MULTI) != 0 ? SWT.TOP : SWT.CENTER, false, false));
		Text t = new Text(parent, SWT.BORDER | style);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return t;
	}

	private Text fileField(Composite parent, String label) {
		Text t = field(parent, label, SWT.NONE);
		// The empty label fills the label column, so Browse sits alone on the next row under its
		// field.
		new Label(parent, SWT.NONE);
		Button browse = new Button(parent, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
			String path = fd.open();
			// A cancelled file dialog returns null and leaves the field unchanged.
			if (path != null) {
				t.setText(path);
			}
		});
		return t;
	}

	private static Combo combo(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		// Read-only combos can only select listed items; their index is -1 while nothing is
		// selected, which callers map to 0.
		Combo c = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return c;
	}

	private static Button check(Composite parent, String label) {
		Button b = new Button(parent, SWT.CHECK);
		b.setText(label);
		// Check boxes span both columns because they have no separate label.
		b.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		return b;
	}

	// ---------------------------------------------------------------- fields <-> info

	/** Fills the fields from a connection. */
	void load(ConnectionInfo info) {
		name.setText(info.getName());
		// An SRV connection shows as DNS_SEEDLIST whatever type it stores; indexOf falls back to
		// the first type for a value not in the array.
		serverType.select(indexOf(SERVER_TYPES, info.isSrv() ? ServerType.DNS_SEEDLIST : info.getServerType()));
		// Host and Port show the first host; with no hosts they show the defaults of a new
		// AuthMethod.
		AuthMethod first = info.getHosts().isEmpty() ? new AuthMethod() : info.getHosts().get(0);
		host.setText(first.getHost());
		port.setText(String.valueOf(first.getPort()));
		// The list is cleared first, so loading again, as importUri does, replaces the members
		// instead of appending to them.
		memberList.clear();
		for (AuthMethod h : info.getHosts()) {
			memberList.add(new AuthMethod(h));
		}
		membersViewer.refresh();
		replicaSet.setText(info.getReplicaSetName());
		srvHost.setText(info.getSrvHost());
		defaultDatabase.setText(info.getDefaultDatabase());

		mechanism.select(info.getAuthMechanism().ordinal());
		username.setText(info.getUsername());
		passwordField.setText(info.getPassword().getValue());
		authSource.setText(info.getAuthSource());
		gssapiService.setText(info.getGssapiServiceName());
		awsToken.setText(info.getAwsSessionToken());

		tls.setSelection(info.isTlsEnabled());
		caSource.select(indexOf(CA_SOURCES, info.getCaCertificateSource()));
		caFile.setText(info.getCaFile());
		clientCert.setText(info.getClientCertificateFile());
		clientCertPassword.setText(info.getClientCertificatePassword().getValue());
		invalidHostnames.setSelection(info.isAllowInvalidHostnames());

		ssh.setSelection(info.isSshEnabled());
		sshHost.setText(info.getSshHost());
		sshPort.setText(String.valueOf(info.getSshPort()));
		sshUser.setText(info.getSshUserName());
		sshPassword.setText(info.getSshPassword().getValue());
		sshKey.setText(info.getSshPrivateKeyFile());
		sshPassphrase.setText(info.getSshPassphrase().getValue());

		proxyType.select(indexOf(PROXY_TYPES, info.getProxyType()));
		proxyHost.setText(info.getProxyHost());
		// A port of 0 or less shows as an empty box, and prepareConnection turns an empty box back
		// into 0.
		proxyPort.setText(info.getProxyPort() > 0 ? String.valueOf(info.getProxyPort()) : "");
		proxyUser.setText(info.getProxyUserName());
		proxyPassword.setText(info.getProxyPassword().getValue());

		readPreference.select(info.getReadPreference().ordinal());
		readPreferenceTags.setText(info.getReadPreferenceTagText());
		appName.setText(info.getApplicationName());
		connectTimeout.setText(String.valueOf(info.getConnectTimeoutMs()));
		selectionTimeout.setText(String.valueOf(info.getServerSelectionTimeoutMs()));
		readOnly.setSelection(info.isReadOnly());
		// Brings the enabled state in line with the loaded selections, which select() does not
		// report through the selection listeners.
		updateState();
	}

	/**
	 * Writes the fields into the edited connection.
	 *
	 * @throws IllegalArgumentException when a port, member or number is invalid
	 */
	void prepareConnection() {
		ConnectionInfo info = dialog.getEditedInfo();
		// Before create has run, or after the dialog has closed, there are no widgets to read, so
		// info is left unchanged.
		if (name == null || name.isDisposed()) {
			return;
		}
		info.setName(name.getText().trim());
		// Math.max maps a combo with no selection (-1) to the first entry; the same guard appears
		// for every combo below.
		ServerType type = SERVER_TYPES[Math.max(0, serverType.getSelectionIndex())];
		info.setServerType(type);
		// For a DNS seed list only the SRV host is stored and the host list is left as it was.
		if (type == ServerType.DNS_SEEDLIST) {
			info.setUriFormat(UriFormat.SRV);
			info.setSrvHost(srvHost.getText());
		} else {
			info.setUriFormat(UriFormat.STANDARD);
			if (type == ServerType.STANDALONE) {
				// Standalone replaces the hosts with one entry; an empty Port gives 27017, and a
				// non-numeric one throws.
				info.setHosts(new AuthMethod(host.getText().trim(), number(port, "Port", 27017)));
			} else {
				// Throwing here leaves the name, type and format already written above, while
				// everything below keeps its previous value.
				if (memberList.isEmpty()) {
					throw new IllegalArgumentException("Add at least one member.");
				}
				// A new list is handed over, so later edits to memberList do not change the one
				// given to info.
				info.setHosts(new ArrayList<>(memberList));
			}
		}
		// The replica set name is cleared for every other type, even if the box still shows one.
		info.setReplicaSetName(type == ServerType.REPLICA_SET ? replicaSet.getText() : "");
		info.setDefaultDatabase(defaultDatabase.getText().trim());

		info.setAuthMechanism(AuthMechanism.values()[Math.max(0, mechanism.getSelectionIndex())]);
		info.setUsername(username.getText().trim());
		info.setPassword(kept(info.getPassword(), passwordField.getText()));
		info.setAuthSource(authSource.getText().trim());
		info.setGssapiServiceName(gssapiService.getText().trim());
		info.setAwsSessionToken(awsToken.getText().trim());

		info.setTlsEnabled(tls.getSelection());
		info.setCaCertificateSource(CA_SOURCES[Math.max(0, caSource.getSelectionIndex())]);
		info.setCaFile(caFile.getText().trim());
		info.setClientCertificateFile(clientCert.getText().trim());
		info.setClientCertificatePassword(kept(info.getClientCertificatePassword(), clientCertPassword.getText()));
		info.setAllowInvalidHostnames(invalidHostnames.getSelection());

		info.setSshEnabled(ssh.getSelection());
		info.setSshHost(sshHost.getText());
		// The SSH port is parsed even when the tunnel is off, so a non-numeric value there still
		// fails Save.
		info.setSshPort(number(sshPort, "SSH port", 22));
		info.setSshUserName(sshUser.getText().trim());
		info.setSshPassword(kept(info.getSshPassword(), sshPassword.getText()));
		info.setSshPrivateKeyFile(sshKey.getText().trim());
		info.setSshPassphrase(kept(info.getSshPassphrase(), sshPassphrase.getText()));
		String keyFile = sshKey.getText().trim();
		// A key-based tunnel is prepared only when SSH is ticked and a key file is named; in any
		// other case both fields are cleared.
		if (ssh.getSelection() && !keyFile.isEmpty()) {
			sshOption = Optional.of(keyFile);
			tunnel = new SshConfig(info.getSshHost(), info.getSshPort(), info.getSshUserName(), new SshConfig.Identity(keyFile));
		} else {
			sshOption = Optional.empty();
			tunnel = null;
		}

		info.setProxyType(PROXY_TYPES[Math.max(0, proxyType.getSelectionIndex())]);
		info.setProxyHost(proxyHost.getText());
		// A blank box stores 0 before number is called, so its fallback of 1080 is never reached
		// from here.
		info.setProxyPort(proxyPort.getText().isBlank() ? 0 : number(proxyPort, "Proxy port", 1080));
		info.setProxyUserName(proxyUser.getText().trim());
		info.setProxyPassword(kept(info.getProxyPassword(), proxyPassword.getText()));

		info.setReadPreference(ReadPreferenceMode.values()[Math.max(0, readPreference.getSelectionIndex())]);
		info.setReadPreferenceTags(readPreferenceTags.getText());
		info.setApplicationName(appName.getText().trim());
		// Empty timeout boxes give 10_000 ms each.
		info.setConnectTimeoutMs(number(connectTimeout, "Connect timeout", 10_000));
		info.setServerSelectionTimeoutMs(number(selectionTimeout, "Server selection timeout", 10_000));
		info.setReadOnly(readOnly.getSelection());
		// Runs after the hosts are written, so an unnamed connection takes the description of the
		// server just entered.
		if (info.getName().isEmpty()) {
			info.setName(info.getServerDescription());
		}
	}

	/** The typed password; one saved that could not be read (shown empty) stays as saved while its box is left empty. */
	private static Secret kept(Secret saved, String typed) {
		// Example: saved unread is non-null and the box is empty, so the saved secret is kept;
		// typing "x" gives Secret.of("x"); an empty box over a readable saved secret gives
		// Secret.of("").
		return typed.isEmpty() && saved.unread != null ? saved : Secret.of(typed);
	}

	private static int number(Text text, String what, int fallback) {
		String s = text.getText().trim();
		if (s.isEmpty()) {
			return fallback;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(what + " must be a number: " + s);
		}
	}

	/**
	 * Compares by identity, which fits enum constants; a value not in the array, or null, yields
	 * 0.
	 */
	private static <T> int indexOf(T[] values, T value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return 0;
	}

	/** Enables the fields that apply to the chosen server type, mechanism, TLS, SSH and proxy. */
	void updateState() {
		ServerType type = SERVER_TYPES[Math.max(0, serverType.getSelectionIndex())];
		host.setEnabled(type == ServerType.STANDALONE);
		port.setEnabled(type == ServerType.STANDALONE);
		// Only replica sets and sharded clusters use the member list; standalone uses Host and
		// Port instead.
		boolean cluster = type == ServerType.REPLICA_SET || type == ServerType.SHARDED_CLUSTER;
		membersViewer.getControl().setEnabled(cluster);
		addMemberButton.setEnabled(cluster);
		removeMemberButton.setEnabled(cluster);
		replicaSet.setEnabled(type == ServerType.REPLICA_SET);
		srvHost.setEnabled(type == ServerType.DNS_SEEDLIST);
		AuthMechanism m = AuthMechanism.values()[Math.max(0, mechanism.getSelectionIndex())];
		username.setEnabled(m != AuthMechanism.NONE && m != AuthMechanism.OIDC);
		// && binds tighter than ||: the password is enabled when the mechanism uses one and is not
		// KERBEROS, or when it is MONGODB_AWS.
		passwordField.setEnabled(m.usesPassword() && m != AuthMechanism.KERBEROS || m == AuthMechanism.MONGODB_AWS);
		authSource.setEnabled(m != AuthMechanism.NONE);
		gssapiService.setEnabled(m == AuthMechanism.KERBEROS);
		awsToken.setEnabled(m == AuthMechanism.MONGODB_AWS);
		boolean t = tls.getSelection();
		caSource.setEnabled(t);
		// The CA file box is enabled only when TLS is on and the chosen source is FROM_FILE.
		caFile.setEnabled(t && CA_SOURCES[Math.max(0, caSource.getSelectionIndex())] == CaCertificateSource.FROM_FILE);
		clientCert.setEnabled(t);
		clientCertPassword.setEnabled(t);
		invalidHostnames.setEnabled(t);
		boolean s = ssh.getSelection();
		for (Text f : new Text[] { sshHost, sshPort, sshUser, sshPassword, sshKey, sshPassphrase }) {
			f.setEnabled(s);
		}
		// Index 0 is None, so any other choice, and no selection (-1) none, enables the proxy
		// fields.
		boolean p = proxyType.getSelectionIndex() > 0;
		for (Text f : new Text[] { proxyHost, proxyPort, proxyUser, proxyPassword }) {
			f.setEnabled(p);
		}
	}

	// ---------------------------------------------------------------- actions

	/**
	 * Reads a connection string into the edited connection and the fields.
	 *
	 * @param keepName whether the current name is kept (otherwise the server becomes the name)
	 */
	void importUri(String uri, boolean keepName) {
		ConnectionInfo info = dialog.getEditedInfo();
		// Read before prepareConnection and applyUri, which may change the stored name.
		String oldName = name.getText().trim();
		try {
			// What the fields hold first, so settings a URI does not carry (such as SSH) stay.
			try {
				prepareConnection();
			} catch (IllegalArgumentException e) {
				// From the first field that does not parse on, fields keep their previous values; the URI still applies.
			}
			// If applyUri throws, info may already hold prepareConnection's writes, but the fields
			// are not reloaded.
			info.applyUri(uri);
		} catch (IllegalArgumentException e) {
			MessageBoxes.showError(getShell(), "Import URI", "The URI could not be read: " + e.getMessage());
			return;
		}
		// Example: keepName true with the box showing "New Connection" or nothing takes the server
		// description; any other typed name is kept.
		info.setName(keepName && !oldName.isEmpty() && !oldName.equals("New Connection") ? oldName : info.getServerDescription());
		// Reloading shows every value from the URI, including the members, and reruns updateState.
		load(info);
	}

	/** A copy of the connection as the fields describe it (after {@link #prepareConnection()}). */
	ConnectionInfo getConnectionInfo() {
		// Does not call prepareConnection itself; the caller must run it first for the copy to
		// match the fields.
		return new ConnectionInfo(dialog.getEditedInfo());
	}

	/** Enables the Test Connection button while no test runs ({@code idle}). */
	void setTesting(boolean idle) {
		// After the dialog closes the button is disposed, and a late call does nothing.
		if (testButton != null && !testButton.isDisposed()) {
			testButton.setEnabled(idle);
		}
	}

	/** Whether the outcome of the last test has been shown (its progress window closed). */
	void setResultShown(boolean shown) {
		this.resultShown = shown;
	}

	boolean isResultShown() {
		return resultShown;
	}

	/** Shows why the fields do not make a connection. */
	void logError(Exception e) {
		// Falls back to toString when the exception has no message, so the box is never empty.
		MessageBoxes.showError(getShell(), "Connection settings", e.getMessage() == null ? e.toString() : e.getMessage());
	}
}
