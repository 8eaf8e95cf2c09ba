package app.mongo.tools;

import t3.schema.SampleMethod;

/**
 * How many documents a schema analysis reads and which ones.
 */
record SampleOptions(int size, SampleMethod method) {
}
