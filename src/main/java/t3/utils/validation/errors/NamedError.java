/*
 * Marks errors tied to one dataset, whose name getDatasetName returns.
 */
package t3.utils.validation.errors;

public interface NamedError {
    String getDatasetName();
}
