package app.utils.docsview;

/**
 * Whatever started a background task (a tab, a dialog...). Tasks remember their owner so that
 * all of an owner's tasks can be cancelled together when it closes; owners are matched by
 * identity.
 */
public interface TaskOwner {
}
