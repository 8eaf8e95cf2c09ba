/*
 * Computes the ALLOWED_HOSTS value for MongoDB OIDC credentials from the host of the connection
 * being opened. applyAllowedHosts takes the host from resolveServerHost, keeps an IP literal as it
 * is, and widens any other name to a wildcard over its last two labels from getParentDomain. If
 * either step yields null, it logs the connection description and throws.
 */
package t3.common.oidc;

import com.mongodb.MongoCredential;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ServerType;
import t3.utils.connman.model.AuthMethod;

public class AllowedHostsResolver {

	/**
	 * Adds the ALLOWED_HOSTS mechanism property for MongoDB OIDC authentication: the server's IP address,
	 * or a wildcard over the server's parent domain.
	 */
	public MongoCredential applyAllowedHosts(MongoCredential mongoCredential, ConnectionInfo connectionInfo) {
		String serverHost = resolveServerHost(connectionInfo);
		if (serverHost == null) {
			Logger.error(connectionInfo.getDescription());
			throw new RuntimeException("Didn't manage to extract server name from the connection.");
		}

		// This check must come before the domain path, because an IPv4 literal also matches the
		// domain pattern and would otherwise be cut down to its last two octets.
		if (isIpAddress(serverHost)) {
			return mongoCredential.withMechanismProperty("ALLOWED_HOSTS", List.of(serverHost));
		} else {
			String parentDomain = getParentDomain(serverHost);
			if (parentDomain == null) {
				Logger.error(connectionInfo.getDescription());
				throw new RuntimeException("Didn't manage to extract domain name from the connection.");
			}

			return mongoCredential.withMechanismProperty("ALLOWED_HOSTS", List.of("*." + parentDomain));
		}
	}

	public String resolveServerHost(ConnectionInfo connectionInfo) {
		if (connectionInfo.getServerType() == ServerType.STANDALONE) {
			return connectionInfo.getServerAddress().getHost();
		} else if (connectionInfo.getServerType() == ServerType.REPLICA_SET) {
			return resolveReplicaSetHost(connectionInfo);
		} else {
			return connectionInfo.getHostName();
		}
	}

	public String getParentDomain(String serverDomain) {
		try {
			// The pattern requires two or more dot-separated labels, so the split below always has
			// at least two parts; blank or single-label names return null.
			if (StringUtils.isBlank(serverDomain) || !serverDomain.matches("^[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$")) {
				Logger.error("Not valid params: [" + serverDomain + "]");
				return null;
			}

			// Builds the result from the back: for "a.b.c" it appends "c", then inserts "." and
			// "b" in front, giving "b.c", so the property becomes "*.b.c".
			StringBuilder stringBuilder = new StringBuilder();
			String[] split = serverDomain.split("\\.");
			stringBuilder.append(split[split.length - 1]);
			stringBuilder.insert(0, ".");
			stringBuilder.insert(0, split[split.length - 2]);
			return stringBuilder.toString();
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	private String resolveReplicaSetHost(ConnectionInfo connectionInfo) {
		String host = connectionInfo.getServerAddress().getHost();
		// A localhost primary reveals no domain, so the first listed address is used instead; an
		// empty list returns null, which makes applyAllowedHosts throw.
		if (!host.contains("localhost")) {
			return host;
		} else {
			List<AuthMethod> authMethodList = connectionInfo.getServerAddresses();
			if (!authMethodList.isEmpty()) {
				return authMethodList.get(0).getHost();
			} else {
				return null;
			}
		}
	}

	public boolean isIpAddress(String hostName) {
		return isIpv4Address(hostName) || isIpv6Address(hostName);
	}

	public boolean isIpv6Address(String hostName) {
		return InetAddressValidator.getInstance().isValidInet6Address(hostName);
	}

	public boolean isIpv4Address(String hostName) {
		return InetAddressValidator.getInstance().isValidInet4Address(hostName);
	}
}
