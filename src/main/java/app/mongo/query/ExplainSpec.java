/*
 * Immutable description of a find to explain, with its filter, optional sort and projection, and
 * verbosity. Instances come from the nested Builder. Each call to filter creates a new
 * ExplainBuilder; the Builder forwards every setter to it and returns itself, so setters chain,
 * and build returns whatever ExplainBuilder.build produces. The constructor is package-private, so
 * code outside this package cannot build a spec directly.
 */
package app.mongo.query;

import org.bson.Document;

import com.mongodb.ExplainVerbosity;

/**
 * A find to explain: filter, sort and projection (sort and projection may be null) and how much
 * the server should report. Made with {@code ExplainSpec.filter(doc).sort(..).projection(..)
 * .verbosity(..).build()}.
 */
public final class ExplainSpec {

	private final Document filter;

	private final Document sort;

	private final Document projection;

	private final ExplainVerbosity verbosity;

	ExplainSpec(Document filter, Document sort, Document projection, ExplainVerbosity verbosity) {
		this.filter = filter;
		this.sort = sort;
		this.projection = projection;
		this.verbosity = verbosity;
	}

	/** Starts an explain of a find with the given filter. */
	public static Builder filter(Document filter) {
		// Every call starts from a fresh ExplainBuilder, so two chains never share settings.
		return new Builder(new ExplainBuilder(filter));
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

	public ExplainVerbosity getVerbosity() {
		return verbosity;
	}

	/** Fluent front of {@link ExplainBuilder}. */
	public static final class Builder {

		private final ExplainBuilder builder;

		/**
		 * Package-private: outside the package a Builder is obtained only through
		 * ExplainSpec.filter.
		 */
		Builder(ExplainBuilder builder) {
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

		public Builder verbosity(ExplainVerbosity verbosity) {
			builder.setVerbosity(verbosity);
			return this;
		}

		/**
		 * Ends the chain; the spec comes from the wrapped ExplainBuilder.
		 */
		public ExplainSpec build() {
			return builder.build();
		}
	}
}
