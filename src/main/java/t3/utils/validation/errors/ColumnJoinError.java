/*
 * Error for an index group whose join conditions fail, attached to the group so that
 * hasColumnJoinError can find it.
 */
package t3.utils.validation.errors;

import t3.utils.model.DatasetJoin;
import t3.utils.model.IndexGroup;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationMessage;

public class ColumnJoinError extends ValidationMessage implements DependentError {
    String joinedDataset;
    public ColumnJoinError(DatasetJoin join, IndexGroup source) {
        // The message names the enclosing join's target and the group's own target, which is also
        // reported as the related dataset.
        super(source, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'", join.getTarget().getName(), source.getTarget().getName()));
        this.joinedDataset = source.getTarget().getName();
    }

    @Override
    public String getRelatedDataset() {
        return this.joinedDataset;
    }
}
