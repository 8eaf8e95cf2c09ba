package t3.utils.validation;

import java.util.List;

/**
 * Read-only view over a set of validation messages, queried by type, source or presence.
 */
public interface Messages {
    /**
     * @return a modifiable copy of all {@link ValidationMessage}s with {@link Severity#ERROR}.
     */
    List copyErrors();

    /**
     * Filters the validation messages by class.
     *
     * @param type the class used to filter
     * @return a list of the errors that are instances of <type>
     */
    List filterByType(Class type);

    /**
     * Returns the {@link ValidationMessage}s with a certain source object.
     *
     * @param source the object to be filtered by
     * @return a list of the errors whose source equals <source>
     */
    List filterBySource(Object source);

    /**
     * @return <tt>true</tt> if there are no errors
     */
    boolean isEmpty();

    /**
     * @return <tt>true</tt> if there is at least one error
     * @see #isEmpty
     */
    boolean hasErrors();

    /**
     * @return <tt>true</tt> if no error has the given <tt>source</tt>
     * @see #hasSource
     */
    boolean lacksSource(Object source);

    /**
     * Checks if the source object of any error equals the given source.
     *
     * @param source the object to be filtered by
     * @return <tt>true</tt> if any error has the given <tt>source</tt>
     * @see #lacksSource
     */
    boolean hasSource(Object source);
}
