/*
 * Mapping validations that need no schema, each wrapping a function from UnitList to ErrorList.
 * get applies that function, so DefaultValidation.NO_OP::get fits where MigrationJob.validate
 * takes a validation.
 */
package t3.utils.migration.validation;

import java.util.Collections;
import java.util.function.Function;

import t3.utils.migration.UnitList;
import t3.utils.validation.ErrorList;
import t3.utils.validation.ValidationResult;

/**
 * Validations used when a mapping cannot be checked against the schema.
 */
public enum DefaultValidation {

	/** Finds no error. */
	NO_OP(units -> new ValidationResult(Collections.emptyList()));

	private final Function<UnitList, ErrorList> validation;

	DefaultValidation(Function<UnitList, ErrorList> validation) {
		this.validation = validation;
	}

	public ErrorList get(UnitList units) {
		return validation.apply(units);
	}
}
