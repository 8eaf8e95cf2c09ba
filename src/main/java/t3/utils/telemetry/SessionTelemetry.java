/*
 * Counts events per type in an EnumMap guarded by its own monitor, since listeners are called on
 * whatever thread reports. initialize may run more than once: each call restarts the clock and
 * clears the counts. Registration with the hub and the shutdown summary happen only on the first
 * call, through the AtomicBoolean. Readers get copies, so callers can't change the live counts.
 */
package t3.utils.telemetry;

import java.time.Duration;
import java.time.Instant;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;

/**
 * Usage figures of the running session: listens to {@link AiHelperTelemetry} and counts the
 * events by type. When the program ends the figures are written to the log. Nothing is sent
 * anywhere.
 */
public enum SessionTelemetry implements TelemetryListener {

	INSTANCE;

	private final Map<TelemetryEvent, Integer> counts = new EnumMap<>(TelemetryEvent.class);

	private final AtomicBoolean initialized = new AtomicBoolean();

	private volatile Instant sessionStart;

	/** Starts the session: registers with the telemetry hub and, once, a shutdown summary. */
	public void initialize() {
		sessionStart = Instant.now();
		synchronized (counts) {
			counts.clear();
		}
		if (initialized.compareAndSet(false, true)) {
			AiHelperTelemetry.INSTANCE.addListener(this);
			FeatureFlags2.addShutdownHook(this::logSummary);
		}
	}

	public boolean isInitialized() {
		return initialized.get();
	}

	@Override
	public void receive(TelemetryEvent event, Document eventData) {
		synchronized (counts) {
			// merge starts an absent event at 1 and otherwise adds 1, so a third report turns 2
			// into 3.
			counts.merge(event, 1, Integer::sum);
		}
	}

	/** How often each event was reported since {@link #initialize()}. */
	public Map<TelemetryEvent, Integer> getCounts() {
		synchronized (counts) {
			return new EnumMap<>(counts);
		}
	}

	public int getCount(TelemetryEvent event) {
		synchronized (counts) {
			return counts.getOrDefault(event, 0);
		}
	}

	/** When the session started, or null before {@link #initialize()}. */
	public Instant getSessionStart() {
		return sessionStart;
	}

	/** How long the session has lasted so far. */
	public Duration getSessionDuration() {
		return sessionStart == null ? Duration.ZERO : Duration.between(sessionStart, Instant.now());
	}

	void logSummary() {
		// Registered through FeatureFlags2.addShutdownHook; getSeconds drops the fraction, so 90.9
		// s is printed as 90.
		Logger.info("Session lasted {} s; events: {}", getSessionDuration().getSeconds(), getCounts());
	}
}
