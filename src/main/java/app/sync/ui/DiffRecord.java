/*
 * Holds one compared entry together with the documents read for it, their trees and the overall
 * difference kind; every value is set once in the constructor.
 */
package app.sync.ui;

import dbdoc.utils.document.DiffKind;
import dbdoc.utils.document.DocumentRoot;
import t3.compare.sync.diff.DiffEntry;

/**
 * A difference ready to show side by side: the two documents as document-model trees whose nodes
 * carry their {@link DiffKind} and point at their counterpart on the other side.
 */
public class DiffRecord {

	private final DiffEntry entry;
	private final DocPair pair;
	/**
	 * Either root may be null when that side has no document, so callers must check before walking
	 * it.
	 */
	private final DocumentRoot sourceRoot;
	private final DocumentRoot targetRoot;
	/**
	 * Final, so a changed comparison needs a new DiffRecord.
	 */
	private final DiffKind kind;

	public DiffRecord(DiffEntry entry, DocPair pair, DocumentRoot sourceRoot, DocumentRoot targetRoot, DiffKind kind) {
		this.entry = entry;
		this.pair = pair;
		this.sourceRoot = sourceRoot;
		this.targetRoot = targetRoot;
		this.kind = kind;
	}

	public DiffEntry getEntry() {
		return entry;
	}

	public DocPair getPair() {
		return pair;
	}

	/** The source document's tree, or null when the source has none. */
	public DocumentRoot getSourceRoot() {
		return sourceRoot;
	}

	/** The target document's tree, or null when the target has none. */
	public DocumentRoot getTargetRoot() {
		return targetRoot;
	}

	/** How the two documents compare now (IDENTICAL once synced). */
	public DiffKind getKind() {
		return kind;
	}
}
