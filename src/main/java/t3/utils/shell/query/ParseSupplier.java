/*
 * Interface whose create call yields a parsed query or throws ValidationException.
 */
package t3.utils.shell.query;

import t3.utils.validation.ValidationException;
import t3.utils.query.model.ParsedQuery;

@FunctionalInterface
public interface ParseSupplier {
    ParsedQuery create() throws ValidationException;
}
