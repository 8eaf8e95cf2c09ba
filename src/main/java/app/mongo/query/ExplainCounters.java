/*
 * Running totals that ExplainAnalyzer fills in while walking a plan.
 */
package app.mongo.query;

class ExplainCounters {
    long docsExamined;
    long keysExamined;
    long nReturned;
}
