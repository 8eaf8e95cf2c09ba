/*
 * Carries one aggregate request: the database and collection names go to QueryRequest, while the
 * pipeline and options are kept exactly as passed.
 */
package t3.utils.shell;

import java.util.List;

import org.bson.Document;

/**
 * Represents an aggregation command request with parameters.
 */
public class AggregateQueryInfo extends QueryRequest {
    private final List pipeline;
    private final Document options;

    /**
     * Package-private, so only code in this package builds these; the list and document references
     * are stored as given, not copied.
     */
    AggregateQueryInfo(String db, String ns, List p, Document o) {
        super(db, ns);
        pipeline = p;
        options = o;
    }


    public List getPipeline() {
        return pipeline;
    }


    public Document getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabaseName() + '\'' +
                ", collection='" + getCollectionName() + '\'' +
                ", pipeline=" + pipeline +
                ", options=" + options +
                '}';
    }

}
