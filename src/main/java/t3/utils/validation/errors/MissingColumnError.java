/*
 * Error for a column whose dataset is in scope but whose column name is missing from that dataset
 * or could not be read.
 */
package t3.utils.validation.errors;

import t3.utils.model.ColumnNode;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationMessage;

public class MissingColumnError extends ValidationMessage {
    public MissingColumnError(ColumnNode source) {
        super(source, Severity.ERROR, String.format("Unable to resolve source column '%s' in dataset '%s'",
                source.getReference().getColumnName(), source.getReference().getDatasetName()));
    }
}
