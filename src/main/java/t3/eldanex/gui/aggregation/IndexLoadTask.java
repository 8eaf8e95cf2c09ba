/*
 * Timer task that loads a collection's index names through the connection and waits up to five
 * seconds for them on the timer thread. It then posts UI work that stores the names on the
 * controller. If loading failed, it stores a single "_id_" entry instead and shows an error box. A
 * second UI task, queued from a finally block, brings the controller's index panel back to the top
 * of its stack layout, lays out the container and runs the optional completion callback.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.SwtUtils;

class IndexLoadTask extends TimerTask {
    final Connection2 connection;
    final String database;
    final String collection;
    final Runnable onComplete;
    final AggregationController owner;

    IndexLoadTask(AggregationController aggregationController,
                          Connection2 connection,
                          String database,
                          String collection,
                          Runnable onComplete) {
        owner = aggregationController;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {

        // The blocking get below runs on the timer thread; only the UI work is posted to the
        // UI thread.
        ListenableFuture<List<String>> future =
                connection.loadIndexNames(database,
                        collection,
                        Connection2.indexCacheKey(
                                database,
                                collection));

        // loaded stays null when the get throws; the separate flag, not the null, decides which
        // branch the UI task takes.
        List<String> loaded = null;
        boolean loadFailed = false;
        try {
            // A timeout, an interruption or an exception inside the future all end up in the
            // failure branch; the future is not cancelled here.
            loaded = future.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            loadFailed = true;
        }
        // The lambdas below need effectively final copies of the two results.
        final List<String> names = loaded;
        final boolean failed = loadFailed;

        SwtUtils.runAsync(
                () -> {

                    try {
                        if (!failed) {
                            owner.indexNames = names;
                        } else {
                            // Put something to display instead
                            owner.indexNames =
                                    Collections.singletonList("_id_");
                            MessageBoxes.showError(owner.getShell(),
                                    "Failed to load indexes.",
                                    FeatureFlags2.getProductName() + "" +
                                            " was unable to load collection's indexes.");
                        }
                    } finally {
                        // Being in finally, the panel switch and callback are still queued if
                        // storing the names or showing the error throws; as a separate async task
                        // they run after the current UI task finishes.
                        SwtUtils.runAsync(()->{
                            // Show the index panel again
                            owner.stackLayout.topControl = owner.indexPanel;
                            owner.stackContainer.layout(true);
                            // onComplete is optional, and a null callback is skipped.
                            if (onComplete != null) {
                                onComplete.run();
                            }
                        });
                    }
                }

        );
    }


}
