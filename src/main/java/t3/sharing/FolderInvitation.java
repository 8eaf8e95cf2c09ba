/*
 * Holds one folder invitation as read from the server and sends the user's answer back through
 * InvitationRepository. Only the id is mandatory. The other fields fall back to defaults, so
 * display code needs no null checks. Equality and hashing use the id alone.
 */
package t3.sharing;

import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;

import com.google.gson.JsonObject;

import t3.sharing.api.InvitationRepository;

/**
 * An invitation to join a shared folder: who invites, to which folder, and in which role. Two
 * invitations with the same id are the same invitation.
 */
public class FolderInvitation {

	private final ObjectId id;

	private final ObjectId folderId;

	private final String folderName;

	private final ShareUser inviter;

	private final ShareRole role;

	public FolderInvitation(ObjectId id, ObjectId folderId, String folderName, ShareUser inviter, ShareRole role) {
		this.id = Objects.requireNonNull(id, "id");
		this.folderId = folderId;
		// The defaults are an empty folder name, an inviter with an empty e-mail, and READONLY
		// when no role is given.
		this.folderName = folderName == null ? "" : folderName;
		this.inviter = inviter == null ? new ShareUser("", null) : inviter;
		this.role = role == null ? ShareRole.READONLY : role;
	}

	/**
	 * Reads the server's form: {@code {"id", "folderId", "folderName", "inviter": {"email",
	 * "name"}, "role"}}, ids as hex strings.
	 */
	public static FolderInvitation fromJson(JsonObject json) {
		// The id member must be a valid hex id, otherwise ObjectId construction throws. folderId
		// instead becomes null when missing or invalid, and an unknown role reads as READONLY.
		return new FolderInvitation(new ObjectId(Json.string(json, "id")), Json.objectId(json, "folderId"),
				Json.string(json, "folderName"), Json.user(json, "inviter"), ShareRole.fromName(Json.string(json, "role")));
	}

	public ObjectId getId() {
		return id;
	}

	public ObjectId getFolderId() {
		return folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public ShareUser getInviter() {
		return inviter;
	}

	public ShareRole getRole() {
		return role;
	}

	/** Accepts the invitation on the server; false when it failed or team sharing is off. */
	public boolean accept() {
		// The repository takes a batch and returns the ids it handled. Success means this id is
		// among them, and a null list counts as failure.
		List<String> accepted = InvitationRepository.acceptFolderInvitations(List.of(id.toHexString()));
		return accepted != null && accepted.contains(id.toHexString());
	}

	/** Declines the invitation on the server; false when it failed or team sharing is off. */
	public boolean decline() {
		List<String> declined = InvitationRepository.declineFolderInvitations(List.of(id.toHexString()));
		return declined != null && declined.contains(id.toHexString());
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof FolderInvitation other && id.equals(other.id));
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		// The inviter prints through ShareUser.toString, which gives the name when known and
		// otherwise the e-mail.
		return "Invitation to " + folderName + " from " + inviter;
	}
}
