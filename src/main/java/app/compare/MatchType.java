/*
 * Three constants with no fields or behaviour of their own.
 */
package app.compare;

/**
 * How a field path in a match or comparison list is found in a document: not applicable (the
 * default _id match), the exact dotted path from the root, or any field of that name at any depth.
 */
public enum MatchType {
    N_A,
    ABSOLUTE_PATH,
    ANY_OCCURRENCE
}
