package t3.eldanex.gui.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.VBox;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.utils.connman.model.AuthMethod;
import t3.utils.gui.charts.fx.swt.bridge.FxSnapshotCanvas;

/**
 * Charts of a server's status: serverStatus is read every few seconds and the operations per
 * second (from the opcounters), the open connections and the resident memory are drawn over time
 * as line charts (JavaFX, shown through the SWT bridge). Figures the server does not report stay
 * out of the charts.
 */
public class StatusChartsTab extends ServerTab {

	static final int INTERVAL_MS = 2000;
	private static final int MAX_SAMPLES = 150;
	private static final String[] OPERATIONS = { "insert", "query", "update", "delete", "getmore", "command" };

	/** The figures sampled so far, by series name, each a list of (seconds since start, value). */
	final Map<String, List<double[]>> series = new LinkedHashMap<>();
	private final long start = System.currentTimeMillis();
	private Document previous;
	private long previousTime;
	private FxSnapshotCanvas canvas;
	/** The cluster member whose status is charted, or null for the connection's server. */
	private final AuthMethod member;

	StatusChartsTab(Composite parent, Connection2 connection, AuthMethod member) {
		super(parent, connection, "admin");
		this.member = member;
		try {
			canvas = new FxSnapshotCanvas(body, SWT.NONE);
			canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		} catch (RuntimeException e) {
			Logger.warn(e, "The charts cannot be drawn");
			showError(e);
		}
		addButton("Sample Now", this::refresh);
		refresh();
		getDisplay().timerExec(INTERVAL_MS, this::tick);
	}

	/** Opens the status charts of a connection's server, or of the cluster member given (null for none). */
	public static StatusChartsTab open(AppWindow window, Connection2 connection, AuthMethod member) {
		StatusChartsTab[] tab = new StatusChartsTab[1];
		window.openTab(connection.getName() + (member == null ? "" : " - " + member.getDisplayName()) + " - Server Status",
				folder -> tab[0] = new StatusChartsTab(folder, connection, member));
		return tab[0];
	}

	private void tick() {
		if (!isDisposed()) {
			refresh();
			getDisplay().timerExec(INTERVAL_MS, this::tick);
		}
	}

	@Override
	public void refresh() {
		Document command = new Document("serverStatus", 1);
		runInBackground("Reading server status", () -> member == null ? connection.runCommand("admin", command)
				: connection.runCommand(member, "admin", command), this::add);
	}

	/** Adds one serverStatus reply to the series and draws the charts again. */
	void add(Document status) {
		long now = System.currentTimeMillis();
		double x = (now - start) / 1000.0;
		Document counters = status.get("opcounters", Document.class);
		Document before = previous == null ? null : previous.get("opcounters", Document.class);
		if (counters != null && before != null && now > previousTime) {
			for (String op : OPERATIONS) {
				if (counters.get(op) instanceof Number value && before.get(op) instanceof Number old) {
					point(op + "/s", x, (value.doubleValue() - old.doubleValue()) * 1000.0 / (now - previousTime));
				}
			}
		}
		if (status.get("connections") instanceof Document connections && connections.get("current") instanceof Number current) {
			point("connections", x, current.doubleValue());
		}
		if (status.get("mem") instanceof Document mem && mem.get("resident") instanceof Number resident) {
			point("resident MB", x, resident.doubleValue());
		}
		previous = status;
		previousTime = now;
		setStatus(series.values().stream().mapToInt(List::size).max().orElse(0) + " sample(s)");
		draw();
	}

	private void point(String name, double x, double y) {
		List<double[]> points = series.computeIfAbsent(name, k -> new ArrayList<>());
		points.add(new double[] { x, y });
		if (points.size() > MAX_SAMPLES) {
			points.remove(0);
		}
	}

	private void draw() {
		if (canvas == null || canvas.isDisposed()) {
			return;
		}
		Map<String, List<double[]>> copy = new LinkedHashMap<>();
		series.forEach((name, points) -> copy.put(name, new ArrayList<>(points)));
		Platform.runLater(() -> {
			VBox charts = new VBox(chart("Operations per second", copy, n -> n.endsWith("/s")),
					chart("Connections", copy, "connections"::equals), chart("Memory", copy, "resident MB"::equals));
			charts.setFillWidth(true);
			canvas.setScene(new Scene(charts));
		});
	}

	private static LineChart<Number, Number> chart(String title, Map<String, List<double[]>> data,
			java.util.function.Predicate<String> include) {
		NumberAxis time = new NumberAxis();
		time.setForceZeroInRange(false);
		time.setLabel("seconds");
		LineChart<Number, Number> chart = new LineChart<>(time, new NumberAxis());
		chart.setTitle(title);
		chart.setAnimated(false);
		chart.setCreateSymbols(false);
		data.forEach((name, points) -> {
			if (include.test(name)) {
				XYChart.Series<Number, Number> line = new XYChart.Series<>();
				line.setName(name);
				points.forEach(p -> line.getData().add(new XYChart.Data<>(p[0], p[1])));
				chart.getData().add(line);
			}
		});
		return chart;
	}
}
