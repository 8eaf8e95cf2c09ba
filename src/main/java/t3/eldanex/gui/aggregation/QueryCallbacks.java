/*
 * Operations the aggregation view calls on its host: start a query on a connection, start one with
 * a Runnable passed along, continue fetching from a cached cursor with a timeout and two specs,
 * and set a busy flag for an execution state.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import app.utils.connman.Connection2;
import t3.utils.query.spec.AggregationSpec;

public interface QueryCallbacks {
  void startQuery(Connection2 connection, ExecutionState executionState);

  void startQueryThen(Connection2 connection, ExecutionState executionState, Runnable runOnSuccess);

  void startCursorFetch(
    Connection2 connection,
    MongoCursor cachedCursor,
    Duration timeout,
    AggregationSpec spec,
    AggregationSpec baseSpec,
    ExecutionState executionState);

  void setBusy(ExecutionState executionState, boolean isBusy);
}
