/*
 * Only holds string constants used as registry keys; the private constructor keeps it from being
 * instantiated.
 */
package app.utils;

/**
 * The keys in-process drags are recorded under (see {@link DragDataRegistry}), one per kind of
 * drag source, so a drop target can tell where a drag came from.
 */
public final class DragFormats {

	/** Nodes dragged from the connection tree. */
	public static final String CONNECTION_TREE = "app.drag.connectionTree";

	private DragFormats() {
	}
}
