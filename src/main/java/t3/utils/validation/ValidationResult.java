package t3.utils.validation;

import java.util.List;

import t3.utils.model.DatasetJoin;
import t3.utils.model.IndexGroup;
import t3.utils.migration.UnitSource;
import t3.utils.validation.errors.DependentError;
import t3.utils.validation.errors.NamedError;
import t3.utils.validation.errors.TableReadError;

/**
 * The result of a validation, holding its error messages.
 */
public class ValidationResult extends ErrorList {
    public ValidationResult(List list) {
        super(list);
    }

    /**
     * Checks if errors contain a {@link NamedError} for a given source and dataset name
     *
     * @param source   an object with {@link NamedError} messages
     * @param datasetName the name of the dataset
     * @return <tt>true</tt> if errors exist
     */
    public boolean hasNamedError(Object source, String datasetName) {
        // Both the source and the dataset name must match; a null stored dataset name throws on
        // equals.
        return filterBySource(source).stream().filter(i -> i instanceof NamedError)
                .anyMatch(i -> ((NamedError)i).getDatasetName().equals(datasetName));

    }

    /**
     * Checks if errors contain a {@link NamedError} for a given source object
     *
     * @param source a dataset with error messages
     * @return <tt>true</tt> if errors exist
     */
    public boolean hasError(Object source) {
        // Any NamedError for the source counts, whatever dataset it names.
        return filterBySource(source).stream().anyMatch(i -> i instanceof NamedError);
    }

    /**
     * Checks if errors contain a {@link TableReadError} for a given dataset
     *
     * @param unitSource a unitSource with error messages
     * @return <tt>true</tt> if errors exist
     */
    public boolean hasTableError(UnitSource unitSource) {
        return filterBySource(unitSource).stream().anyMatch(i -> i instanceof TableReadError);
    }

    /**
     * Checks if errors contain a {@link DependentError} for a given DatasetJoin
     * @param tableJoin a DatasetJoin with error messages
     * @return <tt>true</tt> if errors exist
     */
    public boolean hasJoinError(DatasetJoin tableJoin) {
        // Join condition errors are filed under the DatasetJoin, so this finds them; column join
        // errors are filed under their IndexGroup instead.
        return filterBySource(tableJoin).stream().anyMatch(i -> i instanceof DependentError);
    }

    /**
     * Checks if errors contain a {@link DependentError} for a given IndexGroup
     * @param indexGroup an IndexGroup with error messages
     * @return <tt>true</tt> if errors exist
     */
    public boolean hasColumnJoinError(IndexGroup indexGroup) {
        // Finds ColumnJoinError, whose source is the IndexGroup rather than its enclosing join.
        return filterBySource(indexGroup).stream().anyMatch(i -> i instanceof DependentError);
    }

}
