/*
 * Holds only the error-severity messages from a list and answers queries by type or by source,
 * returning new lists each time.
 */
package t3.utils.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A container for the {@link ValidationMessage}s with {@link Severity#ERROR}.
 */
public class ErrorList implements Messages {
    /**
     * Filtered once in the constructor, so warnings never reach any query.
     */
    private final List errors;

    ErrorList(List list) {
        errors = (List) list.stream().filter(i -> ((ValidationMessage) i).getSeverity() == Severity.ERROR).collect(Collectors.toList());
    }

    @Override
    public List copyErrors() {
        // Returns a new list so callers can modify it without changing the stored errors.
        return new ArrayList(errors);
    }

    @Override
    public List filterByType(Class type) {
        return (List) errors.stream().filter(type::isInstance).collect(Collectors.toList());
    }

    @Override
    public List filterBySource(Object source) {
        return (List) errors.stream().filter(i -> ((ValidationMessage) i).getSource().equals(source)).collect(Collectors.toList());
    }


    @Override
    public boolean isEmpty() {
        return errors.isEmpty();
    }

    @Override
    public boolean hasErrors() {
        return !isEmpty();
    }

    @Override
    public boolean lacksSource(Object source) {
        // Compares each message's source with equals, the same test filterBySource uses.
        return errors.stream().map(i -> ((ValidationMessage) i).getSource()).noneMatch(element -> element.equals(source));
    }

    @Override
    public boolean hasSource(Object source) {
        return !lacksSource(source);
    }

}
