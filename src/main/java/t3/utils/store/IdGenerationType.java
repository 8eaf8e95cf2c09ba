/*
 * Lists the choices for the "_id" a new document template starts with, from none to typed or
 * string ids.
 */
package t3.utils.store;

/**
 * What "_id" a new document template starts with.
 */
public enum IdGenerationType {
	/** No "_id"; the server adds one on insert. */
	NONE,
	OBJECT_ID,
	/** An ObjectId written as its hex string. */
	STRING_OBJECT_ID,
	UUID,
	/** A UUID written as its string. */
	STRING_UUID
}
