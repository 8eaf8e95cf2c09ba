/*
 * Error for a join that names a dataset missing from its scope, either its own source or an index
 * group's source; it is attached to the join.
 */
package t3.utils.validation.errors;

import t3.utils.model.DatasetJoin;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationMessage;

public class UnresolvedDatasetError extends ValidationMessage implements NamedError {
    private final String datasetName;

    public UnresolvedDatasetError(DatasetJoin source, String datasetName) {
        super(source, Severity.ERROR, String.format("Unable to resolve dataset '%s' in context", datasetName));
        this.datasetName = datasetName;
    }

    @Override
    public String getDatasetName() {
        return this.datasetName;
    }
}
