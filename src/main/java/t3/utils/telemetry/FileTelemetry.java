/*
 * Appends each event as one JSON line holding the event name and its data. The file is opened and
 * closed for every event under the instance lock, so concurrent reports don't interleave their
 * lines. initialize resolves the path and registers with the hub only on its first call; before
 * that, receive writes nothing. A failed write is logged and the event dropped, so reporting
 * features never see the error.
 */
package t3.utils.telemetry;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * A debugging aid: writes every telemetry event, as one JSON line with its data, to
 * {@value #FILE_NAME} in the settings folder. Start-up turns it on in debug mode when the system
 * property asking for it is set.
 */
public enum FileTelemetry implements TelemetryListener {

	INSTANCE;

	/** The file the events are appended to. */
	public static final String FILE_NAME = "telemetry.log";

	/**
	 * Written once under the lock by initialize and read without it by receive, hence volatile.
	 */
	private volatile Path file;

	/** Registers with the telemetry hub; events are appended from now on. */
	public synchronized void initialize() {
		if (file == null) {
			file = AppPaths.resolve(FILE_NAME);
			AiHelperTelemetry.INSTANCE.addListener(this);
			Logger.info("Logging telemetry events to {}", file);
		}
	}

	/** The file written to, or null before {@link #initialize()}. */
	public Path getFile() {
		return file;
	}

	@Override
	public void receive(TelemetryEvent event, Document eventData) {
		Path target = file;
		if (target == null) {
			return;
		}
		Document line = new Document("event", event.name()).append("data", eventData);
		synchronized (this) {
			try (BufferedWriter out = Files.newBufferedWriter(target, StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
				out.write(line.toJson());
				out.newLine();
			} catch (IOException e) {
				Logger.warn(e, "Could not write telemetry event {} to {}", event, target);
			}
		}
	}
}
