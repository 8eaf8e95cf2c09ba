/*
 * Mutable settings for an OIDC client: client id, issuer, audience and JWKS URI. Each setter
 * returns the same instance so the calls can be chained, and any field never set stays null.
 */
package t3.common.oidc;

public class OidcClientConfig {
	private String clientId;
	private String issuer;
	private String audience;
	private String jwksUri;

	public OidcClientConfig setIssuer(String issuer) {
		this.issuer = issuer;
		return this;
	}

	public OidcClientConfig setAudience(String audience) {
		this.audience = audience;
		return this;
	}

	public OidcClientConfig setJwksUri(String jwksUri) {
		this.jwksUri = jwksUri;
		return this;
	}

	public OidcClientConfig setClientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public String getClientId() {
		return clientId;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getAudience() {
		return audience;
	}

	public String getJwksUri() {
		return jwksUri;
	}
}
