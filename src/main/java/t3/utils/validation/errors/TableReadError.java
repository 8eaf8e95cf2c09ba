/*
 * Error for a table or query source whose column names could not be read; it is attached to the
 * source and named after that dataset.
 */
package t3.utils.validation.errors;

import t3.utils.migration.QuerySource;
import t3.utils.migration.TableSource;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationMessage;

public class TableReadError extends ValidationMessage implements NamedError {

    private final String datasetName;

    /**
     * The message shows the table's qualified name along with the dataset name.
     */
    public TableReadError(TableSource source) {
        super(source, Severity.ERROR, String.format("Unable to read data from table '%s' referenced by dataset '%s'", source.getTableRef().getQualifiedName(), source.getName()));
        this.datasetName = source.getName();
    }

    /**
     * The same error for a query source, whose message shows the query text instead.
     */
    public TableReadError(QuerySource source) {
        super(source, Severity.ERROR, String.format("Unable to read data from query '%s' referenced by dataset '%s'", source.getQuery(), source.getName()));
        this.datasetName = source.getName();
    }

    @Override
    public String getDatasetName() {
        return this.datasetName;
    }
}
