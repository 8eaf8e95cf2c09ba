/*
 * Holds every setting of one saved connection and converts those settings to and from MongoDB
 * connection strings. applyUri parses through the driver's ConnectionString plus a raw scan of the
 * query text, overwriting the matching fields. buildUri and getUriOptions write the fields back in
 * a fixed option order, with a tunnelled form for the local end of an SSH tunnel. Setters turn
 * null into empty text or a default, and fillDefaults repairs such fields after loading, so reads
 * need no null checks. Derived views give display text, effective hosts, cluster mode, read
 * preference and write concern.
 */
package app.utils.connman;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.google.common.base.Strings;
import com.mongodb.ConnectionString;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.mongodb.TaggableReadPreference;
import com.mongodb.WriteConcern;
import com.mongodb.connection.ClusterConnectionMode;

import t3.utils.connman.auth.AuthOptionsAppender;
import t3.utils.connman.auth.AuthOptionsRegistry;
import t3.utils.connman.auth.CredentialApplier;
import t3.utils.connman.auth.CredentialApplierRegistry;
import t3.utils.connman.model.AuthMethod;
import t3.utils.keys.ActionId;
import t3.utils.proxy.ProxyProtocol;

/**
 * A saved connection: the servers, authentication, TLS, SSH tunnel, proxy and driver options the
 * user entered in the connection editor, or that were parsed from a connection string. It is a
 * plain value object: the registry ({@link ConnectionRegistry}) stores it as JSON in the settings
 * folder, and {@link MongoSettingsBuilder} turns it into driver settings.
 */
public class ConnectionInfo implements ConnectionHandle, t3.sharing.connections.ConnectionResource, t3.model.SharedResource {

	/** Service name Kerberos uses when none is set. */
	public static final String DEFAULT_GSSAPI_SERVICE_NAME = "mongodb";

	/**
	 * Each new instance draws a random id; the copy constructor keeps the source's id, and
	 * fillDefaults replaces a missing one.
	 */
	private UUID id = UUID.randomUUID();
	private String name = "New Connection";
	private String description = "";

	// server
	private ServerType serverType = ServerType.DEFAULT;
	/**
	 * Either this being SRV or serverType being DNS_SEEDLIST makes isSrv true, and then srvHost is
	 * used in place of hosts.
	 */
	private UriFormat uriFormat = UriFormat.DEFAULT;
	/**
	 * Holds the standard-format hosts. applyUri leaves it empty for SRV strings, and
	 * getEffectiveHosts uses only the first entry for a standalone server.
	 */
	private List<AuthMethod> hosts = new ArrayList<>();
	private String srvHost = "";
	private String replicaSetName = "";
	private String defaultDatabase = "";

	// authentication
	private AuthMechanism authMechanism = AuthMechanism.NONE;
	/**
	 * Set back to "admin" by setAuthSource on null or empty input, and by applyUri when the
	 * credential names no source. setAuthMechanism forces "$external" for external mechanisms.
	 */
	private String authSource = "admin";
	private String username = "";
	/**
	 * Never null: setters and fillDefaults map null to Secret.empty(). The same holds for the
	 * other Secret fields.
	 */
	private Secret password = Secret.empty();
	private String gssapiServiceName = "";
	private String awsSessionToken = "";

	// TLS
	private boolean tlsEnabled;
	/**
	 * FROM_FILE makes getUriOptions write tlsCAFile when caFile is set, and NONE writes
	 * tlsAllowInvalidCertificates=true; FROM_OS adds neither.
	 */
	private CaCertificateSource caCertificateSource = CaCertificateSource.FROM_OS;
	private String caFile = "";
	private String clientCertificateFile = "";
	private Secret clientCertificatePassword = Secret.empty();
	private Secret clientKeyPassphrase = Secret.empty();
	private boolean clientKeyEncrypted;
	private boolean allowInvalidHostnames;

	// SSH tunnel
	private boolean sshEnabled;
	private String sshHost = "";
	/**
	 * setSshPort maps zero or negative values back to 22.
	 */
	private int sshPort = 22;
	private String sshUserName = "";
	private Secret sshPassword = Secret.empty();
	private String sshPrivateKeyFile = "";
	private Secret sshPassphrase = Secret.empty();

	// proxy
	private ProxyProtocol proxyType = ProxyProtocol.NONE;
	private String proxyHost = "";
	/**
	 * Zero means no port, so getUriOptions writes proxyHost without proxyPort. applyUri fills in
	 * 1080 when a string has a proxyHost but no proxyPort.
	 */
	private int proxyPort;
	private String proxyUserName = "";
	private Secret proxyPassword = Secret.empty();

	// driver options
	private ReadPreferenceMode readPreference = ReadPreferenceMode.PRIMARY;
	private String readPreferenceTags = "";
	private String writeConcernW = "";
	/**
	 * As with writeConcernJournal, null means unset. In that case neither the URI option nor the
	 * matching WriteConcern modifier is applied.
	 */
	private Long writeConcernTimeoutMs;
	private Boolean writeConcernJournal;
	/**
	 * Only the non-default false value is written, as retryWrites=false.
	 */
	private boolean retryWrites = true;
	private boolean loadBalanced;
	private boolean directConnection;
	private String applicationName = "";
	private int connectTimeoutMs = 10_000;
	/**
	 * Zero by default; applyUri changes it only when the string sets a socket timeout.
	 */
	private int socketTimeoutMs;
	private int serverSelectionTimeoutMs = 10_000;

	// behaviour
	private boolean readOnly;
	private boolean locked;
	/** Kept out of the lists shown to outside tools (MCP clients); such a connection can be neither listed nor opened by them. */
	private boolean hidden;
	private boolean allowExport = true;
	private boolean allowCopy = true;
	/**
	 * Kept as the name of an ActionId constant; getQuickConnectAction turns a name it cannot match
	 * into null.
	 */
	private String quickConnectAction;
	/**
	 * Expected as "#rrggbb"; ColorSettings.getColor yields null for any other text, empty
	 * included.
	 */
	private String color = "";
	private int pageSize = 50;
	private int batchSize = 50;
	private boolean usingGlobalShellSettings = true;
	private boolean loadMongoRc;
	private String mongoRcPath = "";
	private UUID folderId;
	private long lastConnected;
	private long lastModified;

	/** Where an imported connection came from; see {@link #getSource()}. */
	private Source source;

	public ConnectionInfo() {
	}

	/** A copy of another connection, with the same id (callers give a copy a new id themselves). */
	public ConnectionInfo(ConnectionInfo o) {
		id = o.id;
		name = o.name;
		description = o.description;
		serverType = o.serverType;
		uriFormat = o.uriFormat;
		// Host entries are copied through the AuthMethod copy constructor, so editing the copy's
		// hosts leaves the source untouched. The Secret fields below are assigned directly, so
		// both objects hold the same Secret instances.
		hosts = new ArrayList<>();
		for (AuthMethod h : o.hosts) {
			hosts.add(new AuthMethod(h));
		}
		srvHost = o.srvHost;
		replicaSetName = o.replicaSetName;
		defaultDatabase = o.defaultDatabase;
		authMechanism = o.authMechanism;
		authSource = o.authSource;
		username = o.username;
		password = o.password;
		gssapiServiceName = o.gssapiServiceName;
		awsSessionToken = o.awsSessionToken;
		tlsEnabled = o.tlsEnabled;
		caCertificateSource = o.caCertificateSource;
		caFile = o.caFile;
		clientCertificateFile = o.clientCertificateFile;
		clientCertificatePassword = o.clientCertificatePassword;
		clientKeyPassphrase = o.clientKeyPassphrase;
		clientKeyEncrypted = o.clientKeyEncrypted;
		allowInvalidHostnames = o.allowInvalidHostnames;
		sshEnabled = o.sshEnabled;
		sshHost = o.sshHost;
		sshPort = o.sshPort;
		sshUserName = o.sshUserName;
		sshPassword = o.sshPassword;
		sshPrivateKeyFile = o.sshPrivateKeyFile;
		sshPassphrase = o.sshPassphrase;
		proxyType = o.proxyType;
		proxyHost = o.proxyHost;
		proxyPort = o.proxyPort;
		proxyUserName = o.proxyUserName;
		proxyPassword = o.proxyPassword;
		readPreference = o.readPreference;
		readPreferenceTags = o.readPreferenceTags;
		writeConcernW = o.writeConcernW;
		writeConcernTimeoutMs = o.writeConcernTimeoutMs;
		writeConcernJournal = o.writeConcernJournal;
		retryWrites = o.retryWrites;
		loadBalanced = o.loadBalanced;
		directConnection = o.directConnection;
		applicationName = o.applicationName;
		connectTimeoutMs = o.connectTimeoutMs;
		socketTimeoutMs = o.socketTimeoutMs;
		serverSelectionTimeoutMs = o.serverSelectionTimeoutMs;
		readOnly = o.readOnly;
		locked = o.locked;
		hidden = o.hidden;
		allowExport = o.allowExport;
		allowCopy = o.allowCopy;
		quickConnectAction = o.quickConnectAction;
		color = o.color;
		pageSize = o.pageSize;
		batchSize = o.batchSize;
		usingGlobalShellSettings = o.usingGlobalShellSettings;
		loadMongoRc = o.loadMongoRc;
		mongoRcPath = o.mongoRcPath;
		folderId = o.folderId;
		lastConnected = o.lastConnected;
		lastModified = o.lastModified;
	}

	/** A standalone connection to one host. */
	public static ConnectionInfo standalone(String name, String host, int port) {
		// Every field not set here keeps its default: no authentication, TLS off, primary reads.
		ConnectionInfo info = new ConnectionInfo();
		info.setName(name);
		info.setServerType(ServerType.STANDALONE);
		info.setHosts(new AuthMethod(host, port));
		return info;
	}

	// ---------------------------------------------------------------- connection strings

	/**
	 * Reads a connection string ({@code mongodb://} or {@code mongodb+srv://}) into a new
	 * connection: hosts and server type, credentials and mechanism (through
	 * {@link CredentialApplierRegistry}), TLS, replica set, read preference, write concern and
	 * the other options the editor knows.
	 *
	 * @throws IllegalArgumentException when the text is not a valid connection string
	 */
	public static ConnectionInfo fromUri(String uri) {
		ConnectionInfo info = new ConnectionInfo();
		info.applyUri(uri);
		return info;
	}

	/** Overwrites the server, auth and option fields from a connection string. */
	public void applyUri(String uri) {
		// Blank input is refused before the driver parses it, with the same exception type the
		// driver throws for an invalid string.
		if (uri == null || uri.isBlank()) {
			throw new IllegalArgumentException("The connection string is empty");
		}
		// Fields the string does not mention keep their earlier values, such as tlsEnabled on a
		// non-SRV string with no tls flag, or the timeouts. The result can therefore depend on the
		// connection applyUri is called on.
		ConnectionString cs = new ConnectionString(uri.strip());
		hosts = new ArrayList<>();
		boolean srv = cs.isSrvProtocol();
		uriFormat = srv ? UriFormat.SRV : UriFormat.STANDARD;
		// An SRV string carries a single host, so srvHost ends as that host's name and the port
		// read by AuthMethod.parse is dropped. Standard hosts are kept whole in hosts.
		for (String h : cs.getHosts()) {
			AuthMethod a = AuthMethod.parse(h);
			if (srv) {
				srvHost = a.getHost();
			} else {
				hosts.add(a);
			}
		}
		replicaSetName = Strings.nullToEmpty(cs.getRequiredReplicaSetName());
		loadBalanced = Boolean.TRUE.equals(cs.isLoadBalanced());
		directConnection = Boolean.TRUE.equals(cs.isDirectConnection());
		if (srv) {
			serverType = ServerType.DNS_SEEDLIST;
		} else if (!replicaSetName.isEmpty()) {
			serverType = ServerType.REPLICA_SET;
		} else if (hosts.size() > 1) {
			serverType = ServerType.SHARDED_CLUSTER;
		} else {
			serverType = ServerType.STANDALONE;
		}
		defaultDatabase = Strings.nullToEmpty(cs.getDatabase());

		MongoCredential cred = cs.getCredential();
		// Without a credential all sign-in fields are cleared, but authSource keeps its earlier
		// value.
		if (cred == null) {
			authMechanism = AuthMechanism.NONE;
			username = "";
			password = Secret.empty();
		} else {
			username = Strings.nullToEmpty(cred.getUserName());
			password = new Secret(cred.getPassword());
			authSource = Strings.isNullOrEmpty(cred.getSource()) ? "admin" : cred.getSource();
			// A user with no authMechanism option selects SHA256. A named mechanism goes to the
			// applier the registry picks for it; when none is found, authMechanism keeps its
			// earlier value.
			if (cred.getAuthenticationMechanism() == null) {
				authMechanism = AuthMechanism.SHA256;
			} else {
				CredentialApplier applier = CredentialApplierRegistry.getApplier(cred);
				if (applier != null) {
					applier.applyCredential(this, cred);
				}
			}
		}

		// An explicit tls or ssl option wins. Otherwise SRV strings switch TLS on, and standard
		// strings leave the field as it was.
		if (cs.getSslEnabled() != null) {
			tlsEnabled = cs.getSslEnabled();
		} else if (srv) {
			tlsEnabled = true;
		}
		// This only ever switches the flag on; a string without the option does not clear it.
		if (Boolean.TRUE.equals(cs.getSslInvalidHostnameAllowed())) {
			allowInvalidHostnames = true;
		}
		// These options are matched on the raw lowercased text, so "TLSInsecure=TRUE" also counts,
		// and the CA source drops to NONE.
		String lower = uri.toLowerCase();
		if (lower.contains("tlsallowinvalidcertificates=true") || lower.contains("tlsinsecure=true")) {
			caCertificateSource = CaCertificateSource.NONE;
		}
		// Checked after the insecure options, so a string carrying both tlsCAFile and
		// tlsAllowInvalidCertificates=true ends with FROM_FILE.
		String caParam = queryParameter(uri, "tlsCAFile");
		if (!caParam.isEmpty()) {
			caFile = caParam;
			caCertificateSource = CaCertificateSource.FROM_FILE;
		}
		String certParam = queryParameter(uri, "tlsCertificateKeyFile");
		if (!certParam.isEmpty()) {
			clientCertificateFile = certParam;
		}

		// Only the first tag set of the read preference is kept, as "name:value" pairs. Example:
		// tag sets {dc: ny, rack: 1} and {dc: sf} keep "dc:ny,rack:1".
		ReadPreference rp = cs.getReadPreference();
		if (rp != null) {
			readPreference = ReadPreferenceMode.fromString(rp.getName());
			readPreferenceTags = "";
			if (rp instanceof TaggableReadPreference) {
				List<TagSet> tagSets = ((TaggableReadPreference) rp).getTagSetList();
				if (!tagSets.isEmpty()) {
					readPreferenceTags = formatTags(tagSets.get(0));
				}
			}
		}
		WriteConcern wc = cs.getWriteConcern();
		if (wc != null) {
			setWriteConcern(wc);
		}
		if (cs.getRetryWritesValue() != null) {
			retryWrites = cs.getRetryWritesValue();
		}
		// Unlike the timeouts, a missing appName clears the field.
		applicationName = Strings.nullToEmpty(cs.getApplicationName());
		if (cs.getConnectTimeout() != null) {
			connectTimeoutMs = cs.getConnectTimeout();
		}
		if (cs.getSocketTimeout() != null) {
			socketTimeoutMs = cs.getSocketTimeout();
		}
		if (cs.getServerSelectionTimeout() != null) {
			serverSelectionTimeoutMs = cs.getServerSelectionTimeout();
		}
		// A proxyHost option turns on a SOCKS proxy. A proxyPort that is not a number makes
		// Integer.parseInt throw NumberFormatException, which is an IllegalArgumentException like
		// the other parse failures.
		String proxy = queryParameter(uri, "proxyHost");
		if (!proxy.isEmpty()) {
			proxyType = ProxyProtocol.SOCKS;
			proxyHost = proxy;
			String port = queryParameter(uri, "proxyPort");
			proxyPort = port.isEmpty() ? 1080 : Integer.parseInt(port);
			proxyUserName = queryParameter(uri, "proxyUsername");
			proxyPassword = Secret.of(queryParameter(uri, "proxyPassword"));
		}
		// Final fallback: a user name whose mechanism is still NONE, for example when no applier
		// matched, selects SHA256.
		if (!isAuthEnabled() && authMechanism == AuthMechanism.NONE && !username.isEmpty()) {
			authMechanism = AuthMechanism.SHA256;
		}
	}

	/**
	 * Returns the URL-decoded value of the first query pair whose key matches, ignoring case, with
	 * & or ; as separators. It gives empty text when there is no '?' or no match. Pairs without
	 * '=' or with an empty key are skipped. Example: "?tlsCAFile=%2Fcerts%2Fca.pem" with key
	 * "tlscafile" gives "/certs/ca.pem".
	 */
	private static String queryParameter(String uri, String key) {
		int q = uri.indexOf('?');
		if (q < 0) {
			return "";
		}
		for (String pair : uri.substring(q + 1).split("[&;]")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(key)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/**
	 * Looks up the DNS records of this SRV connection in the background, showing progress
	 * through {@code host}, and passes the result to {@code callback} on the UI thread. The
	 * connection itself is not changed.
	 *
	 * @param model the editor's model, unused here
	 */
	public void convertUri(ConnectionHost host, Object model, java.util.function.Consumer<SrvConversion> callback) {
		// srvHost is read once here, so edits made while the lookup runs do not change which name
		// is resolved.
		String srv = srvHost;
		ConnectionProgress progress = host.connect("Converting URI", "Looking up the servers of " + srv);
		// The lookup runs on its own thread, and the result comes back through host.runOnUiThread.
		// There the progress display is always closed, and callback runs only when the user did
		// not cancel.
		Thread worker = new Thread(() -> {
			SrvConversion result = SrvConversion.resolve(srv);
			host.runOnUiThread(() -> {
				progress.close();
				if (!progress.isCancelled()) {
					callback.accept(result);
				}
			});
		}, "ConnectionInfo.convertUri");
		// A daemon thread, so a slow lookup does not keep the JVM from exiting.
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Turns this SRV connection into a standard one from a successful lookup: the hosts, the
	 * replica set and the auth source of the DNS records; TLS stays on as SRV implies it.
	 */
	public void applySrvConversion(SrvConversion conversion) {
		// A null or unsuccessful conversion leaves the connection unchanged.
		if (conversion == null || !conversion.isConverted()) {
			return;
		}
		SrvConversion.Details d = conversion.getDetails();
		hosts = new ArrayList<>(d.getHosts());
		uriFormat = UriFormat.STANDARD;
		// Several hosts or a replica set name give REPLICA_SET. Example: hosts a:27017 and b:27017
		// with no set name still give REPLICA_SET, while one host and no name gives STANDALONE.
		serverType = d.getHosts().size() > 1 || !d.getReplicaSetName().isEmpty() ? ServerType.REPLICA_SET : ServerType.STANDALONE;
		replicaSetName = d.getReplicaSetName();
		// The auth source from the records replaces the saved one only when the records name one.
		if (!d.getAuthSource().isEmpty()) {
			authSource = d.getAuthSource();
		}
		loadBalanced = d.isServerless();
		tlsEnabled = true;
	}

	/**
	 * A copy of this connection's settings (same id), for reading or formatting without touching
	 * the saved connection; see {@link ConnectionFormatter#format}.
	 */
	public ConnectionInfo getSettings() {
		// Changes to the returned copy, hosts included, do not reach this connection.
		return new ConnectionInfo(this);
	}

	/** The connection string with the password; see {@link #getUri(boolean)}. */
	public String getUri() {
		return getUri(true);
	}

	/**
	 * The connection string for this connection. Credentials are included when
	 * {@code withPassword} is true; otherwise only the user name is. The SSH tunnel is not part of
	 * it (the driver is pointed at the tunnel's local end instead).
	 */
	@Override
	public String getUri(boolean withPassword) {
		return buildUri(withPassword, null);
	}

	/**
	 * Builds the connection string; when {@code hostOverride} is given (the local end of an SSH
	 * tunnel, "127.0.0.1:port") it replaces the hosts and a direct connection is asked for.
	 */
	String buildUri(boolean withPassword, String hostOverride) {
		StringBuilder sb = new StringBuilder();
		boolean srv = hostOverride == null && isSrv();
		sb.append(srv ? "mongodb+srv://" : "mongodb://");
		// User info is written only when authentication is on and a user is set. The password also
		// needs withPassword, a non-empty value and a mechanism other than X509. Example: user
		// "reader" with password "p@ss" gives "reader:p%40ss@".
		if (isAuthEnabled() && !username.isEmpty()) {
			sb.append(encode(username));
			if (withPassword && !password.isEmpty() && authMechanism != AuthMechanism.X509) {
				sb.append(':').append(encode(password.getValue()));
			}
			sb.append('@');
		}
		if (hostOverride != null) {
			sb.append(hostOverride);
		} else if (srv) {
			sb.append(srvHost);
		} else {
			List<String> parts = new ArrayList<>();
			for (AuthMethod h : getEffectiveHosts()) {
				parts.add(h.toHostString());
			}
			sb.append(String.join(",", parts));
		}
		sb.append('/');
		sb.append(encode(defaultDatabase));
		// With a tunnel override the tunnelled options are used, which drop replicaSet,
		// loadBalanced and the proxy.
		Set<String> options = new LinkedHashSet<>(getUriOptions(hostOverride != null));
		if (!options.isEmpty()) {
			sb.append('?').append(String.join("&", options));
		}
		return sb.toString();
	}

	/** The query options of the connection string, in a stable order. */
	public Set<String> getUriOptions(boolean tunnelled) {
		// Options are added in a fixed order, and the LinkedHashSet keeps that order while folding
		// duplicates, so the same settings always give the same string.
		Set<String> options = new LinkedHashSet<>();
		if (tunnelled) {
			// Through a tunnel only one server can be reached, so directConnection=true replaces
			// the routing options.
			options.add("directConnection=true");
		} else {
			if (serverType == ServerType.REPLICA_SET && !replicaSetName.isEmpty()) {
				options.add("replicaSet=" + encode(replicaSetName));
			}
			// loadBalanced takes precedence; directConnection is written only when load balancing
			// is off.
			if (loadBalanced) {
				options.add("loadBalanced=true");
			} else if (directConnection) {
				options.add("directConnection=true");
			}
		}
		if (isAuthEnabled()) {
			// Mechanism-specific options come from the appender AuthOptionsRegistry picks for this
			// connection; nothing is added when none matches.
			AuthOptionsAppender appender = AuthOptionsRegistry.getHandler(this);
			if (appender != null) {
				appender.appendOptions(this, options);
			}
		}
		// Every TLS option depends on tlsEnabled, so a CA file or client certificate set while TLS
		// is off is not written.
		if (tlsEnabled) {
			options.add("tls=true");
			if (caCertificateSource == CaCertificateSource.FROM_FILE && !caFile.isEmpty()) {
				options.add("tlsCAFile=" + encode(caFile));
			} else if (caCertificateSource == CaCertificateSource.NONE) {
				options.add("tlsAllowInvalidCertificates=true");
			}
			if (allowInvalidHostnames) {
				options.add("tlsAllowInvalidHostnames=true");
			}
			if (!clientCertificateFile.isEmpty()) {
				options.add("tlsCertificateKeyFile=" + encode(clientCertificateFile));
			}
		}
		// Primary is left out, and tags are written only together with a non-primary mode.
		if (readPreference != ReadPreferenceMode.PRIMARY) {
			options.add("readPreference=" + readPreference.getUriName());
			if (!readPreferenceTags.isEmpty()) {
				options.add("readPreferenceTags=" + encode(readPreferenceTags));
			}
		}
		if (!writeConcernW.isEmpty()) {
			options.add("w=" + encode(writeConcernW));
		}
		if (writeConcernTimeoutMs != null) {
			options.add("wtimeoutMS=" + writeConcernTimeoutMs);
		}
		if (writeConcernJournal != null) {
			options.add("journal=" + writeConcernJournal);
		}
		if (!retryWrites) {
			options.add("retryWrites=false");
		}
		if (!applicationName.isEmpty()) {
			options.add("appName=" + encode(applicationName));
		}
		// The proxy is written only for SOCKS with a host, and never in tunnelled strings.
		if (proxyType == ProxyProtocol.SOCKS && !proxyHost.isEmpty() && !tunnelled) {
			options.add("proxyHost=" + encode(proxyHost));
			if (proxyPort > 0) {
				options.add("proxyPort=" + proxyPort);
			}
		}
		return options;
	}

	private static String encode(String s) {
		// URLEncoder encodes for HTML forms and turns spaces into '+', so those are rewritten as
		// %20. A literal '+' was already escaped as %2B and is not affected. Example: "my db"
		// gives "my%20db", and "a+b" gives "a%2Bb".
		return URLEncoder.encode(Strings.nullToEmpty(s), StandardCharsets.UTF_8).replace("+", "%20");
	}

	// ---------------------------------------------------------------- identity

	@Override
	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	/** Same as {@link #getId()}. */
	public UUID getConnectionId() {
		return id;
	}

	/** Same as {@link #getId()}. */
	public UUID getUuid() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = Strings.nullToEmpty(name);
	}

	/** Same as {@link #getName()}. */
	public String getLabel() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	/** The name, followed by the server in brackets when {@code withServer} is set. */
	public String getDisplayName(boolean withServer) {
		// Example: name "Prod" with hosts a:1,b:2 in replica set rs0 gives "Prod [a:1,b:2 (replica
		// set rs0)]".
		return withServer ? name + " [" + getServerDescription() + "]" : name;
	}

	/** Same as {@link #getServerDescription()}. */
	public String getHostDescription() {
		return getServerDescription();
	}

	/** A short text for the server: "host:port", "host:port (replica set rs0)", the SRV host... */
	public String getServerDescription() {
		// SRV connections show only the SRV host. Otherwise the effective hosts are joined, so a
		// standalone connection with two entries shows only the first.
		if (isSrv()) {
			return srvHost;
		}
		List<String> parts = new ArrayList<>();
		for (AuthMethod h : getEffectiveHosts()) {
			parts.add(h.toHostString());
		}
		String text = String.join(",", parts);
		if (serverType == ServerType.REPLICA_SET && !replicaSetName.isEmpty()) {
			text += " (replica set " + replicaSetName + ")";
		}
		return text;
	}

	public String getDescription() {
		// An empty description falls back to the name and server text, the same text toString
		// gives.
		return description.isEmpty() ? name + " (" + getServerDescription() + ")" : description;
	}

	public void setDescription(String description) {
		this.description = Strings.nullToEmpty(description);
	}

	/** Several lines: name, server, security and SSH. */
	public String getTooltip() {
		// Each further part is its own line and appears only when it applies, so a plain
		// connection gives just the name and server lines.
		StringBuilder sb = new StringBuilder(name).append('\n').append(getServerDescription());
		if (isAuthEnabled()) {
			sb.append("\nAuthentication: ").append(authMechanism.getDisplayName());
			if (!username.isEmpty()) {
				sb.append(" (").append(username).append(')');
			}
		}
		if (tlsEnabled) {
			sb.append("\nTLS");
		}
		if (sshEnabled) {
			sb.append("\nSSH tunnel via ").append(sshHost).append(':').append(sshPort);
		}
		if (readOnly) {
			sb.append("\nRead-only");
		}
		return sb.toString();
	}

	/** True when the connection lacks what a connect needs (a host, a user for user auth...). */
	public boolean isIncomplete() {
		// A connection needs its SRV host, or at least one effective host, before anything else is
		// checked.
		if (isSrv() ? srvHost.isBlank() : getEffectiveHosts().isEmpty()) {
			return true;
		}
		if (serverType == ServerType.REPLICA_SET && replicaSetName.isBlank() && hosts.size() > 1) {
			return false;
		}
		// Mechanisms that use a password also need a user name.
		if (isAuthEnabled() && authMechanism.usesPassword() && username.isBlank()) {
			return true;
		}
		// An SSH tunnel needs both a host and a user name.
		return sshEnabled && (sshHost.isBlank() || sshUserName.isBlank());
	}

	// ---------------------------------------------------------------- server

	public ServerType getServerType() {
		return serverType;
	}

	public void setServerType(ServerType serverType) {
		this.serverType = serverType == null ? ServerType.DEFAULT : serverType;
	}

	public UriFormat getUriFormat() {
		return uriFormat;
	}

	public void setUriFormat(UriFormat uriFormat) {
		this.uriFormat = uriFormat == null ? UriFormat.DEFAULT : uriFormat;
	}

	/** True for a {@code mongodb+srv://} connection. */
	public boolean isSrv() {
		// Either field marks SRV, so a connection with serverType DNS_SEEDLIST counts as SRV
		// whatever its uriFormat says.
		return uriFormat == UriFormat.SRV || serverType == ServerType.DNS_SEEDLIST;
	}

	public String getSrvHost() {
		return srvHost;
	}

	public void setSrvHost(String srvHost) {
		// Trimmed like the other host fields, so stray spaces never reach the connection string.
		this.srvHost = Strings.nullToEmpty(srvHost).trim();
	}

	/** The hosts as entered, never null. */
	public List<AuthMethod> getHosts() {
		// Returns the field itself, not a copy, so changes to this list change the connection.
		return hosts;
	}

	public void setHosts(AuthMethod... hosts) {
		// Both setHosts overloads copy into a new mutable list, so later changes to the argument
		// do not leak in and addHost keeps working. List.of rejects null entries with
		// NullPointerException.
		this.hosts = new ArrayList<>(List.of(hosts));
	}

	public void setHosts(List<AuthMethod> hosts) {
		this.hosts = new ArrayList<>(hosts);
	}

	public void addHost(AuthMethod host) {
		hosts.add(host);
	}

	/** The hosts the driver connects to: the first one only for a standalone server. */
	public List<AuthMethod> getEffectiveHosts() {
		// Empty and standalone results are immutable List.of lists; the others are the live field.
		// Example: STANDALONE with hosts a:1,b:2 gives [a:1], while REPLICA_SET gives both.
		if (hosts.isEmpty()) {
			return List.of();
		}
		if (serverType == ServerType.STANDALONE) {
			return List.of(hosts.get(0));
		}
		return hosts;
	}

	/** Same as {@link #getEffectiveHosts()}. */
	public List<AuthMethod> getServerAddresses() {
		return getEffectiveHosts();
	}

	/** Same as {@link #getEffectiveHosts()}. */
	public List<AuthMethod> getAuthMethods() {
		return getEffectiveHosts();
	}

	/** The first host (the SRV host for an SRV connection), localhost:27017 when none is set. */
	public AuthMethod getServerAddress() {
		if (isSrv()) {
			// An SRV connection reports its SRV host with AuthMethod.DEFAULT_PORT, because SRV
			// ports come from DNS.
			return new AuthMethod(srvHost, AuthMethod.DEFAULT_PORT);
		}
		return hosts.isEmpty() ? new AuthMethod() : hosts.get(0);
	}

	public String getHostName() {
		return getServerAddress().getHost();
	}

	public String host() {
		return getHostName();
	}

	public int port() {
		return getServerAddress().getPort();
	}

	public String getReplicaSetName() {
		return replicaSetName;
	}

	public void setReplicaSetName(String replicaSetName) {
		this.replicaSetName = Strings.nullToEmpty(replicaSetName).trim();
	}

	public String getDefaultDatabase() {
		return defaultDatabase;
	}

	public void setDefaultDatabase(String defaultDatabase) {
		this.defaultDatabase = Strings.nullToEmpty(defaultDatabase);
	}

	/** How the driver talks to the servers: one server, several, or through a load balancer. */
	public ClusterConnectionMode getClusterConnectionMode() {
		// Load balancing wins. SINGLE covers an SSH tunnel, an explicit direct connection, or one
		// standard host not marked as a replica set. Example: one host with serverType REPLICA_SET
		// gives MULTIPLE, so the driver can find the other members.
		if (loadBalanced) {
			return ClusterConnectionMode.LOAD_BALANCED;
		}
		if (sshEnabled || directConnection || (!isSrv() && getEffectiveHosts().size() == 1 && serverType != ServerType.REPLICA_SET)) {
			return ClusterConnectionMode.SINGLE;
		}
		return ClusterConnectionMode.MULTIPLE;
	}

	public boolean isDirectConnection() {
		return directConnection;
	}

	public void setDirectConnection(boolean directConnection) {
		this.directConnection = directConnection;
	}

	// ---------------------------------------------------------------- authentication

	public AuthMechanism getAuthMechanism() {
		return authMechanism;
	}

	public void setAuthMechanism(AuthMechanism authMechanism) {
		this.authMechanism = authMechanism == null ? AuthMechanism.NONE : authMechanism;
		// External mechanisms keep their users in $external. Switching back to another mechanism
		// leaves authSource as it is.
		if (this.authMechanism.isExternal()) {
			authSource = "$external";
		}
	}

	/** How the shell signs in to this connection: with its authentication mechanism. */
	public AuthMechanism getShellAuthMode() {
		return authMechanism;
	}

	/** The OIDC sign-in the shell runs for this connection, which names the connection as the client asking. */
	public t3.common.oidc.OidcCallbackContext getOidcSettings() {
		// A new SessionSettings is made on each call, with only its client name set to this
		// connection's current name.
		app.session.SessionSettings settings = new app.session.SessionSettings();
		settings.setClientName(getName());
		return settings;
	}

	public boolean isAuthEnabled() {
		return authMechanism != AuthMechanism.NONE;
	}

	public boolean isAuthenticationEnabled() {
		return isAuthEnabled();
	}

	/** The database the user is defined in. */
	public String getAuthSource() {
		return authSource;
	}

	public void setAuthSource(String authSource) {
		// Null or empty input restores "admin", so authSource is never empty.
		this.authSource = Strings.isNullOrEmpty(authSource) ? "admin" : authSource;
	}

	/** Same as {@link #getAuthSource()}. */
	public String getAuthDatabase() {
		return authSource;
	}

	public void setAuthDatabase(String authDatabase) {
		setAuthSource(authDatabase);
	}

	public String getUsername() {
		return username;
	}

	/** Same as {@link #getUsername()}. */
	@Override
	public String getUserName() {
		return username;
	}

	public void setUsername(String username) {
		this.username = Strings.nullToEmpty(username);
	}

	public Secret getPassword() {
		return password;
	}

	public void setPassword(Secret password) {
		this.password = password == null ? Secret.empty() : password;
	}

	public void setPassword(String password) {
		// Goes through Secret.of, and the Secret overload then maps null to an empty Secret.
		setPassword(Secret.of(password));
	}

	public boolean hasPassword() {
		return !password.isEmpty();
	}

	public String getGssapiServiceName() {
		// An empty field reads as DEFAULT_GSSAPI_SERVICE_NAME.
		return gssapiServiceName.isEmpty() ? getDefaultGssapiServiceName() : gssapiServiceName;
	}

	/** Same as {@link #getGssapiServiceName()}. */
	public String getKerberosServiceName() {
		return getGssapiServiceName();
	}

	public void setGssapiServiceName(String gssapiServiceName) {
		this.gssapiServiceName = Strings.nullToEmpty(gssapiServiceName);
	}

	/** True when a service name other than the default is set. */
	public boolean hasGssapiServiceName() {
		// Example: a name set explicitly to the default counts as not set, so only a real override
		// is reported.
		return !gssapiServiceName.isEmpty() && !gssapiServiceName.equals(getDefaultGssapiServiceName());
	}

	public static String getDefaultGssapiServiceName() {
		return DEFAULT_GSSAPI_SERVICE_NAME;
	}

	public String getAwsSessionToken() {
		return awsSessionToken;
	}

	public void setAwsSessionToken(String awsSessionToken) {
		this.awsSessionToken = Strings.nullToEmpty(awsSessionToken);
	}

	// ---------------------------------------------------------------- TLS

	public boolean isTlsEnabled() {
		return tlsEnabled;
	}

	public void setTlsEnabled(boolean tlsEnabled) {
		this.tlsEnabled = tlsEnabled;
	}

	/** Same as {@link #setTlsEnabled(boolean)}. */
	public void setSslEnabled(boolean sslEnabled) {
		setTlsEnabled(sslEnabled);
	}

	public CaCertificateSource getCaCertificateSource() {
		return caCertificateSource;
	}

	public void setCaCertificateSource(CaCertificateSource caCertificateSource) {
		this.caCertificateSource = caCertificateSource == null ? CaCertificateSource.FROM_OS : caCertificateSource;
	}

	public String getCaFile() {
		return caFile;
	}

	public void setCaFile(String caFile) {
		this.caFile = Strings.nullToEmpty(caFile);
	}

	public String getClientCertificateFile() {
		return clientCertificateFile;
	}

	public void setClientCertificateFile(String clientCertificateFile) {
		this.clientCertificateFile = Strings.nullToEmpty(clientCertificateFile);
	}

	public Secret getClientCertificatePassword() {
		return clientCertificatePassword;
	}

	public void setClientCertificatePassword(Secret clientCertificatePassword) {
		this.clientCertificatePassword = clientCertificatePassword == null ? Secret.empty() : clientCertificatePassword;
	}

	public boolean hasClientCertificatePassword() {
		return !clientCertificatePassword.isEmpty();
	}

	public Secret getClientKeyPassphrase() {
		return clientKeyPassphrase;
	}

	/** Sets the passphrase of the client key and whether the key is encrypted. */
	public void setClientKeyPassphrase(char[] passphrase, boolean encrypted) {
		this.clientKeyPassphrase = new Secret(passphrase);
		this.clientKeyEncrypted = encrypted;
	}

	public boolean isClientKeyEncrypted() {
		return clientKeyEncrypted;
	}

	public boolean isAllowInvalidHostnames() {
		return allowInvalidHostnames;
	}

	public void setAllowInvalidHostnames(boolean allowInvalidHostnames) {
		this.allowInvalidHostnames = allowInvalidHostnames;
	}

	/**
	 * Writes the certificate authorities the system trusts to a temporary PEM file (deleted when
	 * the program ends) and returns its path, for tools that need a CA file.
	 */
	public String extractOsCertificate() throws IOException {
		try {
			// Initialising with a null KeyStore loads the JVM's default trust store, whose
			// accepted issuers are written out below.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			StringBuilder pem = new StringBuilder();
			// MIME encoding with 64-character lines and \n separators gives standard PEM bodies.
			Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					for (X509Certificate cert : ((X509TrustManager) tm).getAcceptedIssuers()) {
						pem.append("-----BEGIN CERTIFICATE-----\n")
								.append(encoder.encodeToString(cert.getEncoded()))
								.append("\n-----END CERTIFICATE-----\n");
					}
				}
			}
			// Each call writes a new temporary file, and deleteOnExit removes it only when the JVM
			// ends normally.
			Path file = Files.createTempFile("ca-", ".pem");
			file.toFile().deleteOnExit();
			Files.writeString(file, pem.toString(), StandardCharsets.US_ASCII);
			return file.toString();
		} catch (IOException e) {
			// I/O failures pass through unchanged; trust-store and certificate exceptions are
			// wrapped in IOException.
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read the system's certificate authorities", e);
		}
	}

	// ---------------------------------------------------------------- SSH

	public boolean isSshEnabled() {
		return sshEnabled;
	}

	public void setSshEnabled(boolean sshEnabled) {
		this.sshEnabled = sshEnabled;
	}

	public boolean isSshTunnelEnabled() {
		return sshEnabled;
	}

	public boolean usesSsh() {
		return sshEnabled;
	}

	/** True when the connection goes through an SSH tunnel. */
	public boolean isTunneled() {
		return sshEnabled;
	}

	public String getSshHost() {
		return sshHost;
	}

	public void setSshHost(String sshHost) {
		this.sshHost = Strings.nullToEmpty(sshHost).trim();
	}

	public int getSshPort() {
		return sshPort;
	}

	public void setSshPort(int sshPort) {
		// Zero or negative ports fall back to 22.
		this.sshPort = sshPort <= 0 ? 22 : sshPort;
	}

	@Override
	public String getSshUserName() {
		return sshUserName;
	}

	public void setSshUserName(String sshUserName) {
		this.sshUserName = Strings.nullToEmpty(sshUserName);
	}

	public Secret getSshPassword() {
		return sshPassword;
	}

	public void setSshPassword(Secret sshPassword) {
		this.sshPassword = sshPassword == null ? Secret.empty() : sshPassword;
	}

	public String getSshPrivateKeyFile() {
		return sshPrivateKeyFile;
	}

	public void setSshPrivateKeyFile(String sshPrivateKeyFile) {
		this.sshPrivateKeyFile = Strings.nullToEmpty(sshPrivateKeyFile);
	}

	public Secret getSshPassphrase() {
		return sshPassphrase;
	}

	public void setSshPassphrase(Secret sshPassphrase) {
		this.sshPassphrase = sshPassphrase == null ? Secret.empty() : sshPassphrase;
	}

	// ---------------------------------------------------------------- proxy

	public ProxyProtocol getProxyType() {
		return proxyType;
	}

	/** Same as {@link #getProxyType()}. */
	public ProxyProtocol protocol() {
		return proxyType;
	}

	public void setProxyType(ProxyProtocol proxyType) {
		this.proxyType = proxyType == null ? ProxyProtocol.NONE : proxyType;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = Strings.nullToEmpty(proxyHost).trim();
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = Strings.nullToEmpty(proxyUserName);
	}

	public Secret getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(Secret proxyPassword) {
		this.proxyPassword = proxyPassword == null ? Secret.empty() : proxyPassword;
	}

	// ---------------------------------------------------------------- driver options

	public ReadPreferenceMode getReadPreference() {
		return readPreference;
	}

	public void setReadPreference(ReadPreferenceMode readPreference) {
		this.readPreference = readPreference == null ? ReadPreferenceMode.PRIMARY : readPreference;
	}

	/** The tag set as "key:value,key:value", empty when none. */
	public String getReadPreferenceTagText() {
		return readPreferenceTags;
	}

	/**
	 * The tag set as a shell argument: a JSON array holding one document, e.g.
	 * {@code [{"dc": "ny"}]}; {@code []} when none.
	 */
	public String getReadPreferenceTags() {
		// Example: tag text "dc:ny,rack:1" gives [{"dc": "ny", "rack": "1"}]; empty text gives
		// "[]".
		TagSet tags = getReadPreferenceTagSet();
		if (!tags.iterator().hasNext()) {
			return "[]";
		}
		org.bson.Document doc = new org.bson.Document();
		for (Tag t : tags) {
			doc.append(t.getName(), t.getValue());
		}
		return "[" + doc.toJson() + "]";
	}

	/** Sets the tag set from "key:value,key:value". */
	public void setReadPreferenceTags(String readPreferenceTags) {
		this.readPreferenceTags = Strings.nullToEmpty(readPreferenceTags).trim();
	}

	/** The tag set parsed from {@link #getReadPreferenceTagText()}. */
	public TagSet getReadPreferenceTagSet() {
		List<Tag> tags = new ArrayList<>();
		// Splitting empty text yields one empty piece without a colon, so no tag is made. Only the
		// first colon splits name from value, so "a:b:c" gives name a and value "b:c". Pieces
		// without a colon, or starting with one, are skipped.
		for (String pair : readPreferenceTags.split(",")) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				tags.add(new Tag(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim()));
			}
		}
		return new TagSet(tags);
	}

	private static String formatTags(TagSet tags) {
		// The reverse of getReadPreferenceTagSet: tags are written as "name:value" and joined by
		// commas.
		List<String> parts = new ArrayList<>();
		for (Tag t : tags) {
			parts.add(t.getName() + ":" + t.getValue());
		}
		return String.join(",", parts);
	}

	/** The driver read preference for the mode and tags. */
	public ReadPreference toReadPreference() {
		return readPreference.toReadPreference(getReadPreferenceTagSet());
	}

	/** The write concern set for the connection; {@link WriteConcern#ACKNOWLEDGED} when none is. */
	public WriteConcern getWriteConcern() {
		WriteConcern wc = WriteConcern.ACKNOWLEDGED;
		if (!writeConcernW.isEmpty()) {
			// An all-digit w is a node count; anything else is a mode or tag name. "2" gives new
			// WriteConcern(2) and "majority" gives the string form. Digits beyond int range make
			// parseInt throw NumberFormatException.
			wc = writeConcernW.chars().allMatch(Character::isDigit)
					? new WriteConcern(Integer.parseInt(writeConcernW))
					: new WriteConcern(writeConcernW);
		}
		// When no w is set, the timeout and journal modifiers apply on top of ACKNOWLEDGED.
		if (writeConcernTimeoutMs != null) {
			wc = wc.withWTimeout(writeConcernTimeoutMs, TimeUnit.MILLISECONDS);
		}
		if (writeConcernJournal != null) {
			wc = wc.withJournal(writeConcernJournal);
		}
		return wc;
	}

	public void setWriteConcern(WriteConcern wc) {
		// A null write concern clears all three fields. w is stored as text whether the driver
		// holds a number or a string, so w=2 becomes "2".
		Object w = wc == null ? null : wc.getWObject();
		writeConcernW = w == null ? "" : String.valueOf(w);
		Integer timeout = wc == null ? null : wc.getWTimeout(TimeUnit.MILLISECONDS);
		writeConcernTimeoutMs = timeout == null ? null : timeout.longValue();
		writeConcernJournal = wc == null ? null : wc.getJournal();
	}

	public boolean isRetryWrites() {
		return retryWrites;
	}

	public void setRetryWrites(boolean retryWrites) {
		this.retryWrites = retryWrites;
	}

	public boolean isLoadBalanced() {
		return loadBalanced;
	}

	public void setLoadBalanced(boolean loadBalanced) {
		this.loadBalanced = loadBalanced;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = Strings.nullToEmpty(applicationName);
	}

	public int getConnectTimeoutMs() {
		return connectTimeoutMs;
	}

	public void setConnectTimeoutMs(int connectTimeoutMs) {
		this.connectTimeoutMs = connectTimeoutMs;
	}

	public int getSocketTimeoutMs() {
		return socketTimeoutMs;
	}

	public void setSocketTimeoutMs(int socketTimeoutMs) {
		this.socketTimeoutMs = socketTimeoutMs;
	}

	public int getServerSelectionTimeoutMs() {
		return serverSelectionTimeoutMs;
	}

	public void setServerSelectionTimeoutMs(int serverSelectionTimeoutMs) {
		this.serverSelectionTimeoutMs = serverSelectionTimeoutMs;
	}

	// ---------------------------------------------------------------- behaviour

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Whether the tree must not hand out this connection's data as a whole (export, copy of
	 * names, paste of whole databases): the connection is locked or does not allow export.
	 */
	public boolean isRestricted() {
		return locked || !allowExport;
	}

	/** True when the connection is kept out of the lists offered to outside tools. */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean allowsExport() {
		return allowExport;
	}

	public void setAllowExport(boolean allowExport) {
		this.allowExport = allowExport;
	}

	public boolean allowsCopy() {
		return allowCopy;
	}

	public void setAllowCopy(boolean allowCopy) {
		this.allowCopy = allowCopy;
	}

	/** The quick-connect shortcut, or null. */
	public ActionId getQuickConnectAction() {
		// A name that no longer matches an ActionId constant reads as null instead of throwing.
		if (quickConnectAction == null) {
			return null;
		}
		try {
			return ActionId.valueOf(quickConnectAction);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The quick-connect shortcut of the saved connection with this id, or null. */
	public static ActionId getShortcutAction(UUID id) {
		// Reads the shortcut from the connection the registry finds for id; an unknown id gives
		// null.
		ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(id);
		return info == null ? null : info.getQuickConnectAction();
	}

	/** Same as {@link #getQuickConnectAction()}. */
	public ActionId getShortcut() {
		return getQuickConnectAction();
	}

	public void setQuickConnectAction(ActionId action) {
		this.quickConnectAction = action == null ? null : action.name();
	}

	/** The colour as "#rrggbb", empty when none. */
	public String getColor() {
		return color;
	}

	/** The connection's colour as a display colour (see {@link ColorSettings}). */
	public ColorSettings getColorSettings() {
		return new ColorSettings(color);
	}

	/**
	 * A connection's colour setting: {@link #getColor()} gives the SWT colour, or null when the
	 * connection has none.
	 */
	public static final class ColorSettings {

		private final String hex;

		ColorSettings(String hex) {
			this.hex = hex;
		}

		/** Returns the colour, or null when none is set or the setting is not "#rrggbb". */
		public org.eclipse.swt.graphics.Color getColor() {
			// Example: "#ff8000" parses to 0xff8000 and is split by shifts into red 255, green 128
			// and blue 0. "ff8000" without '#', or "#f80", gives null.
			if (hex == null || !hex.matches("#[0-9a-fA-F]{6}")) {
				return null;
			}
			int rgb = Integer.parseInt(hex.substring(1), 16);
			return t3.utils.gui.ColorFactory.rgb((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
		}

		/**
		 * The colour of a tab on {@code name} of {@code group} (such as "$Views") in {@code database}:
		 * the connection's colour, as no colours are kept per database or collection.
		 */
		public org.eclipse.swt.graphics.Color colorFor(String database, String group, String name) {
			return getColor();
		}
	}

	public void setColor(String color) {
		this.color = Strings.nullToEmpty(color);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public boolean isUsingGlobalShellSettings() {
		return usingGlobalShellSettings;
	}

	/** Same as {@link #isUsingGlobalShellSettings()}. */
	public boolean usesGlobalPreferences() {
		return usingGlobalShellSettings;
	}

	/**
	 * Whether a new script tab runs its default query at once, from the shell settings; null while
	 * the user was never asked.
	 */
	public Boolean getAutoExecute() {
		// Read from the global shell preferences, not from this connection, so every connection
		// returns the same value.
		return t3.utils.prefs.shell.ShellPreferences.shellPrefs().getAutoExecute();
	}

	public void setUsingGlobalShellSettings(boolean usingGlobalShellSettings) {
		this.usingGlobalShellSettings = usingGlobalShellSettings;
	}

	public boolean isLoadMongoRc() {
		return loadMongoRc;
	}

	public void setLoadMongoRc(boolean loadMongoRc) {
		this.loadMongoRc = loadMongoRc;
	}

	public String getMongoRcPath() {
		return mongoRcPath;
	}

	public void setMongoRcPath(String mongoRcPath) {
		this.mongoRcPath = Strings.nullToEmpty(mongoRcPath);
	}

	/** Same as {@link #getFolderId()}. */
	@Override
	public UUID getParentId() {
		// Connections keep their tree parent in folderId, and null places them at the top level.
		return folderId;
	}

	/** The folder of the Connection Manager the connection is in, or null for the root. */
	public UUID getFolderId() {
		return folderId;
	}

	public void setFolderId(UUID folderId) {
		this.folderId = folderId;
	}

	/** When the connection was last opened (ms since the epoch), 0 if never. */
	public long getLastConnected() {
		return lastConnected;
	}

	public void setLastConnected(long lastConnected) {
		this.lastConnected = lastConnected;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/** Puts back the defaults Gson leaves out for fields missing from an older file. */
	void fillDefaults() {
		// Repairs the fields other methods use without a null check, such as hosts in
		// getEffectiveHosts and the Secret fields in hasPassword. String fields are not repaired
		// here.
		if (id == null) {
			id = UUID.randomUUID();
		}
		if (hosts == null) {
			hosts = new ArrayList<>();
		}
		if (password == null) {
			password = Secret.empty();
		}
		if (clientCertificatePassword == null) {
			clientCertificatePassword = Secret.empty();
		}
		if (clientKeyPassphrase == null) {
			clientKeyPassphrase = Secret.empty();
		}
		if (sshPassword == null) {
			sshPassword = Secret.empty();
		}
		if (sshPassphrase == null) {
			sshPassphrase = Secret.empty();
		}
		if (proxyPassword == null) {
			proxyPassword = Secret.empty();
		}
		if (serverType == null) {
			serverType = ServerType.DEFAULT;
		}
		if (uriFormat == null) {
			uriFormat = UriFormat.DEFAULT;
		}
		if (authMechanism == null) {
			authMechanism = AuthMechanism.NONE;
		}
		if (proxyType == null) {
			proxyType = ProxyProtocol.NONE;
		}
		if (readPreference == null) {
			readPreference = ReadPreferenceMode.PRIMARY;
		}
		if (caCertificateSource == null) {
			caCertificateSource = CaCertificateSource.FROM_OS;
		}
	}

	@Override
	public String toString() {
		// The same text getDescription falls back to when no description is set.
		return name + " (" + getServerDescription() + ")";
	}

	/** The connection string without the password. */
	public String getUrl() {
		return getUri(false);
	}

	/** The tool an imported connection was read from, when its file names one; null otherwise. */
	public Source getSource() {
		return source;
	}

	/** The name of the tool a connection was imported from. */
	public record Source(String text) {

		/**
		 * Gives the same value as the record's own text() accessor.
		 */
		public String getText() {
			return text;
		}
	}
}
