/*
 * Holds the schema cache the checks read column names from; each validate call uses a new walker,
 * so errors never carry over between calls.
 */
package t3.utils.validation;

import com.mongodb.lang.Nullable;

import t3.utils.migration.SchemaCache;
import t3.utils.migration.UnitList;

public class Validator {
    final SchemaCache metadata;

    public Validator(@Nullable SchemaCache metadata) {
        this.metadata = metadata;
    }

    public ValidationResult validate(UnitList source){
        DatasetValidation validation = new DatasetValidation(this, source);
        return new ValidationResult(validation.resolveErrors());
    }
}
