/*
 * Resolves a seed-list host name through the JDK's JNDI DNS provider and packs the outcome into an
 * immutable result. The result always carries Details, with empty lists and strings when
 * resolution failed. resolve is the only way to build one, and it never throws: blank input,
 * missing records and DNS errors all become a result with converted set to false and a message.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import t3.utils.connman.model.AuthMethod;

/**
 * The result of turning a DNS seed list ({@code mongodb+srv://}) connection into a standard one:
 * the hosts from the {@code _mongodb._tcp} SRV records and the options from the TXT record
 * (replica set, auth source, load balanced). {@link #isConverted()} is false when the lookup
 * failed; {@link #getError()} then says why.
 */
public final class SrvConversion {

	private final boolean converted;
	private final Details details;
	private final String error;

	private SrvConversion(boolean converted, Details details, String error) {
		this.converted = converted;
		this.details = details;
		this.error = error;
	}

	public boolean isConverted() {
		return converted;
	}

	public Details getDetails() {
		return details;
	}

	public String getError() {
		return error;
	}

	/** What the DNS records say. */
	public static final class Details {
		private final List<AuthMethod> hosts;
		private final String replicaSetName;
		private final String authSource;
		private final boolean serverless;

		Details(List<AuthMethod> hosts, String replicaSetName, String authSource, boolean serverless) {
			this.hosts = hosts;
			this.replicaSetName = replicaSetName;
			this.authSource = authSource;
			this.serverless = serverless;
		}

		public List<AuthMethod> getHosts() {
			return hosts;
		}

		public String getReplicaSetName() {
			return replicaSetName;
		}

		/** The auth source from the TXT record, empty when none. */
		public String getAuthSource() {
			return authSource;
		}

		/** True for a load-balanced (serverless) deployment. */
		public boolean isServerless() {
			return serverless;
		}
	}

	/**
	 * Looks up the SRV and TXT records of an SRV host name. SRV targets outside the host's
	 * parent domain are ignored, as the seed list rules require.
	 */
	public static SrvConversion resolve(String srvHost) {
		if (srvHost == null || srvHost.isBlank()) {
			return new SrvConversion(false, new Details(List.of(), "", "", false), "No SRV host name");
		}
		String host = srvHost.trim();
		Hashtable<String, String> env = new Hashtable<>();
		env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
		// With no server named in the URL, the DNS provider uses the system's configured
		// resolvers.
		env.put("java.naming.provider.url", "dns:");
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			// The parent domain is everything after the first label: for "a.b.c" it is "b.c", and
			// a name without a dot is its own parent.
			String parent = host.indexOf('.') >= 0 ? host.substring(host.indexOf('.') + 1).toLowerCase() : host.toLowerCase();
			List<AuthMethod> hosts = new ArrayList<>();
			Attributes srv = ctx.getAttributes("_mongodb._tcp." + host, new String[] { "SRV" });
			Attribute records = srv.get("SRV");
			if (records != null) {
				NamingEnumeration<?> all = records.getAll();
				while (all.hasMore()) {
					// An SRV record reads priority, weight, port, target, so parts[2] is the port
					// and parts[3] the target; records without exactly four fields are skipped.
					String[] parts = String.valueOf(all.next()).trim().split("\\s+");
					if (parts.length == 4) {
						// Drops the trailing root dot and keeps only targets under the parent
						// domain: "n1.b.c." becomes "n1.b.c" and is kept, while "n1.x.c" and "b.c"
						// itself are dropped.
						String target = parts[3].endsWith(".") ? parts[3].substring(0, parts[3].length() - 1) : parts[3];
						if (target.toLowerCase().endsWith("." + parent)) {
							hosts.add(new AuthMethod(target, Integer.parseInt(parts[2])));
						}
					}
				}
			}
			String replicaSet = "";
			String authSource = "";
			boolean loadBalanced = false;
			Attributes txt = ctx.getAttributes(host, new String[] { "TXT" });
			Attribute txtRecords = txt.get("TXT");
			if (txtRecords != null) {
				NamingEnumeration<?> all = txtRecords.getAll();
				while (all.hasMore()) {
					// Quotes and spaces are stripped before splitting on '&':
					// "replicaSet=rs0&authSource=admin" yields rs0 and admin. A later record
					// overwrites an earlier value for the same key.
					String record = String.valueOf(all.next()).replace("\"", "").replace(" ", "");
					for (String option : record.split("&")) {
						int eq = option.indexOf('=');
						// Skips options that have no '=' or an empty key.
						if (eq <= 0) {
							continue;
						}
						String key = option.substring(0, eq);
						String value = option.substring(eq + 1);
						if (key.equalsIgnoreCase("replicaSet")) {
							replicaSet = value;
						} else if (key.equalsIgnoreCase("authSource")) {
							authSource = value;
						} else if (key.equalsIgnoreCase("loadBalanced")) {
							// parseBoolean is true only for "true", in any case; any other value
							// sets the flag to false.
							loadBalanced = Boolean.parseBoolean(value);
						}
					}
				}
			}
			// A load-balanced record counts as converted even with no hosts; otherwise an empty
			// host list fails, but the result still returns the TXT options.
			if (hosts.isEmpty() && !loadBalanced) {
				return new SrvConversion(false, new Details(hosts, replicaSet, authSource, false),
						"No SRV records for " + host);
			}
			return new SrvConversion(true, new Details(hosts, replicaSet, authSource, loadBalanced), null);
		} catch (NamingException | RuntimeException e) {
			return new SrvConversion(false, new Details(List.of(), "", "", false),
					"The DNS lookup of " + host + " failed: " + e.getMessage());
		} finally {
			// The context is closed whether or not resolution succeeded; a close error is ignored
			// because the result is already decided.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ignored) {
					// closing
				}
			}
		}
	}
}
