/*
 * Wraps an ExternalLinks value. Each setter calls the matching with-method on the link and wraps
 * the returned link in a new builder, so every call returns a different UrlBuilder. Several method
 * names are aliases of the same setter, and toUrl, build and toString all return the same address.
 */
package t3.utils.web;

import app.utils.ExternalLinks;

/**
 * Builds the address of the support contact page with campaign tracking: the page (or source)
 * the link sits on, the kind of control (section, component or medium) and what it points at
 * (target or content). Each setter returns a new builder.
 */
public final class UrlBuilder {

	private final ExternalLinks link;

	private UrlBuilder(ExternalLinks link) {
		this.link = link;
	}

	/** A builder for the support contact page, tagged as an in-app link. */
	public static UrlBuilder create() {
		// Source and medium start as null and the campaign is fixed to inapp; the setters fill in
		// the rest.
		return new UrlBuilder(ExternalLinks.CONTACT_SUPPORT.withSource(null).withMedium(null).withCampaign("inapp"));
	}

	/** Same as {@link #create()}. */
	public static UrlBuilder builder() {
		return create();
	}

	/** The page or dialog the link is on ({@code utm_source}). */
	public UrlBuilder page(String page) {
		// Replaces any earlier source, including the null set by create.
		return new UrlBuilder(link.withSource(page));
	}

	/** Same as {@link #page(String)}. */
	public UrlBuilder withSource(String source) {
		return page(source);
	}

	/** The kind of control that carries the link ({@code utm_medium}). */
	public UrlBuilder section(String section) {
		// component and withMedium both end here, so whichever of the three is called last decides
		// the medium.
		return new UrlBuilder(link.withMedium(section));
	}

	/** Same as {@link #section(String)}. */
	public UrlBuilder component(String component) {
		return section(component);
	}

	/** Same as {@link #section(String)}. */
	public UrlBuilder withMedium(String medium) {
		return section(medium);
	}

	/** What the link points at ({@code utm_content}). */
	public UrlBuilder target(String target) {
		return new UrlBuilder(link.withContent(target));
	}

	/** Same as {@link #target(String)}. */
	public UrlBuilder withContent(String content) {
		return target(content);
	}

	/** The full address. */
	public String toUrl() {
		return link.toUrl();
	}

	/** Same as {@link #toUrl()}. */
	public String build() {
		return toUrl();
	}

	/**
	 * Returning the address lets a builder be used directly where text is expected, for example in
	 * string concatenation.
	 */
	@Override
	public String toString() {
		return toUrl();
	}
}
