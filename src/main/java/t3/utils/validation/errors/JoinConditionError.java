/*
 * Error for a join whose own conditions fail; it is attached to the join, and its related dataset
 * is the join's target.
 */
package t3.utils.validation.errors;

import t3.utils.model.DatasetJoin;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationMessage;

public class JoinConditionError extends ValidationMessage implements DependentError {
    String joinedDataset;
    public JoinConditionError(DatasetJoin source) {
        // The message names the join's source and target datasets.
        super(source, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'", source.getSourceName(), source.getTarget().getName()));
        this.joinedDataset = source.getTarget().getName();
    }

    @Override
    public String getRelatedDataset() {
        return this.joinedDataset;
    }
}
