/*
 * Collects the settings of a find query around a required filter and hands them to a FindBuilder.
 * Sort and projection stay null unless they are set. Pagination and timeout start from defaults,
 * and their setters reject null.
 */
package app.mongo.query;

import java.util.Objects;

import org.bson.Document;

public final class DocumentQueryBuilder {
    private final Document filter;
    private Document sort;
    private Document projection;
    private Pagination pagination = Pagination.defaults();
    private MaxTimeOption timeout = new MaxTimeOption(30);

    DocumentQueryBuilder(Document filter) {
        this.filter = Objects.requireNonNull(filter, "filter must not be null");
    }

    public DocumentQueryBuilder setSort(Document sort) {
        this.sort = sort;
        return this;
    }

    public DocumentQueryBuilder setProjection(Document projection) {
        this.projection = projection;
        return this;
    }

    public DocumentQueryBuilder setPagination(Pagination pagination) {
        this.pagination = Objects.requireNonNull(pagination, "pagination must not be null");
        return this;
    }

    public DocumentQueryBuilder setTimeout(MaxTimeOption timeout) {
        this.timeout = Objects.requireNonNull(timeout, "timeout must not be null");
        return this;
    }

    /**
     * Each call creates a new FindBuilder from the current field values, so the builder can be
     * changed and built again.
     */
    public FindBuilder build() {
        return new FindBuilder(this.filter, this.sort, this.projection, this.pagination, this.timeout);
    }
}
