/*
 * Function that validates a unit list; NO_OP returns a new, empty result on every call.
 */
package t3.utils.validation;

import java.util.ArrayList;

import t3.utils.migration.UnitList;

@FunctionalInterface
public interface ValidationCheck {
    ValidationResult get(UnitList model);

    ValidationCheck NO_OP = model -> new ValidationResult(new ArrayList());
}
