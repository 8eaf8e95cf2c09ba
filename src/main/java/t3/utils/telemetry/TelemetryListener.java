package t3.utils.telemetry;

import org.bson.Document;

/**
 * Receiver of the events that features report to {@link AiHelperTelemetry}.
 * Listeners are called on the thread that reported the event.
 */
public interface TelemetryListener {

	/**
	 * @param event what happened
	 * @param eventData the event's details, plus the application version, licence type and time
	 */
	void receive(TelemetryEvent event, Document eventData);
}
