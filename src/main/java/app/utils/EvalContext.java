/*
 * A single-method evaluator that document nodes pass themselves to, with a default helper that
 * produces ObjectId tooltips.
 */
package app.utils;

import org.bson.types.ObjectId;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Turns a node of the document model into the value a view shows or compares (for example a
 * display string or a converted value). Nodes hand themselves to it through
 * {@link DocumentEventListener#visit(EvalContext)}.
 */
@FunctionalInterface
public interface EvalContext {

	/**
	 * @param node the node to evaluate
	 * @return the value for the node
	 */
	Object evaluate(DocumentEventListener node);

	/**
	 * The tooltip of an ObjectId value: when it was created (ObjectIds begin with their creation
	 * time). Null for other values.
	 */
	default String describeObjectId(Object value) {
		if (value instanceof ObjectId) {
			// getDate gives the ObjectId's embedded timestamp to whole seconds; Instant prints it
			// in UTC ISO form.
			return "Created: " + ((ObjectId) value).getDate().toInstant();
		}
		return null;
	}
}
