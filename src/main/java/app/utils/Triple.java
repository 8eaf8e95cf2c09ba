/*
 * Immutable holder of three public final fields, assigned as given by the constructor with no null
 * checks.
 */
package app.utils;

/**
 * Three values kept together, such as a connection with a database and a collection name; any of
 * them may be null.
 */
public class Triple<A, B, C> {

	public final A first;

	public final B second;

	public final C third;

	public Triple(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
