/*
 * Routes dispatcher events to the team-sharing handlers. A subclass names one event type in its
 * constructor, and accepts claims that type and its dotted subtypes. The final handle drops every
 * event while team sharing is off and passes the rest to onEvent. idOf gives subclasses the
 * event's object id.
 */
package t3.sharing.service;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.sharing.api.InvitationRepository;
import t3.sharing.dispatch.AppEvent;
import t3.sharing.dispatch.AppEventDispatcher;
import t3.sharing.dispatch.AppEventHandler;

/**
 * Base of the handlers that react to the team-sharing server's events delivered by the
 * {@link AppEventDispatcher}: it takes the events under one type (e.g. {@code "invitation"}
 * takes {@code "invitation.folder.created"}) and only while team sharing may be used.
 */
public abstract class SharingEventHandler implements AppEventHandler {

	private final String eventType;

	protected SharingEventHandler(String eventType) {
		this.eventType = eventType;
	}

	public String getEventType() {
		return eventType;
	}

	@Override
	public boolean accepts(String type) {
		// Matches the exact type or a dotted child, so "invitation" takes
		// "invitation.folder.created" but not "invitations".
		return type.equals(eventType) || type.startsWith(eventType + ".");
	}

	@Override
	public final void handle(AppEvent event) {
		// Checked for each event, so switching team sharing off takes effect at once; handle is
		// final so that subclasses cannot skip this check.
		if (!InvitationRepository.isEnabled()) {
			Logger.debug("Team sharing is off; event {} ignored", event.getType());
			return;
		}
		onEvent(event);
	}

	/** Handles one accepted event, on the dispatcher's thread. */
	protected abstract void onEvent(AppEvent event);

	/** The id (hex string) the event is about ({@code data.id}), or null. */
	protected static String idOf(AppEvent event) {
		Object id = event.getData().get("id");
		// An ObjectId gives its hex form. A string is kept only when it is valid ObjectId hex, and
		// any other value, including a missing id, gives null.
		if (id instanceof ObjectId objectId) {
			return objectId.toHexString();
		}
		return id instanceof String text && ObjectId.isValid(text) ? text : null;
	}
}
