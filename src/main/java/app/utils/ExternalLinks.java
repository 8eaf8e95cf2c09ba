/*
 * Builds web addresses with campaign tracking parameters from immutable link values. The factories
 * article and renewal fix common parameter sets. Each with-method returns a new instance through
 * withParameter with a copied map, and getUrl appends the parameters in a fixed order to the base
 * address. The link constants are built during class initialization by chaining these copies, and
 * DocUrls builds its link afresh on each call.
 */
package app.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's outside addresses: web pages (help, knowledge base, licence pages, shop) and
 * e-mail addresses. A link can carry campaign tracking parameters ({@code utm_source},
 * {@code utm_medium}, {@code utm_campaign}, {@code utm_content}); the {@code with...} methods return
 * a copy with one parameter set, and {@link #getUrl()} gives the full address. Links are
 * immutable, so the constants can be shared.
 */
public final class ExternalLinks {

	/** The vendor's web site. */
	private static final String SITE = "https://vendor.example";

	/** The knowledge base with the articles and tutorials. */
	private static final String KNOWLEDGE_BASE_SITE = "https://vendor-site.example/knowledge-base";

	/** The vendor's web service (push notifications and similar). */
	private static final String API_URL = "https://api.vendor.example/v1";

	/** Tracking parameters, in the order they are written. */
	private static final String[] PARAMETER_NAMES = {"utm_source", "utm_medium", "utm_campaign", "utm_content"};

	// ---- plain addresses, written straight into text

	/** Support e-mail address. */
	public static final String supportEmail = "support@vendor.example";

	/** E-mail address for licence renewals. */
	public static final String RENEWAL_EMAIL = "renewals@vendor.example";

	/** The product page, quoted in generated scripts. */
	public static final String productLink = SITE + "/";

	/** Shop page for buying a licence after a trial. */
	public static final String trialPurchaseUrl = SITE + "/shop?utm_source=trial&utm_medium=activation&utm_campaign=inapp";

	/** The online licence manager. */
	public static final String licenseManagerUrl = SITE + "/license-manager";

	/** Download page of the free community edition. */
	public static final String communityEditionUrl = SITE + "/download-community-edition";

	/** Same as {@link #communityEditionUrl}. */
	public static final String COMMUNITY_EDITION_URL = communityEditionUrl;

	/** Shop page for commercial licences. */
	public static final String commercialLicenseUrl = SITE + "/shop";

	/** Same as {@link #commercialLicenseUrl}. */
	public static final String PURCHASE_URL = commercialLicenseUrl;

	/** Support contact page. */
	public static final String SUPPORT_URL = SITE + "/contact-support";

	// ---- links

	/** The vendor's home page. */
	public static final ExternalLinks DEFAULT = new ExternalLinks(SITE + "/");

	/** Same as {@link #DEFAULT}. */
	public static final ExternalLinks homepage = DEFAULT;

	/** Help and documentation. */
	public static final ExternalLinks HELP_PAGE = new ExternalLinks(SITE + "/documentation").withSource("help-menu")
			.withMedium("menu").withCampaign("inapp");

	/** Support contact page, from the Help menu. */
	public static final ExternalLinks CONTACT_SUPPORT = new ExternalLinks(SUPPORT_URL).withSource("help-menu")
			.withMedium("menu").withCampaign("inapp");

	/** Feature request form. */
	public static final ExternalLinks FEATURE_REQUEST = new ExternalLinks(SITE + "/feature-request")
			.withSource("help-menu").withMedium("menu").withCampaign("inapp");

	/** Feedback form. */
	public static final ExternalLinks FEEDBACK = new ExternalLinks(SITE + "/feedback").withSource("help-menu")
			.withMedium("menu").withCampaign("inapp");

	/** Knowledge base start page. */
	public static final ExternalLinks KNOWLEDGE_BASE = new ExternalLinks(KNOWLEDGE_BASE_SITE + "/")
			.withSource("help-menu").withMedium("menu").withCampaign("inapp");

	/** Article on setting up licences. */
	public static final ExternalLinks LICENSE_SETUP = article("license-setup", "help-menu", "menu");

	/** Getting-started article. */
	public static final ExternalLinks GETTING_STARTED = article("getting-started", "help-menu", "menu");

	/** Article on querying with SQL. */
	public static final ExternalLinks SQL_QUERY_GUIDE = article("sql-query", "help-menu", "menu");

	/** Article on migrating from SQL databases. */
	public static final ExternalLinks MIGRATION_FROM_SQL = article("sql-to-mongodb-migration", "help-menu", "menu");

	/** SQL tutorial, from the SQL tab. */
	public static final ExternalLinks SQL_TUTORIAL = article("sql-query", "sql-query", "tutorial");

	/** SQL article, from the SQL tour. */
	public static final ExternalLinks SQL_QUERY = article("sql-query", "sql-query", "tour");

	/** Collection viewer article, from its tour. */
	public static final ExternalLinks COLLECTION_VIEWER = article("collection-viewer", "collection-viewer", "tour");

	/** Aggregation editor article, from its tour. */
	public static final ExternalLinks AGGREGATION_EDITOR = article("build-mongodb-aggregation-queries", "aggregation",
			"tour");

	/** Shell guide, from the shell tour. */
	public static final ExternalLinks INTELLISHELL_GUIDE = article("shell", "shell", "tour");

	/** Sign-up page of a hosted database service, linked from the quick start page. */
	public static final ExternalLinks ATLAS = new ExternalLinks("https://cloud-database.example/register");

	/** Help with activation errors. */
	public static final ExternalLinks ACTIVATION_TROUBLESHOOTING_URL = article("activation-troubleshooting",
			"activation", "error-page");

	/** Help with the most common activation problems. */
	public static final ExternalLinks TROUBLESHOOTING = article("activation-troubleshooting", "activation",
			"troubleshooting-page");

	/** The online licence manager. */
	public static final ExternalLinks LICENSE_MANAGER = new ExternalLinks(licenseManagerUrl);

	/** Upgrade to the top edition. */
	public static final ExternalLinks ULTIMATE_UPGRADE = new ExternalLinks(SITE + "/shop/upgrade");

	/** Buying more seats. */
	public static final ExternalLinks ADDITIONAL_SEATS = new ExternalLinks(licenseManagerUrl + "/seats");

	/** The shop. */
	public static final ExternalLinks PURCHASE = new ExternalLinks(commercialLicenseUrl);

	/** Same page as {@link #PURCHASE}. */
	public static final ExternalLinks PURCHASE_LINK = PURCHASE;

	/** Comparison of the editions. */
	public static final ExternalLinks PRODUCT_COMPARISON = new ExternalLinks(SITE + "/compare-editions");

	/** Renewal of an expired short-term licence. */
	public static final ExternalLinks RENEW_SHORT_TERM_EXPIRED = renewal("short-term", "expired");

	/** Renewal of an expired professional licence. */
	public static final ExternalLinks RENEW_PROFESSIONAL_EXPIRED = renewal("professional", "expired");

	/** Renewal of an expired ultimate licence. */
	public static final ExternalLinks RENEW_ULTIMATE_EXPIRED = renewal("ultimate", "expired");

	/** Renewal of any other expired licence. */
	public static final ExternalLinks RENEW_DEFAULT_EXPIRED = renewal("default", "expired");

	/** Renewal of a short-term licence before it expires. */
	public static final ExternalLinks RENEW_SHORT_TERM = renewal("short-term", "expiring");

	/** Renewal of a professional licence before it expires. */
	public static final ExternalLinks RENEW_PROFESSIONAL = renewal("professional", "expiring");

	/** Renewal of an ultimate licence before it expires. */
	public static final ExternalLinks RENEW_ULTIMATE = renewal("ultimate", "expiring");

	/** Renewal of any other licence before it expires. */
	public static final ExternalLinks RENEW_DEFAULT = renewal("default", "expiring");

	/** Renewal of an account licence, in the licence manager. */
	public static final ExternalLinks RENEW_ACCOUNT = new ExternalLinks(licenseManagerUrl).withSource("license-manager")
			.withMedium("notice").withCampaign("inapp").withContent("renew-account");

	/** Sales team contact page and address. */
	public static final ExternalLinks SALES = new ExternalLinks(SITE + "/contact-sales", "sales@vendor.example");

	/** General contact address. */
	public static final ExternalLinks CONTACT = new ExternalLinks(SITE + "/contact", "info@vendor.example");

	/** Privacy policy. */
	public static final ExternalLinks PRIVACY = new ExternalLinks(SITE + "/privacy-policy");

	/**
	 * Documentation addresses of the aggregation editor.
	 */
	public static final class DocUrls {

		private DocUrls() {
		}

		/** Quick reference of the aggregation operators and stages. */
		public static String quickReferenceUrl() {
			// A new link is built on every call: the quick reference article with source
			// aggregation-editor, medium link, campaign inapp and content
			// operator-quick-reference.
			return article("mongodb-aggregation-operators-stages", "aggregation-editor", "link")
					.withContent("operator-quick-reference").getUrl();
		}
	}

	/**
	 * Base address, which may already hold a query string; getUrl checks for '?' before appending.
	 */
	private final String address;
	/**
	 * Null for most links; only the two-argument constructor sets it.
	 */
	private final String email;
	/**
	 * Tracking parameters by name. The map is never written after construction, which keeps the
	 * shared constants unchanged.
	 */
	private final Map<String, String> parameters;

	private ExternalLinks(String address) {
		this(address, null);
	}

	private ExternalLinks(String address, String email) {
		// Each new link starts with its own empty map.
		this(address, email, new LinkedHashMap<>());
	}

	/**
	 * The map is stored as given, not copied; every caller passes a map that no other instance
	 * holds.
	 */
	private ExternalLinks(String address, String email, Map<String, String> parameters) {
		this.address = address;
		this.email = email;
		this.parameters = parameters;
	}

	/**
	 * Knowledge base article link. article("shell", "shell", "tour") gives the base address plus
	 * /articles/shell/ with utm_source=shell, utm_medium=tour and utm_campaign=inapp.
	 */
	private static ExternalLinks article(String slug, String source, String medium) {
		return new ExternalLinks(KNOWLEDGE_BASE_SITE + "/articles/" + slug + "/").withSource(source).withMedium(medium)
				.withCampaign("inapp");
	}

	/**
	 * Renewal shop link. renewal("ultimate", "expired") sets utm_content to
	 * renew-ultimate-expired, alongside the fixed source license-notice, medium button and
	 * campaign inapp.
	 */
	private static ExternalLinks renewal(String edition, String state) {
		return new ExternalLinks(SITE + "/shop/renew").withSource("license-notice").withMedium("button")
				.withCampaign("inapp").withContent("renew-" + edition + "-" + state);
	}

	private ExternalLinks withParameter(String name, String value) {
		// Copies first, so the receiver, possibly a shared constant, keeps its parameters.
		// LinkedHashMap keeps insertion order, but getUrl writes the parameters in PARAMETER_NAMES
		// order anyway.
		Map<String, String> copy = new LinkedHashMap<>(parameters);
		// A null value clears the parameter: HELP_PAGE.withSource(null) drops utm_source from the
		// copy.
		if (value == null) {
			copy.remove(name);
		} else {
			copy.put(name, value);
		}
		// The e-mail address carries over to the copy.
		return new ExternalLinks(address, email, copy);
	}

	/** A copy with {@code utm_source} set. */
	public ExternalLinks withSource(String source) {
		// The short aliases below delegate to these methods, so both naming styles give identical
		// copies.
		return withParameter("utm_source", source);
	}

	/** Same as {@link #withSource(String)}. */
	public ExternalLinks source(String source) {
		return withSource(source);
	}

	/** A copy with {@code utm_medium} set. */
	public ExternalLinks withMedium(String medium) {
		return withParameter("utm_medium", medium);
	}

	/** Same as {@link #withMedium(String)}. */
	public ExternalLinks medium(String medium) {
		return withMedium(medium);
	}

	/** A copy with {@code utm_campaign} set. */
	public ExternalLinks withCampaign(String campaign) {
		return withParameter("utm_campaign", campaign);
	}

	/** Same as {@link #withCampaign(String)}. */
	public ExternalLinks campaign(String campaign) {
		return withCampaign(campaign);
	}

	/** A copy with {@code utm_content} set. */
	public ExternalLinks withContent(String content) {
		return withParameter("utm_content", content);
	}

	/** Same as {@link #withContent(String)}. */
	public ExternalLinks content(String content) {
		return withContent(content);
	}

	/**
	 * The full address, tracking parameters included.
	 */
	public String getUrl() {
		// Without parameters the address is returned untouched, so plain links such as
		// LICENSE_MANAGER get no trailing '?'.
		if (parameters.isEmpty()) {
			return address;
		}
		StringBuilder url = new StringBuilder(address);
		// The first parameter is joined with '&' when the address already has a query string,
		// otherwise with '?'. Every later parameter uses '&'.
		char separator = address.indexOf('?') >= 0 ? '&' : '?';
		// Output order follows PARAMETER_NAMES, not the order of the with-calls:
		// withCampaign("c").withSource("s") still writes utm_source before utm_campaign. A name
		// outside that array would never be written, but withParameter is only called with those
		// four.
		for (String name : PARAMETER_NAMES) {
			String value = parameters.get(name);
			if (value != null) {
				// Values are form-encoded in UTF-8, so a space becomes '+' and '&' becomes %26;
				// names are written as they are.
				url.append(separator).append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
				separator = '&';
			}
		}
		return url.toString();
	}

	/** Same as {@link #getUrl()}. */
	public String toUrl() {
		// This and the aliases below all return getUrl's result unchanged.
		return getUrl();
	}

	/** Same as {@link #getUrl()}. */
	public String url() {
		return getUrl();
	}

	/** Same as {@link #getUrl()}. */
	public String build() {
		return getUrl();
	}

	/** Same as {@link #getUrl()}: the address a "learn more" action opens. */
	public String toAction() {
		return getUrl();
	}

	/**
	 * The link as an anchor for an SWT {@code Link} widget, showing {@code label}:
	 * {@code <a href="url">label</a>}.
	 */
	public String withLabel(String label) {
		// For example, HELP_PAGE.withLabel("Help") puts the full tracked address in href and shows
		// Help.
		return "<a href=\"" + getUrl() + "\">" + label + "</a>";
	}

	/** Same as {@link #withLabel(String)}. */
	public String link(String label) {
		return withLabel(label);
	}

	/**
	 * The link as an anchor showing the address itself, without scheme and parameters.
	 */
	public String getLinkText() {
		return withLabel(address.replaceFirst("^[a-z]+://", "").replaceFirst("[?#].*$", "").replaceFirst("/$", ""));
	}

	/**
	 * The e-mail address that goes with this link, or null when it has none.
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Where to reach the people behind this link: the e-mail address if there is one, else the
	 * web address.
	 */
	public String getAddress() {
		// For SALES and CONTACT, and copies of them, this is the e-mail address; for every other
		// link it is the tracked URL.
		return email != null ? email : getUrl();
	}

	/**
	 * Base address of the vendor's web service.
	 */
	public String getApiUrl() {
		// The same base address for every link; it does not depend on this instance.
		return API_URL;
	}
}
