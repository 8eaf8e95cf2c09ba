/*
 * Keeps the two documents of one difference and their match field values in final fields set by
 * the constructor. Any of the four may be null, so each getter's result needs a null check.
 */
package app.sync.ui;

import org.bson.Document;

/**
 * The source and the target document that share the match field values of a difference, as read
 * from the servers (null on the side that has none).
 */
public class DocPair {

	private final Document source;
	private final Document target;
	private final Document sourceId;
	private final Document targetId;

	public DocPair(Document source, Document target, Document sourceId, Document targetId) {
		this.source = source;
		this.target = target;
		this.sourceId = sourceId;
		this.targetId = targetId;
	}

	public Document getSource() {
		return source;
	}

	public Document getTarget() {
		return target;
	}

	/** The match field values of the source document, or null. */
	public Document getSourceId() {
		return sourceId;
	}

	/** The match field values of the target document, or null. */
	public Document getTargetId() {
		return targetId;
	}
}
