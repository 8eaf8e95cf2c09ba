package app.mongo.tools;

import org.bson.Document;

import app.mongo.query.ExplainStats;
import t3.utils.explain.ExecutionPlan;

/**
 * Everything the explain answer is written from: the request, the server's plan, the parsed
 * filter and the figures drawn from the plan.
 */
record ExplainContext(ExplainArgs args, ExecutionPlan plan, Document filter, ExplainStats stats) {
}
