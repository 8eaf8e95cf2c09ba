/*
 * Records how a unit's mapping was made: from the SQL schema, or from a model.
 */
package t3.utils.migration;

/**
 * Where a unit's mapping came from: built from the SQL schema, or read from a Hackolade model.
 */
public enum UnitType {
	SQL, HACKOLADE
}
