package app.utils;

/**
 * The result of no query: a view shown it shows no documents.
 */
public class EmptyResult extends QueryResult {
}
