package t3.sharing;

/**
 * Marks a resource that came from a shared folder; such rows may be drawn in their own colour.
 */
public interface SharedFlags {

	/** Whether the user may only read the resource. */
	boolean isReadOnly();
}
