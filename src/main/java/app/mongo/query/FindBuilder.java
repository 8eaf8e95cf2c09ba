/*
 * Immutable description of a find, with its filter, optional sort and projection, paging and
 * max-time option. Instances come from the nested Builder. Each call to filter creates a new
 * DocumentQueryBuilder, the Builder forwards each setter to it and returns itself, and build
 * returns what that builder produces. The package-private constructor keeps code outside this
 * package from creating one directly.
 */
package app.mongo.query;

import org.bson.Document;

/**
 * A find to run: filter, sort, projection (sort and projection may be null), paging and time
 * limit. Made with {@code FindBuilder.filter(doc).sort(..).projection(..).pagination(..)
 * .maxTime(..).build()}.
 */
public final class FindBuilder {

	private final Document filter;

	private final Document sort;

	private final Document projection;

	private final Pagination pagination;

	/**
	 * The max-time option, exposed as getTimeout.
	 */
	private final MaxTimeOption timeout;

	FindBuilder(Document filter, Document sort, Document projection, Pagination pagination, MaxTimeOption timeout) {
		this.filter = filter;
		this.sort = sort;
		this.projection = projection;
		this.pagination = pagination;
		this.timeout = timeout;
	}

	/** Starts a find with the given filter. */
	public static Builder filter(Document filter) {
		// Every call starts a new DocumentQueryBuilder, so separate chains do not share state.
		return new Builder(new DocumentQueryBuilder(filter));
	}

	public Document getFilter() {
		return filter;
	}

	public Document getSort() {
		return sort;
	}

	public Document getProjection() {
		return projection;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public MaxTimeOption getTimeout() {
		return timeout;
	}

	/** Fluent front of {@link DocumentQueryBuilder}. */
	public static final class Builder {

		private final DocumentQueryBuilder builder;

		/**
		 * Package-private: code outside the package gets a Builder only through
		 * FindBuilder.filter.
		 */
		Builder(DocumentQueryBuilder builder) {
			this.builder = builder;
		}

		public Builder sort(Document sort) {
			builder.setSort(sort);
			return this;
		}

		public Builder projection(Document projection) {
			builder.setProjection(projection);
			return this;
		}

		public Builder pagination(Pagination pagination) {
			builder.setPagination(pagination);
			return this;
		}

		public Builder maxTime(MaxTimeOption timeout) {
			builder.setTimeout(timeout);
			return this;
		}

		/**
		 * Ends the chain; the result comes from the wrapped DocumentQueryBuilder.
		 */
		public FindBuilder build() {
			return builder.build();
		}
	}
}
