/*
 * Names the four ways of choosing which documents an analysis reads.
 */
package t3.schema;

/**
 * Which documents of a collection a schema analysis reads: the first or last ones in natural
 * order, a random sample, or all of them.
 */
public enum SampleMethod {

	FIRST_DOCS,

	LAST_DOCS,

	RANDOM_DOCS,

	ALL_DOCS
}
