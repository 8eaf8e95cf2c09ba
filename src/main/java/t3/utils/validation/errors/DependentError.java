/*
 * Marks errors tied to a joined dataset, whose name getRelatedDataset returns.
 */
package t3.utils.validation.errors;

public interface DependentError {
    public String getRelatedDataset();
}
