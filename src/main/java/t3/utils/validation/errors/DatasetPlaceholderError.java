/*
 * Error raised when a join or index group targets a dataset placeholder; it is attached to the
 * placeholder and reports the placeholder's name as its dataset.
 */
package t3.utils.validation.errors;

import t3.utils.model.DatasetPlaceholder;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationMessage;

public class DatasetPlaceholderError extends ValidationMessage implements NamedError {
    private final String datasetName;

    public DatasetPlaceholderError(DatasetPlaceholder source) {
        super(source, Severity.ERROR, String.format("Unable to read data from a dataset placeholder '%s'", source.getName()));
        this.datasetName = source.getName();
    }

    @Override
    public String getDatasetName() {
        return this.datasetName;
    }
}
