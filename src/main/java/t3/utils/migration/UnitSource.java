/*
 * A dataset a migration mapping can read rows from, referred to by its name.
 */
package t3.utils.migration;

/**
 * A dataset of a migration: something with a name that rows can be read from.
 */
public interface UnitSource {

	String getName();
}
