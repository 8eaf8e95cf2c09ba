/*
 * Error for a column whose dataset is not in scope or whose column name is empty. It is attached
 * to the column node and named after its dataset reference, and its message shows the column's
 * label.
 */
package t3.utils.validation.errors;

import t3.utils.model.ColumnNode;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationMessage;

public class UnresolvedSourceDatasetError extends ValidationMessage implements NamedError {
    private final String datasetName;

    public UnresolvedSourceDatasetError(ColumnNode source) {
        super(source, Severity.ERROR, String.format("Unable to resolve source dataset '%s' of column '%s'",
                source.getReference().getDatasetName(), source.getLabel()));
        this.datasetName = source.getReference().getDatasetName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
