package t3.history.store.entity;

/**
 * The progress of building the differences of a collection's history, as a diff model holds it
 * for whoever builds the model.
 */
public class ProgressTracker {
}
