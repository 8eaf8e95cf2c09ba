/*
 * Holds the mutable state shared by one plan walk in ExplainAnalyzer; the set removes duplicate
 * index names.
 */
package app.mongo.query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ExplainAccumulator {
    final List warnings = new ArrayList();
    final Set indexNames = new HashSet();
    final List stages = new ArrayList();
    final ExplainCounters counters = new ExplainCounters();
}
