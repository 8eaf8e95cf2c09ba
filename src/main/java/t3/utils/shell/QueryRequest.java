/*
 * Turns a decoded request document of the form {type, data} into a query description. "find"
 * yields a FindQueryInfo with filter, projection, sort, skip and limit, and "aggregate" yields an
 * AggregateQueryInfo with pipeline and options. Each field read goes through getOrThrow, which
 * replaces any failure with a ShellExecutionException carrying a user-facing message. The base
 * class holds only the database and collection names.
 */
package t3.utils.shell;

import java.util.List;

import lombok.SneakyThrows;
import org.bson.Document;

import app.utils.ThrowingSupplier;
import app.utils.CollationException;

public abstract class QueryRequest {

    private final String databaseName;
    private final String collectionName;

    QueryRequest(String databaseName, String collectionName) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    public String getCollectionName() {
        return this.collectionName;
    }

    @SneakyThrows
    private static Object getOrThrow(ThrowingSupplier getter, String errorMsg) throws ShellExecutionException {
        try {
            return getter.get();
        } catch (Exception ex) {
            throw new ShellExecutionException(errorMsg);
        }
    }

    public static QueryRequest fromDocument(Document document) throws ShellExecutionException, CollationException {
        // A null document returns null, and so does any type other than find or aggregate.
        if (document == null) {
            return null;
        }

        QueryRequest instance = null;

        if (document.get("type").equals("find")) {

            Document dataDocument = (Document) document.get("data");

            // skip and limit are read as doubles and rounded to int, e.g. 9.6 becomes 10. A
            // missing value or one not stored as a double throws inside the getter and becomes its
            // message. applyOptions then reads further options from the same data document.
            instance = new FindQueryInfo(
                    dataDocument.getString("database"),
                    dataDocument.getString("collection"),
                    (Document) getOrThrow(
                            () -> (Document) dataDocument.get("query"),
                            "Query's selection filter must be an object."
                    ),
                    (Document) getOrThrow(
                            () -> (Document) dataDocument.get("fields"),
                            "Query's projection parameter must be an object."
                    ),
                    (Document) getOrThrow(
                            () -> (Document) dataDocument.get("sort"),
                            "Query's sort parameter must be an object."
                    ),
                    (Integer) getOrThrow(
                            () -> (int) Math.round(dataDocument.getDouble("skip")),
                            "The starting point of the result set ('skip') must be a number."
                    ),
                    (Integer) getOrThrow(
                            () -> (int) Math.round(dataDocument.getDouble("limit")),
                            "The maximum number of returned results ('limit') must be a number."
                    ));

            ((FindQueryInfo)instance).applyOptions(dataDocument);

        } else if (document.get("type").equals("aggregate")) {

            Document dataDocument = (Document) document.get("data");

            // getList with Document.class fails when a pipeline element is not a document, and
            // getOrThrow turns that into the pipeline message.
            instance = new AggregateQueryInfo(
                    (String) dataDocument.get("database"),
                    (String) dataDocument.get("collection"),
                    (List) getOrThrow(
                            () -> dataDocument.getList("pipeline", Document.class),
                            "Each element of the 'pipeline' array must be an object."),
                    (Document) getOrThrow(
                            () -> (Document) dataDocument.get("options"),
                            "Aggregate options argument must be an object."));

        }

        return instance;
    }
}
