/*
 * Counters shared across one SchemaAnalyzer report walk.
 */
package app.mongo.query;

class SchemaStats {
    int totalFields;
    int fieldsWithMultipleTypes;
}
