/*
 * Routes invitation events by the dot-separated parts of their type. A two-part refresh reloads
 * both invitation lists. A three-part type picks the kind (folder or quickshare) and the action,
 * then asks the InvitationManager either to fetch one new item or to drop one by id. Anything else
 * is logged at debug level and ignored.
 */
package app.sharing.invites;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.sharing.dispatch.AppEvent;
import t3.sharing.service.SharingEventHandler;

/**
 * Passes the server's invitation events to the {@link InvitationManager}: a new folder invitation
 * or Quick Share request ({@code invitation.folder.created}, {@code invitation.quickshare.created})
 * is fetched and announced; one that was accepted, declined or withdrawn elsewhere
 * ({@code ....accepted}, {@code .declined}, {@code .deleted}) is dropped from the lists;
 * {@code invitation.refresh} fetches both lists again. The event's {@code data.id} names the
 * invitation or request.
 */
class NotificationHandler extends SharingEventHandler {

	static final String EVENTS = "invitation";

	private final InvitationManager manager;

	NotificationHandler(InvitationManager manager) {
		super(EVENTS);
		this.manager = manager;
	}

	@Override
	protected void onEvent(AppEvent event) {
		// For example invitation.folder.created splits into three parts: prefix, kind and action.
		String[] parts = event.getType().split("\\.");
		if (parts.length == 2 && "refresh".equals(parts[1])) {
			manager.retrieveInvitationsAndNotify();
			manager.retrieveQuickSharesAndNotify();
			return;
		}
		String id = idOf(event);
		// Every case below needs a kind, an action and an id; without them nothing is changed.
		if (parts.length != 3 || id == null) {
			Logger.debug("Invitation event not handled: {}", event);
			return;
		}
		boolean added = "created".equals(parts[2]);
		// An action that counts as neither added nor removed passes through the switch without any
		// manager call.
		boolean removed = "accepted".equals(parts[2]) || "declined".equals(parts[2]) || "deleted".equals(parts[2]);
		switch (parts[1]) {
			case "folder" -> {
				if (added) {
					manager.retrieveInvitationAndNotify(id);
				} else if (removed) {
					manager.deleteFolderInvitation(new ObjectId(id));
				}
			}
			case "quickshare" -> {
				if (added) {
					manager.retrieveQuickSharePreviewAndNotify(id);
				} else if (removed) {
					manager.deleteQuickShareContainer(new ObjectId(id));
				}
			}
			default -> Logger.debug("Invitation event not handled: {}", event);
		}
	}
}
