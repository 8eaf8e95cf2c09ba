/*
 * Collects the filter, sort, projection and explain verbosity for an explain request and packs
 * them into an ExplainSpec. Only the filter is required. Verbosity starts at EXECUTION_STATS and
 * cannot be set to null, while sort and projection may stay null.
 */
package app.mongo.query;

import java.util.Objects;

import org.bson.Document;

public final class ExplainBuilder {
    private final Document filter;
    private Document sort;
    private Document projection;
    private com.mongodb.ExplainVerbosity verbosity = com.mongodb.ExplainVerbosity.EXECUTION_STATS;

    ExplainBuilder(Document filter) {
        this.filter = Objects.requireNonNull(filter, "filter must not be null");
    }

    public ExplainBuilder setSort(Document sort) {
        this.sort = sort;
        return this;
    }

    public ExplainBuilder setProjection(Document projection) {
        this.projection = projection;
        return this;
    }

    public ExplainBuilder setVerbosity(com.mongodb.ExplainVerbosity verbosity) {
        this.verbosity = Objects.requireNonNull(verbosity, "verbosity must not be null");
        return this;
    }

    public ExplainSpec build() {
        return new ExplainSpec(this.filter, this.sort, this.projection, this.verbosity);
    }
}
